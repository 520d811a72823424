package org.anddev.andengine.opengl.texture;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

/**
 * Stand-in for AndEngine GLES1 (no renderer): marks an atlas as loaded; there is no GPU to upload
 * it to.
 */
public class TextureManager {

	public void loadTexture(BitmapTextureAtlas pTexture) {
		pTexture.setLoadedToHardware(true);
	}
}

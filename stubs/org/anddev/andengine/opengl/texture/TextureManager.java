package org.anddev.andengine.opengl.texture;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

/**
 * Stand-in for AndEngine GLES1 (no renderer): there is no GPU to upload an atlas to.
 */
public class TextureManager {

	public void loadTexture(BitmapTextureAtlas pTexture) {
	}
}

package org.anddev.andengine.opengl.texture.atlas.bitmap;

import org.anddev.andengine.opengl.texture.TextureOptions;

/**
 * Stand-in for AndEngine GLES1 (no renderer): a texture that images are placed on; it holds no
 * pixels.
 */
public class BitmapTextureAtlas {
	public BitmapTextureAtlas(int pWidth, int pHeight) {
		this(pWidth, pHeight, TextureOptions.BILINEAR);
	}

	public BitmapTextureAtlas(int pWidth, int pHeight, TextureOptions pTextureOptions) {
	}

	public void setLoadedToHardware(boolean pLoadedToHardware) {
	}

	public void clearTextureAtlasSources() {
	}
}

package org.anddev.andengine.opengl.texture;

/**
 * Stand-in for AndEngine GLES1 (no renderer): how a texture is filtered; nothing is drawn.
 */
public class TextureOptions {
	public static final TextureOptions BILINEAR = new TextureOptions();
}

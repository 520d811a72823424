package org.anddev.andengine.opengl.font;

/**
 * Stand-in for AndEngine GLES1 (no renderer): there are no glyphs to upload.
 */
public class FontManager {

	public void loadFont(Font pFont) {
	}
}

package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.font.Font;

/**
 * Stand-in for AndEngine GLES1 (no renderer): a line or lines of text whose size follows the text:
 * a wide (CJK) character takes the font size, any other character six tenths of it.
 */
public class Text extends RectangularShape {
	private final Font mFont;
	private String mText;

	public Text(float pX, float pY, Font pFont, String pText) {
		super(pX, pY, 0, 0);
		mFont = pFont;
		updateText(pText);
	}

	public String getText() {
		return mText;
	}

	protected void updateText(String pText) {
		mText = pText;
		float size = mFont.getSize();
		float width = 0;
		String[] lines = pText.split("\n", -1);
		for (String line : lines) {
			float lineWidth = 0;
			for (int i = 0; i < line.length(); i++) {
				lineWidth += line.charAt(i) >= 0x2E80 ? size : size * 0.6f;
			}
			width = Math.max(width, lineWidth);
		}
		setSize(width, lines.length * size);
	}
}

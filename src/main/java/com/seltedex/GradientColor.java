package com.seltedex;

/**
 * Five shades of one colour, A the lightest to E the darkest, and a text colour that reads on
 * them.
 */
public class GradientColor {

	private final int _colorA;
	private final int _colorB;
	private final int _colorC;
	private final int _colorD;
	private final int _colorE;
	private final int _textColor;

	public GradientColor(int colorA, int colorB, int colorC, int colorD, int colorE, int textColor) {
		_colorA = colorA;
		_colorB = colorB;
		_colorC = colorC;
		_colorD = colorD;
		_colorE = colorE;
		_textColor = textColor;
	}

	public int getColorA() {
		return _colorA;
	}

	public int getColorB() {
		return _colorB;
	}

	public int getColorC() {
		return _colorC;
	}

	public int getColorD() {
		return _colorD;
	}

	public int getColorE() {
		return _colorE;
	}

	public int getTextColor() {
		return _textColor;
	}
}

package jeeb.lib.util;

import java.awt.Color;

/**
 * A Color that also gives its components as floats in [0, 1], as OpenGL wants them.
 */
public class SmartColor extends Color {

	public SmartColor(Color c) {
		super(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
	}

	public SmartColor(int r, int g, int b) {
		super(r, g, b);
	}

	public SmartColor(int r, int g, int b, int a) {
		super(r, g, b, a);
	}

	public float getRedf() {
		return getRed() / 255f;
	}

	public float getGreenf() {
		return getGreen() / 255f;
	}

	public float getBluef() {
		return getBlue() / 255f;
	}

	/**
	 * Returns {red, green, blue, alpha} in [0, 1].
	 */
	public float[] getColor4f() {
		return new float[] {getRedf(), getGreenf(), getBluef(), getAlpha() / 255f};
	}

}

package jeeb.lib.archimed1.util;

import java.awt.Color;

import javax.vecmath.Point3f;

/**
 * Rainbow colour ramp, from blue (0) to red (1) through cyan, green and yellow, and its inverse.
 * A negative value gives white, the colour of an empty pixel; values above 1 give red.
 */
public class Colouring {

	public static Color rainbow(float value) {
		if (value < 0) {
			return Color.WHITE;
		}
		Point3f rgb = rainbowRGB(value);
		return new Color((int) rgb.x, (int) rgb.y, (int) rgb.z);
	}

	/**
	 * The ramp colour with components in 0..255.
	 */
	public static Point3f rainbowRGB(float value) {
		float v = Math.max(0, Math.min(1, value));
		if (v <= .25f) {
			return new Point3f(0, 255 * v * 4, 255);
		} else if (v <= .5f) {
			return new Point3f(0, 255, 255 - 255 * (v - .25f) * 4);
		} else if (v <= .75f) {
			return new Point3f(255 * (v - .5f) * 4, 255, 0);
		}
		return new Point3f(255, 255 - 255 * (v - .75f) * 4, 0);
	}

	/**
	 * Inverse of rainbowRGB: the value in 0..1 of a colour of the ramp. Black, the colour of a pixel
	 * not painted yet, gives 0.
	 */
	public static float getValue(float r, float g, float b) {
		float val;
		if (r <= 0 && g <= 0 && b <= 0) {
			return 0;
		} else if (b >= 255) {
			val = g;
		} else if (r <= 0) {
			val = 510 - b;
		} else if (g >= 255) {
			val = 510 + r;
		} else {
			val = 1020 - g;
		}
		return val / 1020;
	}

	/**
	 * A grey of the given level, 0 black to 1 white.
	 */
	public static Color grey(float value) {
		float v = Math.max(0, Math.min(1, value));
		return new Color(v, v, v);
	}
}

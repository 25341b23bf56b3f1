package jeeb.lib.util;

import java.awt.Color;

/**
 * Gives a color for a value in [min, max] from a list of colors: min gets the first color,
 * max the last one, values between get the nearest color of the list. Values out of the
 * range get the first or last color.
 */
public class ColorGradient {

	public static final Color[] GRADIENT_BLUE_TO_RED = {Color.blue, Color.red};
	public static final Color[] GRADIENT_GREEN_YELLOW_ORANGE_RED = {Color.green, Color.yellow, Color.orange,
			Color.red};

	private float min;
	private float max;
	private Color[] colors;

	/**
	 * A gradient from blue to red.
	 */
	public ColorGradient(float min, float max) {
		this(min, max, GRADIENT_BLUE_TO_RED);
	}

	public ColorGradient(float min, float max, Color[] colors) {
		this.min = min;
		this.max = max;
		this.colors = colors;
	}

	/**
	 * The given colors are interpolated into numberOfColors colors.
	 */
	public ColorGradient(float min, float max, Color[] colors, int numberOfColors) {
		this(min, max, createMultiGradient(colors, numberOfColors));
	}

	public void setGradientColor(Color[] colors) {
		this.colors = colors;
	}

	public Color[] getGradientColor() {
		return colors;
	}

	public float getMin() {
		return min;
	}

	public float getMax() {
		return max;
	}

	public Color getColor(float value) {
		if (colors.length == 1 || max <= min)
			return colors[0];
		float t = (value - min) / (max - min);
		t = Math.max(0f, Math.min(1f, t));
		return colors[Math.round(t * (colors.length - 1))];
	}

	/**
	 * numberOfColors colors going from the first to the last of the given colors through the
	 * others, evenly spaced.
	 */
	public static Color[] createMultiGradient(Color[] colors, int numberOfColors) {
		Color[] g = new Color[numberOfColors];
		if (numberOfColors == 1 || colors.length == 1) {
			for (int i = 0; i < numberOfColors; i++)
				g[i] = colors[0];
			return g;
		}
		for (int i = 0; i < numberOfColors; i++) {
			double pos = (double) i * (colors.length - 1) / (numberOfColors - 1);
			int k = Math.min((int) Math.floor(pos), colors.length - 2);
			g[i] = mix(colors[k], colors[k + 1], pos - k);
		}
		return g;
	}

	/**
	 * numberOfColors colors going from color1 to color2.
	 */
	public static Color[] createGradient(Color color1, Color color2, int numberOfColors) {
		return createMultiGradient(new Color[] {color1, color2}, numberOfColors);
	}

	private static Color mix(Color a, Color b, double t) {
		return new Color((int) Math.round(a.getRed() + t * (b.getRed() - a.getRed())),
				(int) Math.round(a.getGreen() + t * (b.getGreen() - a.getGreen())),
				(int) Math.round(a.getBlue() + t * (b.getBlue() - a.getBlue())));
	}

}

package jeeb.workspace.sunrapp.util;

import java.awt.Color;

/**========================================================================
 Rainbow
 ------------------------------------------------------------------------
 float color
 * ========================================================================
 */

public class RainBow {
	float ratio;
	Color color;

	public RainBow(float initialRatio) {
		this.ratio = initialRatio;
	}

	/*
	 *  GETTERS
	 */

	public Color getColor() {
		return color;
	}

	public float getRatio() {
		return ratio;
	}

	/*
	 *   SETTERS
	 */

	public void setColor(Color c) {
		this.color = c;
	}

	public void setRatio(float ratioVal) {
		this.ratio = ratioVal;
	}

	public void run() {

		// colors - RGB
		int red = 0;
		int blue = 0;
		int green = 0;

		// init input ratio
		this.setRatio(Math.min(1f, this.getRatio()));
		this.setRatio(Math.max(0f, this.getRatio()));

		// Exactly 0, or any negative ratio, gives black, not blue. E.g. 0.125 gives (0,127,255)
		// and 1 gives (255,0,0). The int casts truncate, so channels stay within 0..255.
		if (this.getRatio() != 0) { // if ratio = 0, you don't see any color...
			if (this.getRatio() <= 0.25f) // blue -> cyan
			{
				blue = 255;
				green = (int) (255 * this.getRatio() * 4);
				red = 0;
			} else if (this.getRatio() <= 0.5f) // cyan -> green
			{
				blue = (int) (255f - 255f * (this.getRatio() - 0.25f) / 0.25f);
				green = 255;
				red = 0;
			} else if (this.getRatio() <= 0.75f) // green -> yellow
			{
				blue = 0;
				green = 255;
				red = (int) (255f * (this.getRatio() - 0.5f) / 0.25f);
			} else // yellow -> red
			{
				blue = 0;
				green = (int) (255f - 255f * ((this.getRatio() - 0.75f) / 0.25f));
				red = 255;
			}
		}

		this.setColor(new Color(red, green, blue));

	}

	/**
	 * Returns a float ratio, 0 to 1 for a Color
	 */
	public float RGB_to_Ratio(Color color) {
		// colors - RGB
		int red = color.getRed();
		int green = color.getGreen();
		int blue = color.getBlue();
		// each 0.25 band spans 255 color steps
		float anHundred = 0.25f / 255;
		// Inverse of the ramp: the saturated channel selects the band. E.g. (0,127,255) gives
		// about 0.1245. Black falls in the red < 255 branch and gives 0.5, not 0.
		if (blue == 255) { // < 0.25
			return (anHundred * green);
		} else if (blue > 0) { // < 0.50
			return 0.5f - blue * anHundred;
		} else if (red < 255) { // < 0.75
			return 0.5f + red * anHundred;
		} else {
			return 1f - green * anHundred;
		}
	}

	/*
	 *   STATIC FACTORY METHODS :
	 */

	/**
	 * Returns a Color, Rainbow color from value -- value 0 to 1
	 * return Color(red, green, blue);
	 */
	public static Color getColour(float value) {
		// colors - RGB
		int red = 0;
		int blue = 0;
		int green = 0;

		// init input value
		value = Math.min(1f, value);
		value = Math.max(0f, value);

		// Same ramp as run(), but nothing is stored.
		if (value != 0) { // if value = 0, you don't see any color...
			if (value <= 0.25f) // blue -> cyan
			{
				blue = 255;
				green = (int) (255 * value * 4);
				red = 0;
			} else if (value <= 0.5f) // cyan -> green
			{
				blue = (int) (255f - 255f * (value - 0.25f) / 0.25f);
				green = 255;
				red = 0;
			} else if (value <= 0.75f) // green -> yellow
			{
				blue = 0;
				green = 255;
				red = (int) (255f * (value - 0.5f) / 0.25f);
			} else // yellow -> red
			{
				blue = 0;
				green = (int) (255f - 255f * ((value - 0.75f) / 0.25f));
				red = 255;
			}
		}

		return new Color(red, green, blue);

	}

	/**
	 * blueYellow
	 */
	public static Color blueYellow(float value) {

		int red = 0;
		int green = 0;
		int blue = 0;
		// value is not clamped. E.g. 0 gives (0,0,100) and 1 gives (200,255,200). Above about 1.0
		// green exceeds 255, and java.awt.Color throws IllegalArgumentException.
		blue = 100 + (int) (100f * value);
		green = (int) (255f * value);
		red = (int) (200f * value);
		return new Color(red, green, blue);

	}

}

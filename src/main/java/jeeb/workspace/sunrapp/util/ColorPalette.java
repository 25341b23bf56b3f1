/*
 * Maps a float onto a rainbow running from black through blue to red. The value is shifted by min,
 * divided by scale and clamped to [0, 1], and each quarter of that range ramps one colour channel.
 */
package jeeb.workspace.sunrapp.util;

import java.awt.Color;

public class ColorPalette {
	
	float min;
	float max;
	float scale;

	public ColorPalette() {
		min = 0;
		max = 1;
		scale = 1;
	}
	
	public ColorPalette(float min, float max, float scale) {
		this.min = min;
		this.max = max;
		this.scale = scale;
	}

	public Color rainbow(float value) {
		// Example: min 0, scale 1 and value 0.125 give green 127 and blue 255, halfway from blue
		// to cyan. A value at or below min maps to black.
		float val = (value - min) / scale;

		val = Math.min(val, 1.0f);
		val = Math.max(val, 0.f);

		int red, green, blue;

		if (val == 0) {
			red = 0;
			green = 0;
			blue = 0;

		} else if (val <= 0.25f) // Bleu vers Cyan
		{
			red = 0;
			green = (int)(255 * val * 4f);
			blue = 255;

		} else if (val <= 0.50f) // Cyan vers Vert
		{
			red = 0;
			green = 255;
			blue = (int)(255 - (255 * (val - 0.25f) / 0.25f));

		} else if (val <= 0.75f) // Vert vers Jaune
		{
			red = (int)(255 * (val - 0.5f) / 0.25f);
			green = 255;
			blue = 0;

		} else {
			red = 255;
			green = (int)(255 - 255 * ((val - 0.75f) / 0.25f));
			blue = 0;
		}

		return new Color(red, green, blue);

	}
	
}

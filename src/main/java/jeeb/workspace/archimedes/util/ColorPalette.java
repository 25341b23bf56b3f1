/*
 * Maps a number to a colour on a scale that starts at black and then runs from blue to red,
 * normalised with the stored min and scale.
 */
package jeeb.workspace.archimedes.util;

import java.awt.Color;

public class ColorPalette {

    float min;
    float max;
    float scale;

    public ColorPalette() {
        this.min = 0;
        this.max = 1;
        this.scale = 1;
    }

    public ColorPalette(float min, float max, float scale) {
        this.min = min;
        this.max = max;
        this.scale = scale;
    }

    /**
     * The value becomes (value - min) / scale, clamped to [0, 1]. 0 gives black; then, over four
     * quarters, blue turns to cyan, green, yellow and red. With min 0 and scale 1, 0.375 gives red
     * 0, green 255, blue 127.
     */
    public Color rainbow(float value) {
        value = (value - this.min) / this.scale;
        value = Math.min(value, 1.0f);
        value = Math.max(value, 0.0f);

        int blue;
        int green;
        int red;

        if (value == 0.0f) {
            blue = 0;
            green = 0;
            red = 0;
        } else if (value <= 0.25f) {
            blue = 255;
            green = (int) (255 * (value) * 4);
            red = 0;
        } else if (value <= 0.5f) {
            blue = (int) (255 - 255 * (value - 0.25f) / 0.25f);
            green = 255;
            red = 0;
        } else if (value <= 0.75f) {
            blue = 0;
            green = 255;
            red = (int) (255 * (value - 0.5f) / 0.25f);
        } else {
            blue = 0;
            green = (int) (255 - 255 * ((value - 0.75f) / 0.25f));
            red = 255;
        }

        return new Color(red, green, blue);
    }

}

/*
 * Maps a float onto a blue to green to red colour ramp, with values at or below min shown black.
 */
package jeeb.lib.archimed2.util;

import java.awt.Color;

public class ColorPalette {

	float min, max, scale;
    public ColorPalette()
    {
    	this.min=0;
    	this.max=1;
    	this.scale=1;
    }
    public ColorPalette(float min,float max,float scale)
    {
    	this.min=min;
    	this.max=max;
    	this.scale=scale;
    }


    public Color rainbow(float value)
    {
        // Normalises by scale, then clamps to [0, 1]; e.g. min 0, scale 2, value 1 gives 0.5.
        float val = (value-min)/scale;
        val=Math.min(val, 1);
        val=Math.max(val, 0);
        
        
        int red,green,blue;
        
        // Exactly zero, including anything clamped from below min, is black; above zero, four
        // quarter-wide bands blend one channel each.
        if (val==0)
        	{
        		red=0;
        		green=0;
        		blue=0;
        	}
             else if (val<= 1.f/4) {
                blue=255;
                green = (int) (255 * val*4);
                red=0;
            } else if (val<= 2.f/4) {
                // E.g. val 0.375 gives blue 127 and green 255.
                blue = (int) (255 -(255 * (val-1.f/4) / (1.f/4)));
                green=255;
                red=0;
            } else if (val<= 3.f/4) {
                blue=0;
                green=255;
                red = (int) (255 * (val-2.f/4) / (1.f/4));
            } else {
                blue=0;
            	green = (int) (255-(255 * ((val-3.f/4) / (1.f/4))));
                red=255;
            }
        
        return new Color(red,green,blue);
    }
}

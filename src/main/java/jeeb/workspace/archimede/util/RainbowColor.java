/*
 * Maps a value in [0,1] to a colour on a ramp running blue, cyan, green, yellow, red, with one
 * linear ramp per quarter; getVal inverts the mapping. main prints each value beside its
 * round-trip result.
 */
package jeeb.workspace.archimede.util;

import java.awt.Color;

/**
 * From blue to red passing by cyan, green and yellow, included.
 *
 */
public class RainbowColor {

    /**
     * 
     * @param value
     *            a value between 0 and 1
     * @return a color object
     */
    public static Color getRgbColor(float value) {

        int red=0;
        int green=0;
        int blue=0;

        // Example: 0.1 gives green = (int)(255*0.4) = 102, so (0,102,255). Inputs outside [0,1]
        // drive a channel outside 0..255, which java.awt.Color rejects with
        // IllegalArgumentException.
        if (value<=.25f){
            blue=255;
            green=(int)(255*value*4);
            red=0;
        }else if (value<=.5f) {
            blue=(int)(255-255*(value-.25f)/.25f);
            green=255;
            red=0;
        } else if (value<=.75f) {
            blue=0;
            green=255;
            red=(int)(255*(value-.5f)/.25f);
        } else {
            blue=0;
            green=(int)(255-255*((value-.75f)/.25f));
            red=255;
        }

        return new Color(red, green, blue);
     
    }

    public static Color getRgbColor(float value, float minValue, float maxValue) {

        // Values below minValue clamp to 0. Example: 15 with range 10..30 gives 0.25, which is
        // cyan.
        float val=Math.max(0.f, value-minValue);
        
        val/=(maxValue-minValue);

        return getRgbColor(val);
    }

    /**
     * Expects a colour produced by getRgbColor. It rebuilds a position on a 0..1020 scale,
     * checking blue first so that cyan (0,255,255) maps to 255/1020 = 0.25. Truncation in
     * getRgbColor makes round trips come out slightly low.
     */
    public static float getVal(Color col) {

        int r=col.getRed();
        int g=col.getGreen();
        int b=col.getBlue();

        float val=0.f;
        
        if (b==255) {

            val=g;
           
        } else if (r==0) {

            val=510-b;
            
        } else if (g==255) {

            val=510+r;

        } else {

            val=1020-g;
        }
        val/=1020;

        return val;
    }
    public static void main (String[] a)
        throws Exception {


        Color col=null;

        for (int v=0 ; v < 1000 ; v++) {

            float val=v;
            
            val/=1000;
           
            col=RainbowColor.getRgbColor(val);
            float val2=getVal(col);

            System.out.println(val+"\t"+val2);

        }
    }
}

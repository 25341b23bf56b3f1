/*
 * Maps a value clamped to [0,1] to a colour: a grey level, a blue intensity or a rainbow scale.
 * color stays null until one of these three methods is called.
 */
package jeeb.workspace.archimede.old;

import java.awt.Color;

public class Colouring {
	
	Color color;
	float value;
	
	public Colouring(float val) {
		value=val;
		value=Math.min(1,value);
		value=Math.max(0,value);
	}

	public void grey() {
		int rgb=(int)(value*255);
		setColor(new Color(rgb,rgb,rgb));
	}
	
	public void blue() {
		int b=(int)(value*255);
		setColor(new Color(0,0,b));
	}

	/**
	 * Runs blue, cyan, green, yellow, red over four quarters, e.g. 0.375 gives b=127, g=255, r=0;
	 * exactly 0 gives black.
	 */
	public void rainbow() {
		int r = 0, g = 0, b = 0;
		if (value != 0) {
			if (value<= 0.25f) { 
				b = 255; 
				g = (int) (255 * value * 4);
				r = 0;
			} else { 
				if (value <= 0.5f) { 
					b = (int) (255 - 255 * (value - 0.25f) / 0.25f); 
					g = 255;
					r = 0;
				} else { 
					if (value <= 0.75f) {
						b = 0;
						g = 255; 
						r = (int) (255 * (value- 0.5f) / 0.25f);
					} else { 			
						b = 0; 
						g = (int) (255 - 255 * ((value - 0.75f) / 0.25f));
						r = 255;
					}
				}
			}
		}
		setColor(new Color(r,g,b));
	}
	
	private void setColor(Color col) {
		color = col;
	}
	
	public Color getColor() {
		return color;
	}
	
}

/*
 * Paints the gradient as one-pixel vertical lines over the top half, then writes min at the left
 * and max right-aligned below.
 */
package jeeb.lib.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Shows the colors of a ColorGradient from min (left) to max (right), with the two values.
 */
public class ColorGradientLegend extends JPanel {

	private ColorGradient gradient;

	public ColorGradientLegend(ColorGradient gradient) {
		this.gradient = gradient;
		setPreferredSize(new Dimension(200, 40));
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Color[] colors = gradient.getGradientColor();
		int w = getWidth();
		int h = getHeight() / 2;
		for (int x = 0; x < w; x++) {
			// Spreads the colors evenly across the width: with 4 colors and a width of 200, x from
			// 0 to 49 gets color 0 and x from 150 to 199 gets color 3.
			g.setColor(colors[Math.min(colors.length - 1, x * colors.length / Math.max(1, w))]);
			g.drawLine(x, 0, x, h);
		}
		g.setColor(getForeground());
		int textY = h + g.getFontMetrics().getAscent() + 2;
		String min = "" + gradient.getMin();
		String max = "" + gradient.getMax();
		g.drawString(min, 2, textY);
		g.drawString(max, w - g.getFontMetrics().stringWidth(max) - 2, textY);
	}

}

package jeeb.lib.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A button showing a color, e.g. to open a color chooser.
 */
public class ColoredButton extends JButton {

	private static final int SIZE = 12;

	private Color color = Color.white;

	public ColoredButton() {
		this((String) null);
	}

	public ColoredButton(String text) {
		super(text);
		setIcon(new Icon() {
			public void paintIcon(Component c, Graphics g, int x, int y) {
				g.setColor(color);
				g.fillRect(x, y, SIZE, SIZE);
				g.setColor(Color.black);
				g.drawRect(x, y, SIZE - 1, SIZE - 1);
			}

			public int getIconWidth() {
				return SIZE;
			}

			public int getIconHeight() {
				return SIZE;
			}
		});
	}

	public void colorize(Color color) {
		this.color = color;
		repaint();
	}

	public Color getColor() {
		return color;
	}

	/** A button showing the given color (added for the Simeo sketcher panels). */
	public ColoredButton(Color color) {
		this((String) null);
		colorize(color);
	}

}

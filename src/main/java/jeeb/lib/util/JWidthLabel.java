package jeeb.lib.util;

import java.awt.Dimension;

import javax.swing.JLabel;

/**
 * A label of a given width, to align the fields that follow labels of several lines.
 */
public class JWidthLabel extends JLabel {

	public JWidthLabel(String text, int width) {
		super(text);
		Dimension d = getPreferredSize();
		d.width = Math.max(width, d.width);
		setPreferredSize(d);
		setMinimumSize(d);
		setMaximumSize(d);
	}

}

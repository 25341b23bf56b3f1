package jeeb.lib.util;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel laying its components out on one line, left to right.
 */
public class LinePanel extends JPanel {

	/** Width of the small strut (addStrut0). */
	public static final int STRUT0 = 5;
	/** Width of the larger strut (addStrut1). */
	public static final int STRUT1 = 10;

	public LinePanel() {
		this(0, 0);
	}

	/**
	 * A line with a titled border.
	 */
	public LinePanel(String title) {
		this(0, 0);
		setBorder(BorderFactory.createTitledBorder(title));
	}

	/**
	 * hgap and vgap are margins around the line.
	 */
	public LinePanel(int hgap, int vgap) {
		super();
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		if (hgap > 0 || vgap > 0)
			setBorder(BorderFactory.createEmptyBorder(vgap, hgap, vgap, hgap));
	}

	/**
	 * Adds a glue taking the remaining width, so the components before it stay on the left.
	 */
	public void addGlue() {
		add(Box.createHorizontalGlue());
	}

	public void addStrut0() {
		addStrut(STRUT0);
	}

	public void addStrut1() {
		addStrut(STRUT1);
	}

	public void addStrut(int width) {
		add(Box.createHorizontalStrut(width));
	}

	/**
	 * Returns a line with the given title in bold.
	 */
	public static LinePanel getTitle1(String title) {
		return getTitle(title, Font.BOLD);
	}

	/**
	 * Returns a line with the given sub-title in italics.
	 */
	public static LinePanel getTitle2(String title) {
		return getTitle(title, Font.ITALIC);
	}

	private static LinePanel getTitle(String title, int style) {
		LinePanel l = new LinePanel();
		JLabel label = new JLabel(title);
		label.setFont(label.getFont().deriveFont(style));
		l.addStrut0();
		l.add(label);
		l.addGlue();
		return l;
	}

}

package jeeb.lib.util;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A panel laying its components out in one column, top to bottom.
 */
public class ColumnPanel extends JPanel {

	public ColumnPanel() {
		this(0, 0);
	}

	/**
	 * A column with a titled border.
	 */
	public ColumnPanel(String title) {
		this(0, 0);
		setBorder(BorderFactory.createTitledBorder(title));
	}

	/**
	 * hgap and vgap are margins around the column.
	 */
	public ColumnPanel(int hgap, int vgap) {
		super();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		if (hgap > 0 || vgap > 0)
			setBorder(BorderFactory.createEmptyBorder(vgap, hgap, vgap, hgap));
	}

	/**
	 * Sets an empty margin of the given size around the column, inside its border if any.
	 */
	public void setMargin(int margin) {
		if (getBorder() == null)
			setBorder(BorderFactory.createEmptyBorder(margin, margin, margin, margin));
		else
			setBorder(BorderFactory.createCompoundBorder(getBorder(),
					BorderFactory.createEmptyBorder(margin, margin, margin, margin)));
	}

	/**
	 * Adds a glue taking the remaining height, so the components before it stay on top.
	 */
	public void addGlue() {
		add(Box.createVerticalGlue());
	}

	public void addStrut0() {
		add(Box.createVerticalStrut(LinePanel.STRUT0));
	}

	/**
	 * Adds a small vertical space before the next component.
	 */
	public void newLine() {
		addStrut0();
	}

}

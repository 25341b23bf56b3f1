/*
 * Renders a Color cell as an opaque label painted in that color, with its RGB components as
 * tooltip.
 */
package jeeb.xplo.gui.view.browser.celleditor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Color cell as a colored box.
 */
public class ColorRenderer extends JLabel implements TableCellRenderer {

	public ColorRenderer() {
		// A JLabel paints its background only when opaque, so without this the color would not
		// show.
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		Color c = (Color) value;
		setBackground(c);
		// A null value gives no tooltip; red gives "RGB 255, 0, 0".
		setToolTipText(c == null ? null : "RGB " + c.getRed() + ", " + c.getGreen() + ", " + c.getBlue());
		return this;
	}

}

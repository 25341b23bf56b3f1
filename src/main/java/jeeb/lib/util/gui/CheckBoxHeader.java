package jeeb.lib.util.gui;

import java.awt.Component;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * A column header renderer showing a check box. A click on the header of its column toggles the
 * box, and the ItemListener receives an ItemEvent whose item is this header; getColumn () gives
 * the (view) column clicked.
 */
public class CheckBoxHeader extends JCheckBox implements TableCellRenderer {

	private int column = -1;
	private boolean listening;

	public CheckBoxHeader(ItemListener listener) {
		super();
		setSelected(true);
		addItemListener(listener);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		final JTableHeader header = table.getTableHeader();
		if (header != null && !listening) {
			listening = true;
			header.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					int viewColumn = header.columnAtPoint(e.getPoint());
					if (viewColumn < 0) return;
					if (header.getColumnModel().getColumn(viewColumn).getHeaderRenderer() != CheckBoxHeader.this) return;
					CheckBoxHeader.this.column = viewColumn;
					doClick();
					header.repaint();
				}
			});
		}
		setText(value == null ? "" : value.toString());
		return this;
	}

	/** The view column of the last click. */
	public int getColumn() {
		return column;
	}
}

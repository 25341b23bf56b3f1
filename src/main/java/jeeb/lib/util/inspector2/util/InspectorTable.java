/*
 * Builds the JTable used by inspector panels. A cell of class FocusButton is drawn as the button
 * itself. The model's focus column is kept 20 to 24 pixels wide. A mouse click in that column
 * fetches the cell value from the model again and calls doClick when it is a JButton, because a
 * renderer only paints and the button receives no events of its own.
 */
package jeeb.lib.util.inspector2.util;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import jeeb.lib.util.inspector2.AmapInspectorPanel;

/**
 * The table of an inspector panel. The FocusButtons of the focus column are drawn in their cells,
 * and a click on such a cell presses the button.
 */
public class InspectorTable extends JTable {

	public InspectorTable(AmapInspectorPanel inspectorPanel, final InspectorTableModel model) {
		super(model);

		final DefaultTableCellRenderer empty = new DefaultTableCellRenderer();
		setDefaultRenderer(FocusButton.class, new TableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				if (value instanceof Component) return (Component) value;
				// A null cell, such as a value that cannot be clicked, is drawn as a blank cell so
				// that selection colours still show.
				return empty.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
			}
		});
		int focusColumn = model.getFocusButtonColumn();
		// Skips the width settings when a model reports a negative or out-of-range focus column.
		if (focusColumn >= 0 && focusColumn < getColumnCount()) {
			getColumnModel().getColumn(focusColumn).setMaxWidth(24);
			getColumnModel().getColumn(focusColumn).setMinWidth(20);
		}

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
				int col = columnAtPoint(e.getPoint());
				// The view column is converted to the model column, so the check still holds after
				// the user moves columns.
				if (row < 0 || col < 0 || convertColumnIndexToModel(col) != model.getFocusButtonColumn()) return;
				Object value = model.getValueAt(row, model.getFocusButtonColumn());
				if (value instanceof JButton) ((JButton) value).doClick();
			}
		});
	}
}

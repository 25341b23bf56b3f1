/*
 * Table cell editor whose component is a button showing the cell's color; clicking it opens a
 * JColorChooser starting at that color. Choosing a color stores it and stops editing, so the table
 * reads it through getCellEditorValue. Closing the chooser cancels editing, and the cell keeps its
 * old value.
 */
package jeeb.xplo.gui.view.browser.celleditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits a Color cell with a color chooser.
 */
public class ColorEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

	private Color color;
	private JButton button = new JButton();

	public ColorEditor() {
		button.setBorderPainted(false);
		button.addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Color c = JColorChooser.showDialog(button, "", color);
		if (c != null) {
			color = c;
			stopCellEditing();
		} else {
			cancelCellEditing();
		}
	}

	@Override
	public Object getCellEditorValue() {
		return color;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
			int column) {
		// The cell value must be a Color or null; anything else throws ClassCastException.
		color = (Color) value;
		button.setBackground(color);
		return button;
	}

}

/*
 * Edits a list with one table row per element, numbered from 1 in the first column. Two parallel
 * lists hold the state: elements keeps the objects given to setValue, and cells keeps their text.
 * When the element class is a text type, or unknown, the value column is editable and getValue
 * parses the text back. Otherwise that column is read-only, the edit button opens a dialog on the
 * selected object, and getValue returns the objects themselves.
 */
package jeeb.workspace.gl5.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;
import jeeb.lib.util.autoui.SimpleAutoDialog;
import jeeb.lib.util.autoui.editors.TextEditor;
import jeeb.lib.util.autoui.editors.ValueEditor;

/**
 * Edits a list indexed by physiological age, one row per age: a value (number) in the table,
 * or an object edited in a dialog (edit button). Rows are neither added nor removed: the
 * number of physiological ages sets them.
 */
public class GLPAIndexedEditor extends ValueEditor<List<Object>> implements ActionListener {

	/**
	 * Same size and order as cells; index i is row i of the table.
	 */
	private List<Object> elements = new ArrayList<Object>();
	private List<String> cells = new ArrayList<String>();
	private Class<?> elementClass;

	private RowsModel model = new RowsModel();
	private JTable table = new JTable(model);
	private JButton edit = new JButton(Translator.swap("ListEditor.edit"));
	private JPanel panel = new JPanel(new BorderLayout());

	public GLPAIndexedEditor() {
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(200, 100));
		panel.add(scroll, BorderLayout.CENTER);
		panel.add(edit, BorderLayout.SOUTH);
		edit.addActionListener(this);
	}

	private boolean isSimple() {
		// Decides both the editing path and whether the edit button shows; a list with no non-null
		// element counts as simple.
		return elementClass == null || TextEditor.isTextType(elementClass);
	}

	@Override
	public boolean isSingleLine() {
		return false;
	}

	@Override
	public JComponent getEditorComponent() {
		return panel;
	}

	@Override
	public void setValue(List<Object> value) {
		elements.clear();
		cells.clear();
		elementClass = null;
		if (value != null) {
			for (Object o : value) {
				// The first non-null element fixes the class for the whole list.
				if (elementClass == null && o != null) elementClass = o.getClass();
				elements.add(o);
				cells.add(o == null ? "" : o.toString());
			}
		}
		// The button appears only for objects, which cannot be typed as text.
		edit.setVisible(!isSimple());
		// The row count follows the size of the new list.
		model.fireTableStructureChanged();
	}

	@Override
	public List<Object> getValue() throws Exception {
		// Commits a pending cell edit before reading.
		if (table.isEditing()) table.getCellEditor().stopCellEditing();
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < elements.size(); i++) {
			// Simple lists are rebuilt from the typed text, e.g. cells "2" and "3" with Integer
			// elements give [2, 3]; other lists return the held objects, so typing never changes
			// them.
			list.add(isSimple() ? TextEditor.parse(cells.get(i), elementClass != null ? elementClass : String.class)
					: elements.get(i));
		}
		return list;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		int r = table.getSelectedRow();
		// Nothing happens without a selected row, or for text lists, which are edited in the
		// table.
		if (r < 0 || isSimple()) return;
		try {
			SimpleAutoDialog<Object> dlg = new SimpleAutoDialog<Object>(elements.get(r), false);
			dlg.setVisible(true);
			// The row text is read again from the object after the dialog returns, so the table
			// shows its current state.
			cells.set(r, elements.get(r).toString());
			model.fireTableDataChanged();
		} catch (Exception ex) {
			// Any failure while editing is shown to the user instead of leaving the listener.
			MessageDialog.print(panel, ex.toString(), ex);
		}
	}

	private class RowsModel extends AbstractTableModel {

		public int getRowCount() {
			return cells.size();
		}

		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? "PA" : Translator.swap("ListEditor.value");
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Only the value column of a text list is editable; the PA column is the row number.
			return column == 1 && isSimple();
		}

		public Object getValueAt(int row, int column) {
			return column == 0 ? String.valueOf(row + 1) : cells.get(row);
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			// Updates only the text and leaves elements as it was; getValue uses this text for
			// simple lists.
			cells.set(row, String.valueOf(value));
		}
	}
}

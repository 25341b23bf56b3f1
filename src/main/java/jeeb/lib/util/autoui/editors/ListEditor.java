/*
 * Keeps parallel lists: elements holds the edited objects and rows holds their cell texts, while
 * columns lists the simple-typed @Editor fields that give the table its columns. setValue fills
 * both lists and fixes the element class if the hints did not. The table edits only the texts;
 * getValue and the edit button parse them back into the elements. Add and remove change elements
 * and rows together, so the same index always names the same element.
 */
package jeeb.lib.util.autoui.editors;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;
import jeeb.lib.util.autoui.AutoPanel;
import jeeb.lib.util.autoui.SimpleAutoDialog;
import jeeb.lib.util.autoui.annotations.Editor;

/**
 * Edits a list in a table, one row per element. Elements of a simple type (String, number) have
 * one column. Other elements (of the elementClass of the hints, else of the class of the first
 * element) have one column per @Editor field of a simple type, and an edit button opens a
 * SimpleAutoDialog on the selected element. Rows can be added and removed unless
 * adaptListContent is false. The value read is a new list (sorted if ordered is set).
 */
public class ListEditor extends ValueEditor<List<Object>> implements ActionListener {

	/**
	 * Null until init or setValue fixes it; while null the table shows one column.
	 */
	private Class<?> elementClass;
	private List<Field> columns = new ArrayList<Field>();
	private List<Object> elements = new ArrayList<Object>();
	/**
	 * rows.get(k) holds the texts of elements.get(k): one per column, or a single text for a
	 * simple element or a class with no columns.
	 */
	private List<String[]> rows = new ArrayList<String[]>();

	private RowsModel model = new RowsModel();
	private JTable table = new JTable(model);
	private JButton add = new JButton(Translator.swap("ListEditor.add"));
	private JButton remove = new JButton(Translator.swap("ListEditor.remove"));
	private JButton edit = new JButton(Translator.swap("ListEditor.edit"));
	private JPanel panel = new JPanel(new BorderLayout());

	public ListEditor() {
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(250, 100));
		panel.add(scroll, BorderLayout.CENTER);
		LinePanel buttons = new LinePanel();
		buttons.add(add);
		buttons.add(remove);
		buttons.add(edit);
		buttons.addGlue();
		panel.add(buttons, BorderLayout.SOUTH);
		add.addActionListener(this);
		remove.addActionListener(this);
		edit.addActionListener(this);
	}

	@Override
	public void init(Class<?> type, Editor hints) {
		super.init(type, hints);
		// Without an elementClass hint, setValue takes the class from the first element.
		if (hints.elementClass() != Object.class) setElementClass(hints.elementClass());
		// Remove is disabled along with add, so a list with fixed content keeps its length.
		add.setEnabled(hints.adaptListContent());
		remove.setEnabled(hints.adaptListContent());
	}

	private void setElementClass(Class<?> c) {
		elementClass = c;
		columns.clear();
		if (!TextEditor.isTextType(c)) {
			// Columns follow getClassFields order, superclass fields first.
			for (Field f : AutoPanel.getClassFields(c)) {
				if (f.getAnnotation(Editor.class) != null && TextEditor.isTextType(f.getType())) columns.add(f);
			}
		}
		// Edit also serves classes whose @Editor fields are not of a text type and so have no
		// column.
		edit.setVisible(!TextEditor.isTextType(c) && AutoPanel.hasEditorFields(c));
		// The column count and names depend on columns, so the table must rebuild its structure.
		model.fireTableStructureChanged();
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
		rows.clear();
		if (value != null) {
			// Only the first element decides: a list of Integer gets Integer columns parsing.
			if (elementClass == null && !value.isEmpty() && value.get(0) != null) setElementClass(value.get(0).getClass());
			for (Object o : value) {
				elements.add(o);
				rows.add(cells(o));
			}
		}
		// A null or empty list with no hint falls back to String, one text column.
		if (elementClass == null) setElementClass(String.class);
		model.fireTableDataChanged();
	}

	private boolean isSimple() {
		return TextEditor.isTextType(elementClass);
	}

	private String[] cells(Object o) {
		// A class element with no columns is shown by its text in one read-only cell.
		if (isSimple() || columns.isEmpty()) return new String[] { String.valueOf(o) };
		String[] c = new String[columns.size()];
		for (int i = 0; i < c.length; i++) {
			try {
				c[i] = String.valueOf(columns.get(i).get(o));
			} catch (IllegalAccessException e) {
				c[i] = "";
			}
		}
		return c;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Object> getValue() throws Exception {
		// Commits a cell still being typed, else its text would be missing from rows.
		if (table.isEditing()) table.getCellEditor().stopCellEditing();
		List<Object> list = new ArrayList<Object>();
		if (isSimple()) {
			for (String[] r : rows)
				list.add(TextEditor.parse(r[0], elementClass));
		} else {
			// all the cells are read before any element is changed
			List<Object[]> values = new ArrayList<Object[]>();
			for (String[] r : rows) {
				Object[] v = new Object[columns.size()];
				for (int i = 0; i < v.length; i++)
					v[i] = TextEditor.parse(r[i], columns.get(i).getType());
				values.add(v);
			}
			// The same element objects are changed in place and returned in a new list.
			for (int k = 0; k < rows.size(); k++) {
				Object o = elements.get(k);
				for (int i = 0; i < columns.size(); i++)
					columns.get(i).set(o, values.get(k)[i]);
				list.add(o);
			}
		}
		// only elements that have an order are sorted (a list of parameter sets keeps its order)
		if (hints != null && hints.ordered() && !list.isEmpty() && list.get(0) instanceof Comparable) Collections.sort((List) list);
		return list;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == add) {
				Object o = null;
				if (!isSimple()) {
					// A class element needs a no-argument constructor, which may be private; a
					// simple element starts as null with an empty cell.
					Constructor<?> c = elementClass.getDeclaredConstructor();
					c.setAccessible(true);
					o = c.newInstance();
				}
				elements.add(o);
				rows.add(isSimple() ? new String[] { "" } : cells(o));
			} else if (e.getSource() == remove) {
				int[] selected = table.getSelectedRows();
				// getSelectedRows is ascending, so removing from the end keeps the other indexes
				// valid: rows 1 and 3 go as 3, then 1.
				for (int i = selected.length - 1; i >= 0; i--) {
					elements.remove(selected[i]);
					rows.remove(selected[i]);
				}
			} else if (e.getSource() == edit) {
				int r = table.getSelectedRow();
				if (r < 0) return;
				if (table.isEditing()) table.getCellEditor().stopCellEditing();
				// The typed texts are written into the element first, so the dialog opens with
				// them.
				Object[] v = new Object[columns.size()];
				for (int i = 0; i < v.length; i++)
					v[i] = TextEditor.parse(rows.get(r)[i], columns.get(i).getType());
				for (int i = 0; i < v.length; i++)
					columns.get(i).set(elements.get(r), v[i]);
				// The dialog is modal, so setVisible returns only after it closes; the row is then
				// rebuilt from the element.
				SimpleAutoDialog<Object> dlg = new SimpleAutoDialog<Object>(elements.get(r), false);
				dlg.setVisible(true);
				rows.set(r, cells(elements.get(r)));
			}
			// Fired after every button, since any of them may change rows.
			model.fireTableDataChanged();
		} catch (Exception ex) {
			// Parse and reflection errors end up here and are shown instead of leaving the event
			// handler.
			MessageDialog.print(panel, ex.toString(), ex);
		}
	}

	private class RowsModel extends AbstractTableModel {

		public int getRowCount() {
			return rows.size();
		}

		public int getColumnCount() {
			// One column for simple elements, an unknown class or a class without columns; else
			// one per field.
			return (elementClass == null || isSimple() || columns.isEmpty()) ? 1 : columns.size();
		}

		@Override
		public String getColumnName(int column) {
			if (elementClass == null || isSimple() || columns.isEmpty()) return Translator.swap("ListEditor.value");
			Field f = columns.get(column);
			String label = f.getAnnotation(Editor.class).label();
			return Translator.swap(label.length() == 0 ? f.getName() : label);
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return isSimple() || !columns.isEmpty();
		}

		public Object getValueAt(int row, int column) {
			return rows.get(row)[column];
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			// Only the text changes here; elements change when getValue or edit parses it.
			rows.get(row)[column] = String.valueOf(value);
		}
	}
}

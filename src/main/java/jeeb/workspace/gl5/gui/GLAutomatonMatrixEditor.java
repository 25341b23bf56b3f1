/*
 * Shows a list of rows as a Swing table and reads it back. setValue turns every element into its
 * text and remembers the class of the first non-null element. The nested MatrixModel serves that
 * text to the table, with an extra leading column of row numbers counted from 1. getValue parses
 * the edited text back into the remembered class. Subclasses only rename the data columns.
 */
package jeeb.workspace.gl5.gui;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import jeeb.lib.util.autoui.editors.TextEditor;
import jeeb.lib.util.autoui.editors.ValueEditor;

/**
 * Edits a matrix of the automaton, a list of rows indexed by the physiological age of the axis,
 * as a table: one row per physiological age, one column per element of the rows (by default the
 * physiological age of the buds).
 */
public class GLAutomatonMatrixEditor extends ValueEditor<List<List<Object>>> {

	/**
	 * Text of each cell, row by row; rows keep their own length, so the matrix may be ragged.
	 */
	private List<List<String>> cells = new ArrayList<List<String>>();
	private Class<?> elementClass;
	private int columnCount;

	private MatrixModel model = new MatrixModel();
	private JTable table = new JTable(model);
	private JScrollPane scroll = new JScrollPane(table);

	public GLAutomatonMatrixEditor() {
		scroll.setPreferredSize(new Dimension(300, 120));
	}

	/** The name of a column. */
	protected String getColumnName(int column) {
		return "PA " + (column + 1);
	}

	@Override
	public boolean isSingleLine() {
		return false;
	}

	@Override
	public JComponent getEditorComponent() {
		return scroll;
	}

	@Override
	public void setValue(List<List<Object>> value) {
		cells.clear();
		columnCount = 0;
		elementClass = null;
		if (value != null) {
			for (List<Object> row : value) {
				List<String> line = new ArrayList<String>();
				for (Object o : row) {
					// Only the first non-null element sets the class used to parse every cell
					// back, e.g. [[1, 2], [3]] gives Integer.
					if (elementClass == null && o != null) elementClass = o.getClass();
					line.add(o == null ? "" : o.toString());
				}
				// The widest row sets the column count: for [[1, 2], [3]] it is 2, and the table
				// shows 3 columns counting the row number.
				columnCount = Math.max(columnCount, line.size());
				cells.add(line);
			}
		}
		// The structure has changed, not just the data, because the column count may differ from
		// the previous value.
		model.fireTableStructureChanged();
	}

	@Override
	public List<List<Object>> getValue() throws Exception {
		// Commits a cell still being typed into, or its text would be missing from the result.
		if (table.isEditing()) table.getCellEditor().stopCellEditing();
		List<List<Object>> matrix = new ArrayList<List<Object>>();
		for (List<String> line : cells) {
			ArrayList<Object> row = new ArrayList<Object>();
			for (String cell : line) {
				// Without any non-null element, every cell comes back as a String.
				row.add(TextEditor.parse(cell, elementClass != null ? elementClass : String.class));
			}
			matrix.add(row);
		}
		return matrix;
	}

	private class MatrixModel extends AbstractTableModel {

		public int getRowCount() {
			return cells.size();
		}

		public int getColumnCount() {
			return columnCount + 1;
		}

		@Override
		public String getColumnName(int column) {
			// Subclasses receive the 0-based data column, so in the base class table column 1 is
			// named PA 1.
			return column == 0 ? "PA" : GLAutomatonMatrixEditor.this.getColumnName(column - 1);
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Cells past the end of a shorter row are shown empty and locked, so setValueAt never
			// indexes past a row's list.
			return column > 0 && column - 1 < cells.get(row).size();
		}

		public Object getValueAt(int row, int column) {
			if (column == 0) return String.valueOf(row + 1);
			List<String> line = cells.get(row);
			return column - 1 < line.size() ? line.get(column - 1) : "";
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			// Only editable cells reach here, so column - 1 is inside the row.
			cells.get(row).set(column - 1, String.valueOf(value));
		}
	}
}

package jeeb.lib.util.inspector2.objectpanel.array;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelListener;

import jeeb.lib.util.Translator;
import jeeb.lib.util.inspector2.AmapInspectorPanel;
import jeeb.lib.util.inspector2.util.FocusButton;
import jeeb.lib.util.inspector2.util.InspectorTable;
import jeeb.lib.util.inspector2.util.InspectorTableModel;
import jeeb.lib.util.inspector2.util.Tools;

/**
 * Shows the elements of an array, one row each: index, zoom button, value summary.
 */
public class ArrayPanel extends JPanel {

	public ArrayPanel(AmapInspectorPanel inspectorPanel, Object array) {
		super(new BorderLayout());
		Object[] elements = ArrayTools.getArray1Dim(array);
		InspectorTable table = new InspectorTable(inspectorPanel, new ElementsModel(inspectorPanel, elements, true));
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.getVerticalScrollBar().setUnitIncrement(30);
		add(scrollPane, BorderLayout.CENTER);
	}

	/** Read-only model of a list of elements: index, zoom button, value summary. */
	public static class ElementsModel extends InspectorTableModel {

		private AmapInspectorPanel inspectorPanel;
		private Object[] elements;
		private boolean array;

		public ElementsModel(AmapInspectorPanel inspectorPanel, Object[] elements, boolean array) {
			this.inspectorPanel = inspectorPanel;
			this.elements = elements;
			this.array = array;
		}

		@Override
		public boolean isArray() {
			return array;
		}

		@Override
		public int getFocusButtonColumn() {
			return 1;
		}

		public int getRowCount() {
			return elements.length;
		}

		public int getColumnCount() {
			return 3;
		}

		public String getColumnName(int columnIndex) {
			if (columnIndex == 0) return Translator.swap("ArrayPanel.index");
			else if (columnIndex == 1) return "";
			else return Translator.swap("StandardModel.value");
		}

		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == 0) return Integer.class;
			else if (columnIndex == 1) return FocusButton.class;
			else return Object.class;
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Object v = elements[rowIndex];
			if (columnIndex == 0) return rowIndex;
			else if (columnIndex == 1) return Tools.canBeClicked(v) ? new FocusButton(inspectorPanel, v) : null;
			else return Tools.getSummaryLine(v);
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		}

		public void addTableModelListener(TableModelListener l) {
		}

		public void removeTableModelListener(TableModelListener l) {
		}
	}
}

/*
 * Presents a map's entries as rows of a read-only three-column table for the inspector: the key's
 * summary, a FocusButton on the value when Tools.canBeClicked accepts it, and the value's summary.
 * The entries are copied into a list when the model is built, so rows follow the map's iteration
 * order at that moment. Entries added or removed later are not seen. Listener calls are ignored,
 * so the table is never told of changes.
 */
package jeeb.lib.util.inspector2.objectpanel.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.event.TableModelListener;

import jeeb.lib.util.Translator;
import jeeb.lib.util.inspector2.AmapInspectorPanel;
import jeeb.lib.util.inspector2.util.FocusButton;
import jeeb.lib.util.inspector2.util.InspectorTableModel;
import jeeb.lib.util.inspector2.util.Tools;

/**
 * Read-only table of the entries of a map: key, zoom button (on the value), value summary.
 */
public class MapModel extends InspectorTableModel {

	private AmapInspectorPanel inspectorPanel;
	private List<Map.Entry> entries;

	public MapModel(AmapInspectorPanel inspectorPanel, Map subject) {
		this.inspectorPanel = inspectorPanel;
		// The list copy gives getValueAt indexed access, which a Map's entry set lacks.
		this.entries = new ArrayList<Map.Entry>(subject.entrySet());
	}

	@Override
	public boolean isArray() {
		return false;
	}

	@Override
	public int getFocusButtonColumn() {
		// This must stay the column that getColumnClass reports as FocusButton; InspectorTable
		// uses it to size the column and to route clicks.
		return 1;
	}

	public int getRowCount() {
		return entries.size();
	}

	public int getColumnCount() {
		return 3;
	}

	public String getColumnName(int columnIndex) {
		if (columnIndex == 0) return Translator.swap("MapModel.key");
		else if (columnIndex == 1) return "";
		else return Translator.swap("StandardModel.value");
	}

	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == 1) return FocusButton.class;
		return Object.class;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		Map.Entry e = entries.get(rowIndex);
		// Column 1 builds a new FocusButton on each call and returns null for values that cannot
		// be clicked.
		if (columnIndex == 0) return Tools.getSummaryLine(e.getKey());
		else if (columnIndex == 1) return Tools.canBeClicked(e.getValue()) ? new FocusButton(inspectorPanel, e.getValue()) : null;
		else return Tools.getSummaryLine(e.getValue());
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	}

	public void addTableModelListener(TableModelListener l) {
	}

	public void removeTableModelListener(TableModelListener l) {
	}
}

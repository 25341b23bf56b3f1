package jeeb.lib.util.gui;

import javax.swing.tree.TreeModel;

/**
 * A TreeModel whose nodes also have column values, shown by a JTreeTable. The column whose class
 * is TreeTableModel.class shows the tree itself.
 */
public interface TreeTableModel extends TreeModel {

	public int getColumnCount();

	public String getColumnName(int column);

	public Class getColumnClass(int column);

	public Object getValueAt(Object node, int column);

	public boolean isCellEditable(Object node, int column);

	public void setValueAt(Object value, Object node, int column);

}

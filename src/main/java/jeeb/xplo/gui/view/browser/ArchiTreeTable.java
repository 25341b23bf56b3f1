/*
 * Shows an ArchiTreeTableModel as a tree table and lets callers add, remove, rename and hide
 * attribute columns. It changes the model's live column list and the view's column model together.
 * Model column 0 holds the tree, so attribute i sits at model index i+1.
 */
package jeeb.xplo.gui.view.browser;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import jeeb.lib.util.gui.CheckBoxHeader;
import jeeb.lib.util.gui.JTreeTable;

public class ArchiTreeTable extends JTreeTable implements ItemListener{


	ArchiTreeTableModel treeTableModel;

	public ArchiTreeTable(ArchiTreeTableModel treeTableModel){

		super(treeTableModel);
		this.treeTableModel = treeTableModel;
	}

	/**
	 * A name already present is ignored. A new name is appended and its column, now the last in
	 * the model, is shown.
	 */
	public void addColumn(String name){
		if (! treeTableModel.getColumns().contains(name)){
			treeTableModel.getColumns().add(name);
			displayColumn(treeTableModel.getColumnCount() -1);
		}
	}


	public void removeColumn(String name) {

		int index = treeTableModel.getColumns().indexOf(name);
		// model column 0 is the tree column, attribute columns start at 1
		hideColumn(convertColumnIndexToView(index + 1));
		treeTableModel.getColumns().remove(index);
		// Reports a header change so the table refreshes from the shortened column list.
		tableChanged(new TableModelEvent(getModel(), TableModelEvent.HEADER_ROW));
	}

	/**
	 * The renamed column keeps its position in the list.
	 */
	public void editColumn(String origninalName, String name){
		int index = treeTableModel.getColumns().indexOf(origninalName);
		treeTableModel.getColumns().remove(index);
		treeTableModel.getColumns().add(index, name);
		tableChanged(new TableModelEvent(getModel(), TableModelEvent.HEADER_ROW));
	}

	/**
	 * Takes a model index. The new view column is bound to that index and titled with its model
	 * name.
	 */
	public void displayColumn(int column) {
		String name = treeTableModel.getColumnName(column);
		TableColumn c = new TableColumn(column);
		c.setHeaderValue(name);
		TableColumnModel columns = this.getColumnModel();
		columns.addColumn(c);
	}



	/**
	 * Takes a view index, unlike displayColumn.
	 */
	public void hideColumn(int column) {
		TableColumnModel columns = this.getColumnModel();
		this.removeColumn(columns.getColumn(column));

	}

	public void updateColumns(){
		treeTableModel.updateColumns();
		tableChanged(new TableModelEvent(getModel(), TableModelEvent.HEADER_ROW));
	}


	@Override
	public void itemStateChanged(ItemEvent e) {

		// The checkbox header reports its own column, which is then hidden.
		int column = ((CheckBoxHeader)e.getItem()).getColumn();

		hideColumn(column);

	}

}

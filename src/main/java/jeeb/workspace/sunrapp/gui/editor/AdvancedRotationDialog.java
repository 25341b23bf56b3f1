/*
 * Shows a modal dialog for editing a list of rotation rows, each with two numeric bounds (h1, h2),
 * one of seven named modes and a percent-or-angle value, and writes them into the shared
 * TrackerData. The constructor builds the UI and then shows the dialog. Rows live in an inner
 * array-backed table model that the "+" and "-" buttons grow and shrink. The mode column is edited
 * through a single shared combo box. Validate commits any open edit and parses every row into a
 * fresh TrackerData, which replaces the target's mode list only if all rows parse; it then asks
 * the monitoring panel to redraw and closes the dialog.
 */
package jeeb.workspace.sunrapp.gui.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.workspace.sunrapp.photovoltaics.TrackerData;

/*******************************************************************************
 * This dialog panel allows the user to choose advanced rotation mode for each PV rotation data  
 * This allows the user to select the method of calculation of interception rate: 
 */

public class AdvancedRotationDialog extends JDialog implements ActionListener, FocusListener {
    
	/**
	 * Static, so every instance shares it: each new dialog overwrites it, and checkAndValidate
	 * calls whichever panel was stored last.
	 */
	static TrackerMonitoring panel;
	private ColumnPanel advancedRotationPanel;
	private JTable table;
	private JComboBox<String> pvComboBox;
	/**
	 * Same seven names, in the same order, as the combo items; the index of a name here is the
	 * mode number that checkAndValidate produces for it.
	 */
	private String[] comboData = {"Tracking sun direction", "Tracking sun direction/backtracking", "Minimize sun direction",
		"Fixed Angle", "Percentage of interception", "Percentage of interception with backTracking", 
		"Better choice"};
	private JButton validate, add, remove;
	private TrackerData trackerData;
	
	/**
	 * The dialog is made modal before setVisible(true), so this constructor returns only after the
	 * dialog has been disposed or closed.
	 */
	public AdvancedRotationDialog(TrackerMonitoring panel, TrackerData trackerData) {

		super();
		AdvancedRotationDialog.panel = panel;
		this.trackerData = trackerData;
		createUI();
		setTitle("Advanced Rotation Panel");
		setResizable(true);
		pack();
		setModal(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setVisible(true);
	}

	private void createUI() {
		//The panel containing all the rotations for each PV panel
		this.advancedRotationPanel = new ColumnPanel("Advanced Rotation of PV :");
		//The combo box used for specifying the mode
		this.pvComboBox = new JComboBox<String>();
		pvComboBox.addItem("Tracking sun direction");
		pvComboBox.addItem("Tracking sun direction/backtracking");
		pvComboBox.addItem("Minimize sun direction");
		pvComboBox.addItem("Fixed Angle");
		pvComboBox.addItem("Percentage of interception");
		pvComboBox.addItem("Percentage of interception with backTracking");
		pvComboBox.addItem("Better choice");
		// Selections in this combo also reach actionPerformed, but they match none of its branches
		// and so do nothing there.
		pvComboBox.addActionListener(this);
		// The table starts with one default row: h1 "0", h2 "24", the first mode and value "0".
		// All values are strings, so they are edited as text.
		Object[][] data = {{"0", "24", comboData[0], "0"}};
		String column[] = {"h1","h2","mode", "Percent/Fixed"};
	    RotationTableModel model = new RotationTableModel(data, column);
	    table = new JTable(model);
	    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    table.setCellSelectionEnabled(true);
	    table.setDefaultRenderer(JButton.class, new TableComponent());
	    // One combo-backed editor serves every cell of the mode column; the chosen item text is
	    // what setValueAt stores in column 2.
	    DefaultCellEditor dce = new DefaultCellEditor(this.pvComboBox);
	    table.getColumn("mode").setCellEditor(dce);
	    advancedRotationPanel.add(new JScrollPane(table));
	    advancedRotationPanel.addStrut0();
	    
		//The buttons used for editing and validating the rotation data
		this.validate = new JButton("Validate");
		validate.addActionListener(this);
		this.add = new JButton("+");
		add.addActionListener(this);
		this.remove = new JButton("-");
		remove.addActionListener(this);
		
		//The main Panel, containing table and the combo box.
		ColumnPanel edit = new ColumnPanel();
		edit.add(new JScrollPane(this.advancedRotationPanel));
		// The dialog content pane uses BorderLayout by default, so the table goes on the east side
		// and the buttons go along the bottom.
		add(edit, BorderLayout.EAST);
		
		ColumnPanel define = new ColumnPanel();
		
		LinePanel l0 = new LinePanel();
		l0.add(this.remove);
		l0.add(this.add);
		l0.add(this.validate);
		define.add(l0);
		add(define, BorderLayout.SOUTH);
}
	
	/**
	 * Array-backed model in which each row is an Object[] of four cells; rows are replaced
	 * wholesale by addRow and removeRow rather than resized in place.
	 */
	class RotationTableModel extends AbstractTableModel {
	
		private static final long serialVersionUID = 1L;
		private Object[][] data;
		private String[] title;
	
		RotationTableModel(Object[][] d, String[] title){
				this.data = d;
				this.title = title;
		}
			
		public int getRowCount() {
			return data.length;
		}
	
		public int getColumnCount() {
			return title.length;
		}
	
		public Class getColumnClass(int colIndex) {

			// The column type is read from the first row; every default row holds only strings, so
			// each column reports String.
			return data[0][colIndex].getClass();
		}
	
		public Object getValueAt(int row, int col) {
			return data[row][col];
		}
	
		public boolean isCellEditable(int row, int col) {
			if((this.getValueAt(0, col) instanceof JComboBox))
					return false;
		else if((col == 3) && ((((this.data[row][2].toString()).compareTo("Maximize interception")) == 0) ||
								(((this.data[row][2].toString()).compareTo("Minimize interception")) == 0)))	
					return false;
				else	
					return true;	
		}
	
		public String getColumnName(int col) {
			return title[col];
		}
		
		public void setValueAt(Object value, int row, int col){    
			 if(this.getColumnName(2).compareTo("mode") == 0)		 
				 data[row][col] = value;   
		}
	
		
		/**
		 * Copies the existing row references into an array one row longer and puts o1 at the end.
		 * For example, with 2 rows the new array has 3 rows and o1 sits at index 2.
		 */
		public void addRow(Object[] o1){
			int index = 0;
			int rowNbr = getRowCount();
			int colNbr = getColumnCount();
			Object[][] temp = data;
			this.data = new Object[rowNbr + 1][colNbr];
			for(Object[] value : temp)
				this.data[index++] = value;
			this.data[index] = o1;
	
			temp = null;
			fireTableDataChanged();
		}
		
		/**
		 * Builds an array one row shorter and copies every row except index value. For example,
		 * removing index 1 from 3 rows keeps rows 0 and 2. If value is not a valid index, nothing
		 * is skipped and the copy overruns the shorter array.
		 */
		public void removeRow(int value){
			int index1 = 0;
			int index2 = 0;
			int rowNbr = getRowCount() - 1;
			int colNbr = getColumnCount();
			Object[][] temp = new Object[rowNbr][colNbr];
			for(Object[] v : this.data){
				if(index1 != value)
					temp[index2++] = v;
				index1++;
			}
	
			this.data = temp;
			temp = null;
			fireTableDataChanged();
		}
	}
	
	public class TableComponent extends DefaultTableCellRenderer{
		private static final long serialVersionUID = 1L;
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			// Returns a button or combo stored as a cell value as the rendered component; any
			// other value falls back to this label renderer.
			if(value instanceof JButton)
				return (JButton)value;
			else if(value instanceof JComboBox)
				return (JComboBox)value;
			else 
				return this;
		}
	}
	
	
	public class ComboRenderer extends JComboBox implements TableCellRenderer, ActionListener {
		private static final long serialVersionUID = 1L;
	
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean isFocus, int row, int col) {
			
				super.addItem("Tracking sun direction");
				super.addItem("Tracking sun direction/backtracking");
				super.addItem("Minimize sun direction");
				super.addItem("Fixed Angle");
				super.addItem("Percentage of interception");
				super.addItem("Percentage of interception with backTracking");
				super.addItem("Better choice");
			
			return this;
		}
	}


	public void focusGained(FocusEvent arg0) {
		
	}
	
	
	public void focusLost(FocusEvent arg0) {
		
	}

	public void actionPerformed(ActionEvent e) {
		//Adding a new row with default data to the table.
		if (e.getSource().equals(this.add)){
			// A fresh array is used for each new row, so edits to one row never show up in
			// another.
			Object[] data = {"0", "24", comboData[0], "0"};
		 ((RotationTableModel)table.getModel()).addRow(data);
		}
		//Deleting the last row data of the table.
		else if (e.getSource().equals(this.remove)){
			// Guards against an empty table; only the last row is ever removed.
			if(table.getRowCount() > 0)
				((RotationTableModel)table.getModel()).removeRow(table.getRowCount()-1);
		}
		//Clearing the trackerData to put new data and then updating it with the current data in the table then close the panel. 
		else if (e.getSource().equals(this.validate)){
			this.checkAndValidate();
		}
	}
	
	/**
	 * The rows are read into a new list that replaces the tracker data only when every row
	 * passes. If a row fails a check, the method stops after a message and the tracker data is
	 * left as it was. The dialog is disposed only when every row passes.
	 */
	public void checkAndValidate(){
		// Commits a cell that is still being edited, so its typed value is read below instead of
		// the old one.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		TrackerData read = new TrackerData();
		Float v_h1, v_h2, v_anglePercent;
		int v_mode;
		// Rows are read through the table, so the order in listMode follows the row order shown.
		for (int i = 0; i < table.getRowCount(); i++){
			if (!Check.isDouble((table.getValueAt(i, 0)).toString())){
					MessageDialog.print(this,"h1 must be an double value");
					return;
			}
			else v_h1 = (float) Check.doubleValue((table.getValueAt(i, 0)).toString());
			
			if (!Check.isDouble((table.getValueAt(i, 1)).toString())){
				MessageDialog.print(this,"h2 must be an double value");
				return;
			}
			else v_h2 = (float)Check.doubleValue((table.getValueAt(i, 1)).toString());
		
			// Maps the mode text to its position in comboData; for example, "Fixed Angle" gives 3.
			// Text that matches no name falls back to 0.
			if((table.getValueAt(i, 2).toString()).compareTo("Tracking sun direction") == 0) 
				v_mode = 0;
			else if((table.getValueAt(i, 2).toString()).compareTo("Tracking sun direction/backtracking") == 0)
				v_mode = 1;
			else if((table.getValueAt(i, 2).toString()).compareTo("Minimize sun direction") == 0)
				v_mode = 2;
			else if((table.getValueAt(i, 2).toString()).compareTo("Fixed Angle") == 0)
				v_mode = 3;
			else if((table.getValueAt(i, 2).toString()).compareTo("Percentage of interception") == 0)
				v_mode = 4;
			else if((table.getValueAt(i, 2).toString()).compareTo("Percentage of interception with backTracking") == 0)
				v_mode = 5;
			else if((table.getValueAt(i, 2).toString()).compareTo("Better choice") == 0)
				v_mode = 6;	
			else v_mode = 0;
			
			if (!Check.isDouble((table.getValueAt(i, 3)).toString())){
				MessageDialog.print(this,"Percentage or fixed angle must be an double value");
				return;
			}
			else v_anglePercent = (float)Check.doubleValue((table.getValueAt(i, 3)).toString());
			
			read.addMode(v_h1, v_h2, v_mode, v_anglePercent);
			}
		// Only the list reference is swapped. Any earlier failure returned before this point, so
		// the target keeps its old list in that case.
		this.trackerData.listMode = read.listMode;
		this.trackerData.toTrace();
		panel.traceAdvancedMode();
		dispose();
	}
	
}

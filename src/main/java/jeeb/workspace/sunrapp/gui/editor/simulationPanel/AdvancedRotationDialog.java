/*
 * Shows a modal dialog for editing a tracker's rotation schedule as table rows of start hour, end
 * hour, mode label and a percentage or fixed-angle value. The constructor stores the monitoring
 * panel and the shared TrackerData, builds the table and buttons, then shows itself. Because it is
 * modal, the constructor does not return until the dialog is disposed. The "+" and "-" buttons add
 * or drop the last row of the table model. Validate parses every row into a fresh TrackerData and,
 * only when all rows parse, copies its mode list into the shared one, asks the panel to redraw,
 * and disposes the dialog.
 */
package jeeb.workspace.sunrapp.gui.editor.simulationPanel;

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

public class AdvancedRotationDialog extends JDialog
	implements ActionListener, FocusListener {
    
    /**
     * Static, so each new dialog overwrites the panel reference for every instance;
     * checkAndValidate calls traceAdvancedMode on whichever panel was set last.
     */
    static TrackerMonitoring panel;
    private ColumnPanel advancedRotationPanel;
    private JTable table;
    private JComboBox<String> pvComboBox;
    /**
     * Index 0 is the default mode for new rows; the order matches the mode numbers 0 to 6 that
     * checkAndValidate assigns.
     */
    private String[] comboData = {"Tracking sun direction", 
	"Tracking sun direction/backtracking",
	"Minimize sun direction",
	"Fixed Angle",
	"Percentage of interception",
	"Percentage of interception with backTracking",
	"Better choice"};
    
    private JButton validate, add, remove;
    private TrackerData trackerData;
    
    /**
     * setVisible(true) comes after setModal(true), so this call blocks until Validate succeeds or
     * the window is closed.
     */
    public AdvancedRotationDialog(TrackerMonitoring mdl, TrackerData data) {	
	panel = mdl;
	trackerData = data;
	createUI();
	setTitle("Advanced Rotation Panel");
	setResizable(true);
	pack();
	setModal(true);
	setDefaultCloseOperation(DISPOSE_ON_CLOSE);	
	setVisible(true);	
    }
    
    private void createUI() {
	/*table definition*/
	advancedRotationPanel = new ColumnPanel("Advanced Rotation of PV :");
	// The item texts must stay identical to comboData and to the strings checkAndValidate
	// compares, since modes are recognised by exact text.
	pvComboBox = new JComboBox<String>();
	pvComboBox.addItem("Tracking sun direction");
	pvComboBox.addItem("Tracking sun direction/backtracking");
	pvComboBox.addItem("Minimize sun direction");
	pvComboBox.addItem("Fixed Angle");
	pvComboBox.addItem("Percentage of interception");
	pvComboBox.addItem("Percentage of interception with backTracking");
	pvComboBox.addItem("Better choice");
	// Events from this combo reach actionPerformed but match none of the three buttons, so they
	// change nothing there.
	pvComboBox.addActionListener(this);
	/*table definition*/
	Object[][] data = {{"0", "24", comboData[0], "0"}};	    
	String[] column = {"h1", "h2", "mode", "Percent/Fixed"};
	RotationTableModel model = new RotationTableModel(data, column);
	table = new JTable(model);
	table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	table.setCellSelectionEnabled(true);
	table.setDefaultRenderer(JButton.class, new TableComponent());
	table.getColumn("mode").setCellEditor(
	    new DefaultCellEditor(pvComboBox));
	advancedRotationPanel.add(new JScrollPane(table));
	advancedRotationPanel.addStrut0();
	/*buttons*/
	validate = new JButton("Validate");
	validate.addActionListener(this);
	add = new JButton("+");
	add.addActionListener(this);
	remove = new JButton("-");
	remove.addActionListener(this);
	/*assemble*/
	ColumnPanel edit = new ColumnPanel();
	edit.add((new JScrollPane(advancedRotationPanel)));
	add(edit, BorderLayout.EAST);
	ColumnPanel define = new ColumnPanel();
	LinePanel l0 = new LinePanel();
	l0.add(remove);
	l0.add(add);
	l0.add(validate);
	define.add(l0);
	add(define, BorderLayout.SOUTH);
    }
    
    class RotationTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	/**
	 * Replaced by a new array on every addRow or removeRow rather than resized in place.
	 */
	private Object[][] data;
	private String[] title;
	
	RotationTableModel(Object[][] data, String[] title) {
	    this.data = data;
	    this.title = title;
	}
	
	public int getRowCount() {
	    return data.length;
	}
	
	public int getColumnCount() {
	    return title.length;
	}
	
	/**
	 * The class is taken from row 0, so the first row decides how each whole column is treated.
	 */
	public Class getColumnClass(int columnIndex){            
	    return data[0][columnIndex].getClass();        
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
	    return data[rowIndex][columnIndex];
	}
	
	/**
	 * Column 3 is locked for a row whose mode text equals one of the two strings below; every
	 * other cell is editable.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
	    if(getValueAt(0, columnIndex) instanceof JComboBox) {
		return false;
	    } else {
		if(columnIndex == 3 && 
		    (data[rowIndex][2].toString().compareTo("Maximize interception") == 0 ||
		    data[rowIndex][2].toString().compareTo("Minimize interception") == 0)) {
		    return false;
		}
		return true;
	    }
	}
	
	public String getColumnName(int columnIndex){
	    return title[columnIndex];
	}
	
	public void setValueAt(Object value, int row, int col) {
	    // Column 2 is titled "mode" here, so every edited value is stored at its row and column.
	    if(this.getColumnName(2).compareTo("mode") == 0) {
		data[row][col] = value;
	    }
	}
	
	 /**
	  * Copies the existing row references into an array one row longer and puts the new row last.
	  * For example, with 2 rows the new array has 3, the old rows sit at 0 and 1, and the new row
	  * at 2.
	  */
	 public void addRow(Object[] data) {
	  	Object[][] temp;
	  	int index = 0,
	  	    rowNbr = getRowCount(),
	  	    colNbr = getColumnCount();
	  	temp = this.data;
	  	this.data = new Object[rowNbr+1][colNbr];
	  	Object[][] oldData = temp;
	  	for(Object[] value : oldData) {
	  	    this.data[index++] = value;
	  	}
	  	this.data[index] = data;
	  	temp = null;
	  	fireTableDataChanged();
	}
   
	/**
	 * Builds an array one row shorter and copies every row except the one at position. The
	 * position must be an existing row index; actionPerformed always passes the last row.
	 */
	public void removeRow(int position) {
		int index1 = 0, index2 = 0;
		int rowNbr = getRowCount()-1, colNbr = getColumnCount();
		Object[][] temp = new Object[rowNbr][colNbr];
		for(Object[] value : data) {
		    if(index1 != position) {
			temp[index2++] = value;
		    }
		    index1++;		    
		}
		data = temp;
		temp = null;
		fireTableDataChanged();
	    }
    }
    
    public class TableComponent extends DefaultTableCellRenderer {	
	private static final long serialVersionUID = 1L;
	
	public Component getTableCellRendererComponent(JTable table, 
	    Object value, boolean selected, boolean focused, 
	    int row, int column) {
		// Values that are already components are returned so they draw themselves; anything else
		// is drawn by the default label renderer.
		if(value instanceof JButton) {
		    return (JButton)value;
		} else if(value instanceof JComboBox) {
		    return (JComboBox<String>)value;
		} else {
		    return this;
		}
	}
    }
    
    public class ComboRenderer extends JComboBox
    	implements TableCellRenderer, ActionListener  {
	private static final long serialVersionUID = 1L;
    
	/**
	 * Adds the seven mode labels to this combo on each call and returns the combo itself as the
	 * rendering component.
	 */
	public Component getTableCellRendererComponent(JTable table, 
	    Object value, boolean isSelected, boolean isFocus, int row, int col) {
		addItem("Tracking sun direction");
		addItem("Tracking sun direction/backtracking");
		addItem("Minimize sun direction");
		addItem("Fixed Angle");
		addItem("Percentage of interception");
		addItem("Percentage of interception with backTracking");
		addItem("Better choice");
	    return this;
	}
    }
    
    @Override
    public void focusGained(FocusEvent e){}
    
    @Override
    public void focusLost(FocusEvent e){}
    
    @Override
    public void actionPerformed(ActionEvent e){
	if(e.getSource().equals(add)) {
	    Object[] data = {"0", "24", comboData[0], "0"};
	    ((RotationTableModel)table.getModel()).addRow(data);
	} else if(e.getSource().equals(remove)) {
	    // Guards against removing from an empty table, where removeRow would be asked for row -1.
	    if(table.getRowCount() > 0) {
		((RotationTableModel)table.getModel())
		    .removeRow(table.getRowCount()-1);
	    }
	} else if(e.getSource().equals(validate)) {
	    checkAndValidate();
	}
    }
    
    /**
     * The rows are read into a new list, which replaces the old modes only once every row has
     * passed, so a bad cell returns with the dialog still open and trackerData unchanged.
     */
    public void checkAndValidate() {
	// Ends the edit in progress so the text being typed is committed to the model before the rows
	// are read.
	if(table.isEditing()) {
	    table.getCellEditor().stopCellEditing();
	}
	/*Read into new data, kept only if every row passes*/
	TrackerData read = new TrackerData();
	/*Read data from table*/
	for(int i = 0; i < table.getRowCount(); i++) {
	    Float v_h1, v_h2, v_anglePercent;
	    int v_mode;
	    // Each row is checked in order: h1, h2, mode, then value. The first bad cell shows a
	    // message and returns.
	    if(!Check.isDouble(table.getValueAt(i,0).toString())) {
		MessageDialog.print(this, "h1 must be an double value");
		return;
	    } else {
		v_h1 = (float)Check.doubleValue(table.getValueAt(i,0).toString());
	    }
	    if(!Check.isDouble(table.getValueAt(i,1).toString())) {
		MessageDialog.print(this, "h2 must be an double value");
		return;
	    } else {
		v_h2 = (float)Check.doubleValue(table.getValueAt(i,1).toString());
	    }
	    // Maps the label to its mode number; for example, "Fixed Angle" gives 3. Text that matches
	    // no label falls back to 0.
	    if(table.getValueAt(i,2).toString().compareTo("Tracking sun direction") == 0) {
		v_mode = 0;
	    } else if (table.getValueAt(i,2).toString().compareTo("Tracking sun direction/backtracking") == 0) {
		v_mode = 1;
	    } else if (table.getValueAt(i,2).toString().compareTo("Minimize sun direction") == 0) {
		v_mode = 2;
	    } else if (table.getValueAt(i,2).toString().compareTo("Fixed Angle") == 0) {
		v_mode = 3;
	    } else if (table.getValueAt(i,2).toString().compareTo("Percentage of interception") == 0) {
		v_mode = 4;
	    } else if (table.getValueAt(i,2).toString().compareTo("Percentage of interception with backTracking") == 0) {
		v_mode = 5;
	    } else if (table.getValueAt(i,2).toString().compareTo("Better choice") == 0) {
		v_mode = 6;
	    } else {
		v_mode = 0;
	    }
	    if(!Check.isDouble(table.getValueAt(i,3).toString())) {
		MessageDialog.print(this, "Percentage or fixed angle must be an double value");
		return;
	    } else {
		v_anglePercent = (float)Check.doubleValue(table.getValueAt(i,3).toString());
	    }	    
	    read.addMode(v_h1, v_h2, v_mode, v_anglePercent);
	}	
	// Only the mode list is replaced; the rest of trackerData keeps its state. After that the data
	// is traced, the panel redraws its advanced modes, and the dialog closes.
	trackerData.listMode = read.listMode;
	trackerData.toTrace();
	panel.traceAdvancedMode();
	dispose();
    }
}

/*
 * A Swing side panel that gathers the geometry of an agri-voltaics scene and builds it as an
 * ArchiTree in the shared ArchiModel. The geometry covers PV module and cell sizes, tracker
 * limits, the support-frame layout, a soil grid, a table of sensors and an optional Marrou scene.
 * A combo box at the top swaps which parameter pane fills the centre, and four boolean flags
 * record which pane is attached. actionPerformed routes the button and combo events. "Visualize"
 * runs checkAndCreateScene, which validates every field, refills the caller's object list and PV
 * list, sets the shared Structure and loads the merged tree into the model. The +/- buttons then
 * rotate the panels already built and redraw through updateScene without reading the form again.
 */
package jeeb.workspace.sunrapp.gui.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import jeeb.lib.formats.GWAWriter;
import jeeb.lib.formats.GeometryWithAttribute;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchListener;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.NodeAttribute;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.structure.geometry.util.BoundingBox3d;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.workspace.sunrapp.geometry.elements.MarrouScene;
import jeeb.workspace.sunrapp.geometry.elements.ObjectSensor;
import jeeb.workspace.sunrapp.geometry.elements.Panel;
import jeeb.workspace.sunrapp.geometry.elements.Soil;
import jeeb.workspace.sunrapp.geometry.elements.Structure;
import jeeb.workspace.sunrapp.gui.MainFrame;

/**
 * Serves as this editor's own sketch controller and listener; the listener callback further down
 * ignores every event.
 */
public class SceneEditor extends JPanel implements ActionListener, SketchController, SketchListener{
	
	private static final long serialVersionUID = 1L;
	
	//global
	private JTextField distanceAxisPanels, angleRangePanels;
	private ArchiModel archiModel;			// the structure tree model
	
	//structure
	private JTextField rowSpacing; 
	/**
	 * Number of copies of one module laid along each row, passed to createRowFromSinglePanel
	 * (default 19).
	 */
	private JSpinner pvNumberPerRow;
	/**
	 * Offset handed to createRowFromSinglePanel with the row copies; its value is parsed as a
	 * double (default -0.5).
	 */
	private JTextField translation;
	/**
	 * Checked by default; its state is passed to every Panel built for a row.
	 */
	private JCheckBox addingTubes;
	/**
	 * Number of rows; row i is placed at wireSpacingX + i * rowSpacing along x, so this count also
	 * sets the frame's x extent.
	 */
	private JSpinner nbrRow; 
	/**
	 * Spacing between beams along y; the frame's y extent is (beamNbr - 1) * rowLength plus two
	 * border wires.
	 */
	private  JTextField rowLength; 
	private JTextField heightStructure;
	/**
	 * Height of the panel rotation axis in meters, used as the z of every row before the scale to
	 * centimeters.
	 */
	private JTextField heightPVAxis;
	/**
	 * Border margins in meters added on each side of the frame: wireSpacingX on x, wireSpacingY on
	 * y.
	 */
	private JTextField wireSpacingX;
	private JTextField wireSpacingY;
	/**
	 * Vertical beam section entered in centimeters and multiplied by 0.01 before it reaches the
	 * Structure, so 23 becomes 0.23.
	 */
	private JTextField sizeStuctureUnitX, sizeStuctureUnitY;
	
	/**
	 * pvTypeModel is fixed and disabled. itemModel chooses the pane: index 0 to 3 map to the PV,
	 * soil, sensor and Marrou panes, and any other index empties the centre.
	 */
	private  JComboBox<String> pvTypeModel, itemModel;
	
	private JButton createScene;
	/**
	 * Holds the "Panel" and "Support frame" tabs and sits in the centre only while agriBool is
	 * true.
	 */
	private JTabbedPane tabbedPane; 
	private JSpinner beamNbr;	
	private JTextField lengthPV, widthPV;
	private JTextField celldimX, celldimY;
	private JSpinner cellNbrX, cellNbrY;
	private JButton visualizeOnePanel;
	private JButton panelMode;
	private JButton plus, minus;
	/**
	 * Set only by updateScene; checkAndCreateScene builds its tree in a local variable instead.
	 */
	private ArchiTree scene;
	/**
	 * Owned by the caller and shared with it; createPV clears and refills it, and +/- read the
	 * angle of element 0 as the current angle of every panel.
	 */
	private ArrayList<Panel> pvList;
	/**
	 * Shared Structure whose frame is reset on each full build and reused unchanged by
	 * updateScene.
	 */
	private Structure staticScene;
	/**
	 * agriBool, soilBool, sensorBool and marrouBool mirror which pane is in the CENTER slot; the
	 * load methods keep at most one of them true.
	 */
	private boolean agriBool;
	
	// Soil
	private JTextField xSoilSize, ySoilSize;
	/**
	 * Cell counts of the soil grid on x and y (default 75 each).
	 */
	private JSpinner nbrXSoil, nbrYSoil;
	private JCheckBox addSoil;
	private boolean soilBool;
	/**
	 * Rebuilt from the form on every full build, whether or not "Add to scene" is checked.
	 */
	private Soil soil;
	/**
	 * Caller-owned list of extra trees (Marrou scene, sensors, soil) that is emptied and refilled
	 * in that order on each full build and drawn again by updateScene.
	 */
	private List<ArchiTree> objectAddInTheScene;
	
	//Sensor
	private boolean sensorBool;
	
	// marrou
	private JTextField xMarrouPosition, yMarrouPosition;
	private JCheckBox addMarrou;
	private boolean marrouBool;
	private JButton computePositionMarrouScene, computePositionSoilUnderFrame;
	
	//save
	private JTextField sensorDirectory;
	private JButton loadFile;
	private JScrollPane frameScroll, pvScroll, sensorScroll,marrouScroll, soilScroll;
	private JButton addOneByOneSensor, removeOneByOneSensor;
	
	//sensor
	private JTable table;
	
	//soil
	private JTextField xSoilPosition, ySoilPosition;
	

	/**
	 * Stores the caller's references as they are, so later changes to pvList and
	 * objectAddInTheScene are seen by both sides, then builds every pane.
	 */
	public SceneEditor(final MainFrame frame, ArchiModel archiModel,
			Structure staticScene, ArrayList<Panel> pvList,
			List<ArchiTree> objectAddInTheScene) {
		this.archiModel = archiModel;
		this.staticScene = staticScene;
		this.pvList = pvList;
		this.objectAddInTheScene = objectAddInTheScene;
		createUI();
	}
	
	/*
	 * Main Menu  creation 
	 */
	private void createUI() {
		// The combo goes NORTH, the scene buttons SOUTH and the chosen pane CENTER, so switching
		// panes never hides the buttons.
		setLayout(new BorderLayout());
		tabbedPane= new JTabbedPane();
		itemModel = new JComboBox<String>();
		itemModel.addItem("Agri-voltaics scene");
		itemModel.addItem("Soil");	
		itemModel.addItem("Sensor");
		itemModel.addItem("Marrou Scene");
		itemModel.addItem("Plants");
		itemModel.addItem("Imports");
		// The default selection is set before the listener is attached, so no event reaches
		// actionPerformed while the panes below are still unbuilt.
		itemModel.setSelectedIndex(0);
		itemModel.addActionListener(this);
		add(itemModel, BorderLayout.NORTH);
		
		createPanelDimensionsUI();
		createStructureUI();
		createButtonUI();

		// These tabs need pvScroll and frameScroll, which the two create calls above must have
		// built first.
		tabbedPane.addTab("Panel", pvScroll);
		tabbedPane.addTab("Support frame", frameScroll);
		
		// all panel  are desactivate in the beginning
		agriBool = false;
		// All four flags start false so that loadPVSystemPanel below sees no attached pane and
		// adds tabbedPane, opening the editor on the PV tabs.
		soilBool = false;
		sensorBool = false;
		marrouBool = false;
		
		//panel creation
		createSoilPanel();
		// Each remaining pane is built now but stays detached until its combo entry is chosen.
		createSensorPanel(); 
		createMarrouScenePanel();
		loadPVSystemPanel();
	}
	
	/**
	 * Detaches whichever other pane is attached and clears its flag, then adds tabbedPane only
	 * when it is not already present, so choosing the same entry twice does not add it again.
	 */
	private void loadPVSystemPanel() {
		if (soilBool == true) {remove(soilScroll); soilBool = false;}
		if (marrouBool == true) {remove(marrouScroll); marrouBool = false;}
		if (sensorBool == true) {remove(sensorScroll); sensorBool = false;}
		if (agriBool == false) {add(tabbedPane, BorderLayout.CENTER); agriBool = true;}
		// The children of this panel have just changed, so it is repainted and its UI refreshed
		// for the new centre pane to show.
		repaint();
		updateUI();
	}
	
	/**
	 * Same swap pattern as loadPVSystemPanel, with soilScroll as the pane kept in the centre.
	 */
	private void loadSoilPanel() {
		if(agriBool==true) {remove(tabbedPane); agriBool = false;}
		if(marrouBool==true) {remove(marrouScroll); marrouBool=false;}
		if(sensorBool==true) {remove(sensorScroll); sensorBool=false;}
		if(soilBool==false) {add(soilScroll, BorderLayout.CENTER); soilBool=true;}

		repaint();
		updateUI();
	}

	/**
	 * Same swap pattern, keeping sensorScroll in the centre.
	 */
	private void loadSensorPanel() {
		if(agriBool==true) {remove(tabbedPane); agriBool = false;}
		if(marrouBool==true) {remove(marrouScroll); marrouBool=false;}
		if(soilBool==true) {remove(soilScroll); soilBool=false;}
		if(sensorBool == false) {add(sensorScroll, BorderLayout.CENTER); sensorBool = true;}
		repaint();
		updateUI();
	}
	
	/**
	 * Same swap pattern, keeping marrouScroll in the centre.
	 */
	private void loadMarrouPanel() {
		if(agriBool==true) {remove(tabbedPane); agriBool = false;}
		if(sensorBool==true) {remove(sensorScroll); sensorBool=false;}
		if(soilBool==true) {remove(soilScroll); soilBool=false;}
		if(marrouBool == false) {add(marrouScroll, BorderLayout.CENTER); marrouBool = true;}
		repaint();
		updateUI();
	}
	
	/*
	 * Soil Panel 
	 */
	private void createSoilPanel() {
		// Soil cell sizes are in centimeters and the soil position is in meters; the position is
		// scaled by 100 only when the soil tree is placed.
		JPanel soilPanel = new JPanel();
		soilPanel.setLayout(new BorderLayout());
		
		ColumnPanel soilCreation = new ColumnPanel("Soil parameters :");
		LinePanel l20 = new LinePanel();
		l20.add(new JWidthLabel("x size (cm) : ", 190));
		xSoilSize = new JTextField(10);	
		xSoilSize.setText("75");
		l20.add(xSoilSize);
		l20.addStrut0();
		soilCreation.add(l20);
		
		LinePanel l21 = new LinePanel();
		l21.add(new JWidthLabel("y size (cm) : ", 190));
		ySoilSize = new JTextField(10);	
		ySoilSize.setText("75");
		l21.add(ySoilSize);
		l21.addStrut0();
		soilCreation.add(l21);
		
		LinePanel l22 = new LinePanel();
		l22.add(new JWidthLabel("Number on x : ", 190));
		nbrXSoil = new JSpinner();
		// Default cell counts of 75 by 75 with 75 cm cells give a grid of 56.25 m on each side.
		nbrXSoil.setValue(75);
		l22.add(nbrXSoil);
		l22.addStrut0();
		soilCreation.add(l22);

		LinePanel l23 = new LinePanel();
		l23.add(new JWidthLabel("Number on y :  ",190));
		nbrYSoil = new JSpinner();
		nbrYSoil.setValue(75);
		l23.add(nbrYSoil);
		l23.addStrut0();
		soilCreation.add(l23);
		
		LinePanel l12 = new LinePanel();
		l12.add(new JWidthLabel("x soil position (m) : ", 190));
		// Both position fields start at "0" and are filled in meters by the compute button below.
		xSoilPosition = new JTextField("0");
		l12.add(xSoilPosition);
		l12.addStrut0();
		
		soilCreation.add(l12);
		LinePanel l13 = new LinePanel();
		l13.add(new JWidthLabel("y soil position (m) :  ", 190));
		ySoilPosition = new JTextField("0");
		l13.add(ySoilPosition);
		l13.addStrut0();
		soilCreation.add(l13);
		
		LinePanel l14 = new LinePanel();
		l14.add(new JWidthLabel("y soil position (m) :  ", 190));
		computePositionSoilUnderFrame = new JButton("Compute automatically under the structure");
		// Routed to computeSoilPosition, which writes the centre of the frame footprint into the
		// two position fields.
		computePositionSoilUnderFrame.addActionListener(this);
		l14.add(computePositionSoilUnderFrame);
		l14.addStrut0();
		soilCreation.add(l14);
		
		
		LinePanel l24 = new LinePanel();
		addSoil = new JCheckBox("Add to scene");
		// actionPerformed has no branch for this checkbox; checkAndCreateScene reads its state
		// when the scene is built.
		addSoil.addActionListener(this);
		l24.add(addSoil);
		l24.addGlue();
		soilCreation.add(l24);
		
		soilPanel.add(soilCreation, BorderLayout.NORTH);
		soilScroll = new JScrollPane(soilPanel);
		// The vertical scrollbar always shows, so the pane width does not jump when the content
		// grows.
		soilScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);		
	}
	
	/**
	 * Marrou position fields in meters; the compute button fills them from the frame layout, and
	 * the checkbox is read only when the scene is built.
	 */
	private void createMarrouScenePanel() {
		JPanel marrouPanel = new JPanel();
		marrouPanel.setLayout(new BorderLayout());
		
		ColumnPanel marrouScenePosition = new ColumnPanel("Position :");
		
		LinePanel l20 = new LinePanel();
		l20.add(new JWidthLabel("x (m) =  ", 190));
		xMarrouPosition = new JTextField(10);	
		xMarrouPosition.setText("0");
		l20.add(xMarrouPosition);
		l20.addStrut0();
		marrouScenePosition.add(l20);
		
		LinePanel l21 = new LinePanel();
		l21.add(new JWidthLabel("y (m) = ", 190));
		yMarrouPosition = new JTextField(10);	
		yMarrouPosition.setText("0");
		l21.add(yMarrouPosition);
		l21.addStrut0();
		marrouScenePosition.add(l21);
		
		LinePanel l22 = new LinePanel();
		computePositionMarrouScene = new JButton("Compute position");
		// Routed to computePositionMarrouScene, which places the scene one border-wire width
		// beyond the frame's x edge.
		computePositionMarrouScene.addActionListener(this);
		l22.add(computePositionMarrouScene);

		l22.addStrut0();
		marrouScenePosition.add(l22);
		
		LinePanel l24= new LinePanel();
		addMarrou = new JCheckBox("Add to scene");
		addMarrou.addActionListener(this);
		l24.add(addMarrou);
		l24.addGlue();
		marrouScenePosition.add(l24);
		
		marrouPanel.add(marrouScenePosition, BorderLayout.NORTH);
		marrouScroll = new JScrollPane(marrouPanel);
		marrouScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);			
	}
	
	/*
	 * Sensor panel 
	 */
	private void createSensorPanel() {
		// Builds the sensor table, where each row is five strings: x, y and z position, then x
		// length and y width, all in meters.
		JPanel sensorPanel = new JPanel();
		sensorPanel.setLayout(new BorderLayout());
		
		ColumnPanel sensorCreation = new ColumnPanel("Sensor Position :");
		LinePanel l23c = new LinePanel();
		addOneByOneSensor = new JButton("Add");
		addOneByOneSensor.addActionListener(this);
		l23c.add(addOneByOneSensor);
		l23c.addStrut0();
		removeOneByOneSensor = new JButton("Remove");
		removeOneByOneSensor.addActionListener(this);
		l23c.add(removeOneByOneSensor);
		l23c.addStrut0();
		sensorCreation.add(l23c);
		// The seed row gives the model its five-column shape and is removed right after the JTable
		// is built, so the list starts empty and Add appends default rows.
		Object[][] data = {{"0","0","0", "0.5","0.5"}};
		String[] column = {"x (m)", "y (m)", "z (m)", "x length (m)", "y width(m)"}; 
		SensorTableModel model = new SensorTableModel(data,column);
		table = new JTable(model);
		// One cell at a time can be selected, and every cell is editable through the model.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setCellSelectionEnabled(true);
		table.setDefaultRenderer(JButton.class, new TableComponent());
		((SensorTableModel) 
                table.getModel()).removeRow(table.getRowCount()-1);
		sensorCreation.add(new JScrollPane(table));
		sensorCreation.addStrut0();
		
		JPanel jpan = new JPanel();
		jpan.setLayout(new BorderLayout());
		jpan.add(sensorCreation, BorderLayout.NORTH);
		sensorPanel.add(jpan, BorderLayout.NORTH);
		sensorScroll = new JScrollPane(sensorPanel);
		sensorScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);	
	}
		
	/**
	 * Returns a JButton or JComboBox cell value as its own renderer component; for any other value
	 * it returns this renderer unchanged.
	 */
	public class TableComponent extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
		public Component getTableCellRendererComponent(JTable table, Object value,
	            	boolean isSelected, boolean hasFocus, int rowIndex, int columnIndex) {
			if(value instanceof JButton){
				return (JButton) value;
			}
			if(value instanceof JComboBox){
				return (JComboBox) value;
			}
			return this;
		}
	}
		
	/**
	 * Keeps the rows in a plain 2D array that addRow and removeRow replace with a resized copy,
	 * followed by a full data-changed event.
	 */
	class SensorTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private Object[][] data;
		private String[] title;
		SensorTableModel(Object[][] data, String[] title) {
			this.data = data;
			this.title = title;
		}
		public int getRowCount() { return data.length;}
		public int getColumnCount() { return title.length; }
		/**
		 * The column class comes from the value in row 0, so it needs at least one row; with the
		 * string rows used here every column is a String column.
		 */
		public Class getColumnClass(int columnIndex) { return (data[0][columnIndex]).getClass(); }
		public Object getValueAt(int rowIndex, int columnIndex){ return data[rowIndex][columnIndex]; }
		public boolean isCellEditable(int rowIndex, int columnIndex){ return true; }
		public String getColumnName(int columnIndex){ return title[columnIndex]; }
		/**
		 * Stores the edited value as given, so a typed cell keeps whatever object the editor
		 * returns; createSensor parses it through toString.
		 */
		public void setValueAt(Object value, int row, int col) { data[row][col] = value; }
		/**
		 * Copies the row references into an array one longer and puts the new row at the end. For
		 * example, 2 rows give a 3-row array with the new row at index 2. The row array is kept by
		 * reference, so each call needs a fresh array.
		 */
		public void addRow(Object[] data){
			int index = 0;
			int rowNbr = getRowCount();
			int colNbr = getColumnCount();
			Object[][] temp = this.data;
			this.data = new Object[rowNbr + 1][colNbr];
			for (Object[] value : temp) this.data[index++] = value;
			this.data[index] = data;
			temp = null;
			fireTableDataChanged();
			}
	    /**
	     * Copies every row except the one at position into an array one shorter. For example,
	     * removing index 2 of 3 rows keeps rows 0 and 1. The position must be a valid row index,
	     * or the copy overruns the shorter array; the caller only removes the last row of a
	     * non-empty table.
	     */
	    public void removeRow(int position){
	        int index1=0, index2 = 0;
	        int rowNbr = getRowCount()-1;
	        int colNbr = getColumnCount();
	        Object[][] temp = new Object[rowNbr][colNbr];
	        for(Object[] value : data){
	        	if (index1!= position) temp[index2++] = value; 
	        	index1++;
	        }
	        this.data = temp;
	        temp = null;
	        fireTableDataChanged();
	        }
	}	
	
	/**
	 * Used for the Plants and Imports entries: every pane is detached and all four flags are
	 * cleared, leaving the centre empty.
	 */
	private void loadDefault() {
		if (soilBool==true) {remove(soilScroll); soilBool=false;}
		if (agriBool==true) {remove(tabbedPane); agriBool=false;}
		if (sensorBool==true) {remove(sensorScroll); sensorBool=false;}
		if (marrouBool==true) {remove(marrouScroll); marrouBool=false;}
		repaint();		
	}
	
	/**
	 * "-" and "+" step the panel angle by 5 degrees, and "Visualize" runs the full scene build.
	 */
	private void createButtonUI() {
		ColumnPanel col = new ColumnPanel();
		LinePanel line = new LinePanel();		
		minus = new JButton("-");
		plus = new JButton("+");
		minus.addActionListener(this);
		plus.addActionListener(this);
		line.add(minus);
		line.add(plus);
		col.add(line);		
		LinePanel line2 = new LinePanel();
		createScene = new JButton("Visualize");
		createScene.addActionListener(this);
		line2.add(createScene);
		col.add(line2);
		add(col, BorderLayout.SOUTH);
	}
	
	/**
	 * Default module 1.983 by 1.001 m with 0.156 m cells, 12 across and 6 down; every size must
	 * stay between 0 and 20 m to pass the checks elsewhere.
	 */
	private void createPanelDimensionsUI() {
		JPanel pvDimensions = new JPanel();
		pvDimensions.setLayout(new BorderLayout());
		ColumnPanel jpan = new ColumnPanel("Dimensions");
		
		LinePanel l1 = new LinePanel();
		l1.add(new JWidthLabel("Length of panel (in meters) : ", 190));
		lengthPV = new JTextField("1.983");
		l1.add(lengthPV);
		l1.addStrut0();
		jpan.add(l1);
		
		LinePanel l2 = new LinePanel();
		l2.add(new JWidthLabel("Width of panel (in meters) : ", 190));
		widthPV = new JTextField("1.001");
		l2.add(widthPV);
		l2.addStrut0();
		jpan.add(l2);
		
		LinePanel l3 = new LinePanel();
		l3.add(new JWidthLabel("cell dimension x (in meters) : ", 190));
		celldimX = new JTextField("0.156");
		l3.add(celldimX);
		l3.addStrut0();
		jpan.add(l3);	
		
		LinePanel l4 = new LinePanel();
		l4.add(new JWidthLabel("cell dimension y (in meters) : ", 190));
		celldimY = new JTextField("0.156");
		l4.add(celldimY);
		l4.addStrut0();
		jpan.add(l4);
		

		LinePanel l5 = new LinePanel();
		l5.add(new JWidthLabel("Horizontal number of cells  : ", 190));
		cellNbrX = new JSpinner();
		cellNbrX.setValue(12);
		l5.add(cellNbrX);
		l5.addStrut0();
		jpan.add(l5);	
		
		LinePanel l6 = new LinePanel();
		l6.add(new JWidthLabel("Vertical number of cells  : ", 190));
		cellNbrY = new JSpinner();
		cellNbrY.setValue(6);
		l6.add(cellNbrY);
		l6.addStrut0();
		jpan.add(l6);	
		
		LinePanel l8 = new LinePanel();
		visualizeOnePanel = new JButton("Visualize");
		visualizeOnePanel.addActionListener(this);
		l8.add(visualizeOnePanel);
		// Routed to modePanelActivacte, which collapses the module into one cell of the module's
		// own size.
		panelMode = new JButton("One big cell by panel");
		panelMode.addActionListener(this);
		l8.add(panelMode);
		l8.addGlue();
		jpan.add(l8);
		
		pvDimensions.add(jpan, BorderLayout.NORTH);
		
		ColumnPanel trackPan = new ColumnPanel("Tracker");
		
		LinePanel l9 = new LinePanel();
		l9.add(new JWidthLabel("Type :  ", 190));
		pvTypeModel = new JComboBox<String>();
		pvTypeModel.addItem("Fixed Panels");
		pvTypeModel.addItem("1 axis panels");
		pvTypeModel.addItem("2 axis panels");
		// The tracker type stays on "1 axis panels" and is disabled; nothing in this class reads
		// its selection.
		pvTypeModel.setSelectedIndex(1);
		pvTypeModel.setEnabled(false);
		l9.add(pvTypeModel);
		l9.addStrut0();
		trackPan.add(l9);
		
		LinePanel l10 = new LinePanel();
		l10.add(new JWidthLabel("distance axis-panels (in meters): ", 190));
		// Parsed as axisPositionZ and passed to every row Panel.
		distanceAxisPanels = new JTextField("0.15");
		l10.add(distanceAxisPanels);
		l10.addStrut0();
		trackPan.add(l10);	

		LinePanel l11 = new LinePanel();
		l11.add(new JWidthLabel("Angle range (+/- in degrees) : ", 190));
		// Degrees on each side of level; the +/- buttons step only while the new angle's magnitude
		// stays below it, and it is also passed to every row Panel.
		angleRangePanels = new JTextField("50");
		l11.add(angleRangePanels);
		l11.addStrut0();
		trackPan.add(l11);
		
		
		pvDimensions.add(trackPan, BorderLayout.SOUTH);

		pvScroll = new JScrollPane(pvDimensions);
		pvScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);			
	}
	
	/**
	 * Frame layout pane; with the defaults of 4 rows 6.4 m apart, 4 beams 6.4 m apart and border
	 * wires of 3 and 1.5 m, the footprint is 25.2 by 22.2 m.
	 */
	private void createStructureUI() {
		JPanel pvRowDimension = new JPanel();
		pvRowDimension.setLayout(new BorderLayout());	
		ColumnPanel jpan = new ColumnPanel("Dimensions of Structure");
		
		LinePanel l10 = new LinePanel();
		l10.add(new JWidthLabel("Number of panel per Row : ", 190));
		pvNumberPerRow = new JSpinner();
		pvNumberPerRow.setValue(19);
		l10.add(pvNumberPerRow);
		l10.addStrut0();
		jpan.add(l10);	
		
		LinePanel l10a = new LinePanel();
		l10a.add(new JWidthLabel("Translate PV on Y axis : ", 190));
		translation = new JTextField(10);
		translation.setText("-0.5");
		l10a.add(translation);
		l10a.addStrut0();
		jpan.add(l10a);
		
		LinePanel l10b = new LinePanel();
		l10b.add(new JWidthLabel("Tube ", 100));
		addingTubes = new JCheckBox();
		// Tubes start enabled.
		addingTubes.setSelected(true);
		l10b.add(addingTubes);
		l10b.addStrut0();
		jpan.add(l10b);
		
		LinePanel l11 = new LinePanel();
		l11.add(new JWidthLabel("Number of row : ", 190));
		nbrRow = new JSpinner();
		nbrRow.setValue(4);
		l11.add(nbrRow);
		l11.addStrut0();
		jpan.add(l11);	
		
		LinePanel l11a = new LinePanel();
		l11a.add(new JWidthLabel("Beam nbr by row : ", 190));
		beamNbr = new JSpinner();
		beamNbr.setValue(4);
		l11a.add(beamNbr);
		l11a.addStrut0();
		jpan.add(l11a);	
		
		LinePanel l12 = new LinePanel();
		l12.add(new JWidthLabel("Row spacing (in meters) : ", 190));
		rowSpacing = new JTextField("6.4");
		l12.add(rowSpacing);
		l12.addStrut0();
		jpan.add(l12);	
		
		LinePanel l13 = new LinePanel();
		l13.add(new JWidthLabel("Row length (in meters) : ", 190));
		rowLength = new JTextField("6.4");
		l13.add(rowLength);
		l13.addStrut0();
		jpan.add(l13);	
		
		LinePanel l14 = new LinePanel();
		l14.add(new JWidthLabel("Height structure (in meters) : ", 190));
		// Frame height in meters, passed to Structure.setStructure along with the other frame
		// values.
		heightStructure = new JTextField("4.0");
		l14.add(heightStructure);
		l14.addStrut0();
		jpan.add(l14);	
		
		LinePanel l15 = new LinePanel();
		l15.add(new JWidthLabel("Height panel axis (in meters) : ", 190));
		heightPVAxis = new JTextField("5.05852");
		l15.add(heightPVAxis);
		l15.addStrut0();
		jpan.add(l15);	
		
		LinePanel l16 = new LinePanel();
		l16.add(new JWidthLabel("Border wire X : ", 190));
		wireSpacingX = new JTextField("3");
		l16.add(wireSpacingX);
		l16.addStrut0();
		jpan.add(l16);	
		
		LinePanel l17 = new LinePanel();
		l17.add(new JWidthLabel("Border wire Y :  : ", 190));
		wireSpacingY = new JTextField("1.5");
		l17.add(wireSpacingY);
		l17.addStrut0();
		jpan.add(l17);	
		
		LinePanel l18 = new LinePanel();
		l18.add(new JWidthLabel("Vertical beam X (in cm): ", 190));
		sizeStuctureUnitX = new JTextField("23");
		l18.add(sizeStuctureUnitX);
		l18.addStrut0();
		jpan.add(l18);	
		
		LinePanel l19 = new LinePanel();
		l19.add(new JWidthLabel("Vertical beam Y (in cm): ", 190));
		sizeStuctureUnitY = new JTextField("7");
		l19.add(sizeStuctureUnitY);
		l19.addStrut0();
		jpan.add(l19);	

		pvRowDimension.add(jpan, BorderLayout.NORTH);

		frameScroll = new JScrollPane(pvRowDimension);
		frameScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);	
	}
	
	/**
	 * Shows a modal directory-only chooser and returns the chosen path as a string, or null when
	 * no directory was selected; save treats null as a cancel.
	 */
	private String selectDir() {
		String path = "";
		File file = new File(path);
		JFileChooser chooser= new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.showDialog(this,"Select directory");
		chooser.setCurrentDirectory(file); 
		chooser.setEnabled(false); 
		if (chooser.getSelectedFile()==null) return null;
		else return (chooser.getSelectedFile()).toString();
	}
	
	
	/*
	 * Main switch
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// Each if compares the source with one component, and a source matches at most one of
		// them, so a single branch runs per event.
		if(e.getSource().equals(computePositionSoilUnderFrame )) {
			computeSoilPosition();
		}
		
		// Each Add passes a new array, so rows never share storage; the defaults are a 0.5 by 0.5
		// m sensor at the origin.
		if(e.getSource().equals(addOneByOneSensor)) {
			Object[] data = {"0","0","0", "0.5","0.5"}; 
			((SensorTableModel) table.getModel()).addRow(data);
		} else if (e.getSource().equals(removeOneByOneSensor)) { 
			// Removes the last row, and only when there is one, which meets removeRow's index
			// rule.
			if (table.getRowCount()>0) ((SensorTableModel) table.getModel()).removeRow(table.getRowCount()-1);
		}
		
		if(e.getSource().equals(loadFile)) {
			try { 
				String path = selectDir();
				sensorDirectory.setText(path.toString());}
				catch(Exception e1)  { MessageDialog.print(this, "No valide data");	}		
		}
		
		if(e.getSource().equals(computePositionMarrouScene)) {
			computePositionMarrouScene();
		}		
		
		// Index 0 to 3 show the PV tabs, soil, sensor and Marrou panes; Plants (4) and Imports (5)
		// fall to loadDefault.
		if (e.getSource().equals(itemModel)) {	
			switch(itemModel.getSelectedIndex()) {
			case 0:
				loadPVSystemPanel();
				break;
			case 1:
				loadSoilPanel();
				break;
			case 2:
				loadSensorPanel();
				break;
			case 3:
				loadMarrouPanel();
				break;
			default:
				loadDefault();
				break;
			}			
		}
		
		
		// "+" takes the first panel's angle as the angle of all panels and moves every panel 5
		// degrees up when |angle + 5| is below |angleRange|. With a range of 50 the steps stop at
		// 45, since 50 is not below 50. With an empty pvList, as before the first Visualize,
		// nothing happens.
		if (e.getSource().equals(plus)) {
			if(pvList!=null && pvList.size() > 0) {
				// All rows are assumed to share one angle, since each step sets every panel to the
				// same value.
				float angle = pvList.get(0).getCurrentRotatedAngle();	
				if (!Check.isDouble(angleRangePanels.getText().trim())) {
					MessageDialog.print(this,"Angle range of PV must be a double value ");
					return;
				}
				float angleRange = (float) Check.doubleValue(angleRangePanels.getText().trim());
				if (Math.abs(angle + 5) < Math.abs(angleRange)) {
					for(int i = 0; i < pvList.size() ; i ++) {
						pvList.get(i).setRotatingAngle(angle + 5);}					
					// Redraws from the current structure, panels and extra objects without
					// re-reading the form.
					updateScene();
				}	
			}
		}
		// Mirror of "+": with a range of 50 the steps stop at -45, since |-50| is not below 50.
		if (e.getSource().equals(minus)) {
			if(pvList!=null && pvList.size() > 0) {
				float angle = pvList.get(0).getCurrentRotatedAngle();	
				if (!Check.isDouble(angleRangePanels.getText().trim())) {
					MessageDialog.print(this,"Angle range of PV must be a double value ");
					return;
				}
				float angleRange = (float) Check.doubleValue(angleRangePanels.getText().trim());

				if (Math.abs(angle - 5) < Math.abs(angleRange)) {
					for(int i = 0; i < pvList.size() ; i ++) {
						pvList.get(i).setRotatingAngle(angle- 5);}
					updateScene();}
			}
		}
		if (e.getSource().equals(panelMode)) {
			modePanelActivacte();
		}

		// Rebuilds everything from the form.
		if (e.getSource().equals(createScene)) {
			checkAndCreateScene();
		}
		
		if (e.getSource().equals(visualizeOnePanel)) {
			visualizeOnePanel();
		}
	}
	
	
	/**
	 * Puts the soil at the centre of the frame footprint, half of each extent used for the scene
	 * bounding box. With the defaults x = 0.5 * (6.4 * 3 + 2 * 3) = 12.6 m and y = 0.5 * (3 * 6.4
	 * + 2 * 1.5) = 11.1 m.
	 */
	private void computeSoilPosition() {
    	// The spinners hold Integer values, so the casts unbox them directly; the spinner counts
    	// are not validated here.
    	int v_nbrRow = (int) nbrRow.getValue();
    	int v_beamNbr = (int) beamNbr.getValue();
		if (!Check.isDouble(wireSpacingX.getText().trim())) {
			MessageDialog.print(this,"wireSpacing x axis must be a double value ");
			return;}
		float v_wireSpacingX = (float) Check.doubleValue(wireSpacingX.getText().trim());
		if (!Check.isDouble(wireSpacingY.getText().trim())) {
			MessageDialog.print(this,"wireSpacing Y axis must be a double value ");
			return;}
		float v_wireSpacingY = (float) Check.doubleValue(wireSpacingY.getText().trim());
		if (!Check.isDouble(rowSpacing.getText().trim())) {
			MessageDialog.print(this,"Row spacing must be a double value ");
			return;}
		float v_rowSpacing = (float) Check.doubleValue(rowSpacing.getText().trim());    	
		if (!Check.isDouble(rowLength.getText().trim())) {
			MessageDialog.print(this,"Row Length must be a double value ");
			return;}
		float v_rowLength = (float) Check.doubleValue(rowLength.getText().trim());
		
		// Both results stay in meters; they are scaled to centimeters only when the soil is
		// placed.
		float x  = 0.5f* ((v_rowSpacing * (v_nbrRow-1) + 2f* v_wireSpacingX));  
		float y  = 0.5f* ((v_beamNbr-1) * v_rowLength + 2f* v_wireSpacingY);
		xSoilPosition.setText(Float.toString(x));
		ySoilPosition.setText(Float.toString(y));
	}
	
	/**
	 * Places the Marrou scene one extra border wire past the frame's far x edge, at the frame's y
	 * border. With the defaults the frame ends at 6.4 * 3 + 2 * 3 = 25.2 m, so x is about 28.2 m
	 * and y is 1.5 m.
	 */
	private void computePositionMarrouScene() {
    	int v_nbrRow = (int) nbrRow.getValue();
		if (!Check.isDouble(rowSpacing.getText().trim())) {
			MessageDialog.print(this,"Row spacing must be a double value ");
			return;}
		float v_rowSpacing = (float) Check.doubleValue(rowSpacing.getText().trim());    	
		if (!Check.isDouble(wireSpacingX.getText().trim())) {
			MessageDialog.print(this,"wireSpacing x axis must be a double value ");
			return;}
		float v_wireSpacingX = (float) Check.doubleValue(wireSpacingX.getText().trim());
		if (!Check.isDouble(wireSpacingY.getText().trim())) {
			MessageDialog.print(this,"wireSpacing Y axis must be a double value ");
			return;}
		float v_wireSpacingY = (float) Check.doubleValue(wireSpacingY.getText().trim());
		
    	// z is 0 and is not shown in the form.
    	Point3f translation = new Point3f(
    			(v_nbrRow-1) * v_rowSpacing + 3* v_wireSpacingX,
    			v_wireSpacingY, 0);
    	
    	xMarrouPosition.setText(Float.toString(translation.x));
    	yMarrouPosition.setText(Float.toString(translation.y));
	}
	
	/**
	 * Builds a new Marrou scene at the position in the two fields. On bad input it shows a message
	 * and adds nothing, while the caller's build carries on without it.
	 */
	private void createMarrouScene() {
		MarrouScene scene = new MarrouScene();

		if (!Check.isDouble(xMarrouPosition.getText().trim())) {
			MessageDialog.print(this,"xMarrouPosition must be a double value ");
			return;}
	   	float v_xMarrouPosition = (float) Check.doubleValue(xMarrouPosition.getText().trim()); 
		if (!Check.isDouble(yMarrouPosition.getText().trim())) {
			MessageDialog.print(this,"yMarrouPosition must be a double value ");
			return;}
	   	float v_yMarrouPosition = (float) Check.doubleValue(yMarrouPosition.getText().trim()); 
	   	
	   	Point3f position = new Point3f(v_xMarrouPosition, v_yMarrouPosition, 0);
	   	position.scale(100f); // the meshes are in cm

		ArchiTree copy = scene.getGWA().getArchiTree().
				setPositionAndRotation(position.x, position.y, position.z, 0., 0., 0., true);
		// Appended after the list was emptied, so the Marrou tree, when present, comes first in
		// the list.
		objectAddInTheScene.add(copy);	
		
	}
	
		
	/**
	 * Sets the cell size to the module's length and width and both cell counts to 1, then previews
	 * the module. With the defaults celldimX becomes 1.983 and celldimY 1.001. Width is
	 * range-checked only in the preview that follows.
	 */
	private void modePanelActivacte() {
		if (!Check.isDouble(lengthPV.getText().trim())) {
			MessageDialog.print(this,"length of PV must be a double value ");
			return;
		} 
		float v_lengthPV = (float) Check.doubleValue(lengthPV.getText().trim());  
		if  	(Check.doubleValue(lengthPV.getText().trim()) <0 ||
				Check.doubleValue(lengthPV.getText().trim()) >20) {
			MessageDialog.print(this,"Have you ever seen a PV with this length?");
			return;}	
		if (!Check.isDouble(widthPV.getText().trim())) {
			MessageDialog.print(this,"width of PV must be a double value ");
			return;}
		float v_widthPV = (float) Check.doubleValue(widthPV.getText().trim());
		
		if (!Check.isDouble(celldimX.getText().trim())) {
			MessageDialog.print(this,"cell length of PV must be a double value ");
			return;}
		float v_cellDimX = (float) Check.doubleValue(celldimX.getText().trim());
		if (!Check.isDouble(celldimY.getText().trim())) {
			MessageDialog.print(this,"cell y dimension must be a double value ");
			return;} 
		float v_cellDimY = (float) Check.doubleValue(celldimY.getText().trim());
		
		float res = v_lengthPV;
		float res2 = v_widthPV;

		// The new cell fields are written before visualizeOnePanel runs, because that method reads
		// the fields rather than these locals.
		if (res <= v_lengthPV && res2 <=v_widthPV) {
			celldimX.setText(Float.toString(res));
			cellNbrX.setValue(1);
			celldimY.setText(Float.toString(res2));
			cellNbrY.setValue(1);
			visualizeOnePanel();
		}
	}
	
	/**
	 * Previews one module on its own: each field is validated in turn, with sizes between 0 and 20
	 * m inclusive and cell counts as integers. The first failure shows a message and returns
	 * before the model is touched.
	 */
	private void visualizeOnePanel() {
		
		if (!Check.isDouble(lengthPV.getText().trim())) {
			MessageDialog.print(this,"length of PV must be a double value ");
			return;
		} 
		float v_lengthPV = (float) Check.doubleValue(lengthPV.getText().trim());    
		if  	(Check.doubleValue(lengthPV.getText().trim()) <0 ||
				Check.doubleValue(lengthPV.getText().trim()) >20) {
			MessageDialog.print(this,"Have you ever seen a PV with this length?");
			return;}	
		if (!Check.isDouble(widthPV.getText().trim())) {
			MessageDialog.print(this,"width of PV must be a double value ");
			return;}
		float v_widthPV = (float) Check.doubleValue(widthPV.getText().trim());   
		if  	(Check.doubleValue(widthPV.getText().trim()) <0 ||
				Check.doubleValue(widthPV.getText().trim()) >20) { 
			MessageDialog.print(this,"Have you ever seen a PV with this width?");	
			return;}		
		if (!Check.isDouble(celldimX.getText().trim())) {
			MessageDialog.print(this,"cell length of PV must be a double value ");
			return;}
		float v_cellDimX = (float) Check.doubleValue(celldimX.getText().trim());
		if  (Check.doubleValue(celldimX.getText().trim()) <0 || Check.doubleValue(celldimX.getText().trim()) >20) {
			MessageDialog.print(this,"Cell length too high or too low");	
			return;}	
		if (!Check.isDouble(celldimY.getText().trim())) {
			MessageDialog.print(this,"cell y dimension must be a double value ");
			return;}
		float v_cellDimY = (float) Check.doubleValue(celldimY.getText().trim());  	
		if  (Check.doubleValue(celldimY.getText().trim()) <0 || Check.doubleValue(celldimY.getText().trim()) >20) {
			MessageDialog.print(this,"Have you ever seen a cell with this width?");	
			return;}
		if (!Check.isInt(cellNbrX.getValue().toString())) {
			MessageDialog.print(this,"cellNbrX must be an integer value ");
			return;}
		// Spinner values go through toString so the same Check.isInt test as text fields can be
		// applied.
		int v_cellNbrX = Integer.valueOf(cellNbrX.getValue().toString());
		if (!Check.isInt(cellNbrY.getValue().toString())) {
			MessageDialog.print(this,"cellNbrY must be an integer value ");
			return;}
		int v_cellNbrY = Integer.valueOf(cellNbrY.getValue().toString());
				
		float v_axisPositionZ = 0; 		
		// The preview module sits at the origin with axis height 0, index 1, no tubes, a fixed
		// angle range of 50 and a row spacing of 0; the form's tracker values are not used here.
		Panel panel = new Panel(v_lengthPV, v_widthPV, v_cellNbrX, v_cellNbrY, v_cellDimX, v_cellDimY, v_axisPositionZ, 1,
				"panel", false, new Point3f(0,0,0), 50,0);
		ArchiTree tree = panel.getGwaPVUnit().getArchiTree();

		// The old scene is cleared first so the preview replaces it rather than joining it.
		archiModel.clearModel(this);
		try {
			archiModel.initializeArchitecture(tree);
			// Switches the shared 3D view to the x view and then the z view; an exception here or
			// in loading the tree is printed and the editor stays open.
			Panel3D p3d = MainFrame.getInstance().getFrontEnd().getPanel3D();
			p3d.getHandler().xView();
			p3d.getHandler().zView();
		} catch (Exception e) {e.printStackTrace();}	
	}
	
	/**
	 * Full scene build. Every field is parsed and checked first, and the first bad one shows a
	 * message and returns before any shared state changes. Then it rebuilds the soil and the
	 * extra-object list, sets the frame, refills pvList, merges all trees under a new SCENE root
	 * and loads that root into the model.
	 */
	public void checkAndCreateScene() {
		
		int v_nbrRow = (int) nbrRow.getValue();
		int v_beamNbr = (int) beamNbr.getValue();

		if (!Check.isDouble(distanceAxisPanels.getText().trim())) {
			MessageDialog.print(this,"axis position must be a double value ");
			return;}
		float v_axisPositionZ = (float) Check.doubleValue(distanceAxisPanels.getText().trim()); 	

		if (!Check.isInt(pvNumberPerRow.getValue().toString())) {
			MessageDialog.print(this,"Number of pv per row must be an integer value ");
			return;}
		int v_pvNumberPerRow = Integer.valueOf(pvNumberPerRow.getValue().toString());   	

		if (!Check.isDouble(rowSpacing.getText().trim())) {
			MessageDialog.print(this,"Row spacing must be a double value ");
			return;}
		float v_rowSpacing = (float) Check.doubleValue(rowSpacing.getText().trim());    	
		// Only a negative row spacing is rejected; zero passes.
		if  (Check.doubleValue(rowSpacing.getText().trim()) <0) {
			MessageDialog.print(this,"row Spacing must be positive");	
			return;}	
		if (!Check.isDouble(rowLength.getText().trim())) {
			MessageDialog.print(this,"Row length must be a double value ");
			return;}
		float v_rowLength = (float) Check.doubleValue(rowLength.getText().trim());
		if (!Check.isDouble(heightStructure.getText().trim())) {
			MessageDialog.print(this,"Height strucutre must be a double value ");
			return;}
		float v_heightStructure = (float) Check.doubleValue(heightStructure.getText().trim());
		if (!Check.isDouble(sizeStuctureUnitX.getText().trim())) {
			MessageDialog.print(this,"Structure dimension must be a double value ");
			return;}
		// The section is typed in centimeters and stored in meters, so "23" becomes 0.23.
		float v_sizeStuctureUnitX = 0.01f* (float) Check.doubleValue(sizeStuctureUnitX.getText().trim());
		if (!Check.isDouble(sizeStuctureUnitY.getText().trim())) {
			MessageDialog.print(this,"Structure dimension must be a double value ");
			return;}
		float v_sizeStuctureUnitY = 0.01f* (float) Check.doubleValue(sizeStuctureUnitY.getText().trim());
		if (!Check.isDouble(heightPVAxis.getText().trim())) {
			MessageDialog.print(this,"Height pv axis must be a double value ");
			return;}
		float v_heightPVAxis = (float) Check.doubleValue(heightPVAxis.getText().trim());
		
		if (!Check.isDouble(wireSpacingX.getText().trim())) {
			MessageDialog.print(this,"wireSpacing x axis must be a double value ");
			return;}
		float v_wireSpacingX = (float) Check.doubleValue(wireSpacingX.getText().trim());
		if (!Check.isDouble(wireSpacingY.getText().trim())) {
			MessageDialog.print(this,"wireSpacing Y axis must be a double value ");
			return;}
		float v_wireSpacingY = (float) Check.doubleValue(wireSpacingY.getText().trim());
		
		if (!Check.isInt(nbrRow.getValue().toString())) {
			MessageDialog.print(this,"nbrRow  must be an integer value ");
			return;}
		if (!Check.isDouble(translation.getText().trim())) {
			MessageDialog.print(this,"Fixed angle must be a double value ");
			return;}
		float v_translation = (float) Check.doubleValue(translation.getText().trim()); 
		
		boolean v_addingTubes =  addingTubes.isSelected(); 
		

		if (!Check.isDouble(lengthPV.getText().trim())) {
			MessageDialog.print(this,"length of PV must be a double value ");
			return;
		} 
		float v_lengthPV = (float) Check.doubleValue(lengthPV.getText().trim());    
		if  (Check.doubleValue(lengthPV.getText().trim()) <0 ||
			Check.doubleValue(lengthPV.getText().trim()) >20) {
			MessageDialog.print(this,"Have you ever seen a PV with this length?");	
			return;}
		if (!Check.isDouble(widthPV.getText().trim())) {
			MessageDialog.print(this,"width of PV must be a double value ");
			return;}
		float v_widthPV = (float) Check.doubleValue(widthPV.getText().trim());  
		if  (Check.doubleValue(widthPV.getText().trim()) <0 ||
				Check.doubleValue(widthPV.getText().trim()) >20) {
			MessageDialog.print(this,"Have you ever seen a PV with this width?");		
			return;}
		if (!Check.isDouble(celldimX.getText().trim())) {
			MessageDialog.print(this,"cell length of PV must be a double value ");
			return;}
		float v_cellDimX = (float) Check.doubleValue(celldimX.getText().trim());
		if  (Check.doubleValue(celldimX.getText().trim()) <0 ||
				Check.doubleValue(celldimX.getText().trim()) >20) {
			MessageDialog.print(this,"Cell length too high or too low");
			return;}
		if (!Check.isDouble(celldimY.getText().trim())) {
			MessageDialog.print(this,"cell y dimension must be a double value ");
			return;}
		float v_cellDimY = (float) Check.doubleValue(celldimY.getText().trim());  
		if  (Check.doubleValue(celldimY.getText().trim()) <0 ||
			Check.doubleValue(celldimY.getText().trim()) >20) {
			MessageDialog.print(this,"Have you ever seen a cell with this width?");
			return;}
		if (!Check.isInt(cellNbrX.getValue().toString())) {
			MessageDialog.print(this,"cellNbrX must be an integer value ");
			return;}
		int v_cellNbrX = Integer.valueOf(cellNbrX.getValue().toString());
		if (!Check.isInt(cellNbrY.getValue().toString())) {
			MessageDialog.print(this,"cellNbrY must be an integer value ");
			return;}
		int v_cellNbrY = Integer.valueOf(cellNbrY.getValue().toString());
		
		if (!Check.isDouble(angleRangePanels.getText().trim())) {
			MessageDialog.print(this,"Angle range of PV must be a double value ");
			return;}
		float angleRange = (float) Check.doubleValue(angleRangePanels.getText().trim());   

		// we crae the box which represent the total land structure 
		BoundingBox3d bbox = new BoundingBox3d();
		Point3d inf = new Point3d(0,0,0);
		
		// The footprint corner is in centimeters. With the defaults it is (2520, 2220, 0): 100 *
		// (6.4 * 3 + 6) on x and 100 * (19.2 + 3) on y.
		Point3d sup = new Point3d(
				100 * ((v_rowSpacing * (v_nbrRow-1) + 2f* v_wireSpacingX)),  
    			100 *  ((v_beamNbr-1) * v_rowLength + 2f* v_wireSpacingY),
    			0);
	
		bbox = new BoundingBox3d(inf,sup);
		
		// The soil counts come straight from the spinners without a check.
		int v_xSoilNbr = (int) nbrXSoil.getValue();
		int v_ySoilNbr= (int)  nbrYSoil.getValue(); 
		if (!Check.isDouble(xSoilSize.getText().trim())) {
			MessageDialog.print(this,"X soil size must be a double value ");
			return;}
		float v_xSoilSize= (float) Check.doubleValue(xSoilSize.getText().trim());
		if (!Check.isDouble(ySoilSize.getText().trim())) {
			MessageDialog.print(this,"Y soil size must be a double value ");
			return;}
		float v_ySoilSize= (float) Check.doubleValue(ySoilSize.getText().trim());
		if (!Check.isDouble(xSoilPosition.getText().trim())) {
			MessageDialog.print(this,"X soil size must be a double value ");
			return;}
		float v_xSoilPosition= (float) Check.doubleValue(xSoilPosition.getText().trim());
		if (!Check.isDouble(ySoilPosition.getText().trim())) {
			MessageDialog.print(this,"Y soil size must be a double value ");
			return;}
		float v_ySoilPosition= (float) Check.doubleValue(ySoilPosition.getText().trim());
		
		// This is the first change to shared state; every return above leaves the previous scene,
		// lists and model untouched.
		soil = new Soil(v_xSoilSize,v_ySoilSize,v_xSoilNbr, v_ySoilNbr, bbox, v_xSoilPosition, v_ySoilPosition);
		
		// Emptied in place rather than replaced, because the caller holds the same list object.
		int size = objectAddInTheScene.size();
		for (int i = size-1 ; i >= 0 ; i--) objectAddInTheScene.remove(i);

		// The Marrou scene is added only when its checkbox is ticked, and before the sensors.
		if (addMarrou.isSelected()) createMarrouScene();
		
		// Adds one sensor tree per table row; a bad cell stops at that row with a message, keeps
		// the earlier rows and lets the build go on.
		createSensor();
		
		// The soil is added last and only when ticked, at the position fields converted to
		// centimeters.
		if (addSoil.isSelected()) addSoilInObjectAddInTheScene(bbox, v_xSoilPosition, v_ySoilPosition);

		//we create the structure 
		staticScene.setStructure(v_heightStructure, v_rowSpacing, v_rowLength,v_wireSpacingX, v_wireSpacingY,
				v_heightPVAxis, v_sizeStuctureUnitX, v_sizeStuctureUnitY, v_nbrRow, v_beamNbr);		
		
		// we initialize the panenl info
		ArchiTree scene = new ArchiTree(new ArchiNode(ArchiType.SCENE));
		// Runs after setStructure and before the merge, which reads the Panels it stores in
		// pvList.
		createPV(v_axisPositionZ, v_lengthPV, v_widthPV, v_cellDimX, v_cellDimY, v_cellNbrX, v_cellNbrY, v_nbrRow,
				v_pvNumberPerRow, v_translation, v_addingTubes, v_wireSpacingX, v_wireSpacingY, v_heightPVAxis, v_rowLength, 
				v_rowSpacing, v_beamNbr, angleRange);		

		//we fusionate the structure and the panels
		ArchiTree structure = staticScene.getStructure().getArchiTree();
		
		// Merge rule used for every tree here and in updateScene: a root with scale 0 contributes
		// its linked components one by one, and any other root is attached whole. Each added node
		// is tagged with "FileName" set to the tree's name.
		try {
			if (structure.getRoot().getScale()==0) {
				List<ArchiNode> components = structure.getRoot().getLinkedComponents();
				for (ArchiNode c : components) {
					c.set("FileName", structure.getName());
					scene.getRoot().addComponent(c,false);
				}
			} else {
				structure.getRoot().set("FileName", structure.getName());
				scene.getRoot().addComponent(structure.getRoot(),false);

			}
		} catch (Exception e  ) { e.printStackTrace();}


		// Trees with no nodes are skipped. Each tree has its own try, so a failing tree is left
		// out silently while the rest are still merged.
		for (int i = 0 ; i < objectAddInTheScene.size(); i++) {
			ArchiTree tree = objectAddInTheScene.get(i);
			if (!(tree.getNodes().size() <= 0)) {
				try {
					if (tree.getRoot().getScale()==0) {
						List<ArchiNode> components = tree.getRoot().getLinkedComponents();
						for (ArchiNode c : components) {
							c.set("FileName", tree.getName());
							scene.getRoot().addComponent(c,false);
						}
					} else {
						tree.getRoot().set("FileName", tree.getName());
						scene.getRoot().addComponent(tree.getRoot(),false);
					}
				} catch (Exception e) {} 
			}
		}

	
		// Each row's dynamic geometry is placed at its stored position, already in centimeters.
		// One try wraps the whole loop, so an exception leaves out the remaining rows.
		try {
			if (pvList != null ) {
				for (int i = 0 ;i < pvList.size(); i++) {
					Point3f position = pvList.get(i).getPosition();
					ArchiTree t = pvList.get(i).getGwaDynamicRow().getArchiTree().
							setPositionAndRotation(position.x, position.y, position.z, 0., 0., 0., true);

						if (t.getRoot().getScale()==0) {
							List<ArchiNode> components = t.getRoot().getLinkedComponents();
							for (ArchiNode c : components) {
								c.set("FileName", t.getName());
								scene.getRoot().addComponent(c,false);
							}
						} else {
							t.getRoot().set("FileName", t.getName());
							scene.getRoot().addComponent(t.getRoot(),false);
						}
					
				}
			}
		} catch (Exception e ) { e.printStackTrace(); }

		//visualisation  
		archiModel.clearModel(this);
		// initializeArchitecture runs after the clearModel call above, so the model holds only the
		// new scene; a failure is printed.
		try {
			archiModel.initializeArchitecture(scene);
		} catch (Exception e) { e.printStackTrace(); } 
		
		MainFrame.getInstance().getFrontEnd().getPanel3D();
	}

	
	/**
	 * Places the soil tree at the given position in meters, scaled by 100 to centimeters, at z 0
	 * with no rotation, and appends it to the extra-object list.
	 */
	private void addSoilInObjectAddInTheScene(BoundingBox3d bbox, float v_xSoilPosition, float v_ySoilPosition) {	
		ArchiTree copy = soil.getGwa().getArchiTree();
		
		Point3d positionSoil = bbox.max;
		copy.setPositionAndRotation(v_xSoilPosition * 100, v_ySoilPosition * 100,
				0, 0, 0, 0, 
				false);
		
		objectAddInTheScene.add(copy);	
	}
	
	
	/**
	 * Replaces the contents of pvList with one Panel per row. Each Panel is numbered from 1 and
	 * named "panel" plus that number. Its single module is copied pvNbrPerRow times, its dynamic
	 * row is set to the row just built and its angle is set to 0.
	 */
	private void createPV(float axisPositionZ, float length, float width, float celldimX, float celldimY, int cellNbrX, int cellNbrY, 
			int rowNbr, int pvNbrPerRow, float v_translation, boolean v_addingTubes, float v_wireSpacingX, float v_wireSpacingY,
			float v_heightPVAxis, float v_rowLength, float v_rowSpacing, float v_beamNbr, float angleRange) { 
		
		pvList.clear();		
		for (int i = 0 ; i < rowNbr ; i++) {
			
			// Row i sits one border wire plus i row spacings along x, halfway along the beams in
			// y, and at the panel axis height in z. With the defaults, row 0 is at (3, 11.1,
			// 5.05852) m and row 3 is at x = 22.2 m.
			Point3f position = new Point3f( v_wireSpacingX + i*v_rowSpacing,
					v_wireSpacingY + v_rowLength * (v_beamNbr-1) * 0.5f,
					v_heightPVAxis); 
			position.scale(100f); // the meshes are in cm
			
			Panel PV = new Panel(length, width, cellNbrX, cellNbrY, celldimX,
					celldimY, axisPositionZ, i+1,  
					"panel"+(i+1),	
					v_addingTubes,
					position,
					angleRange,
					v_rowSpacing);	
			
			// Builds the row from the module geometry using the per-row count and the translation
			// from the form.
			PV.createRowFromSinglePanel(pvNbrPerRow, PV.getGwaPVUnit(), v_translation);
			pvList.add(PV); 
			// The dynamic row is what checkAndCreateScene and updateScene draw, so it must be set
			// for every row before any merge.
			pvList.get(i).setGwaDynamicRow(pvList.get(i).getGwaRow());
			// Each new build starts level, so the +/- steps count from 0.
			pvList.get(i).setRotatingAngle(0);
		}
	}
	
	/**
	 * Turns each table row into a sensor numbered by its row index. The values are given in meters
	 * and placed in centimeters, so the row "1", "2", "0.5" lands at (100, 200, 50). The first
	 * unparsable cell shows a message and stops, keeping the sensors already added.
	 */
	private void createSensor() {
		for(int i = 0 ;  i < table.getRowCount(); i++) {
			if (!Check.isDouble(table.getValueAt(i,0).toString())) {
				MessageDialog.print(this,"x must be an double value");
				return;}
			Float x = (float) Check.doubleValue(table.getValueAt(i,0).toString());

			if (!Check.isDouble(table.getValueAt(i,1).toString())) {
				MessageDialog.print(this,"y must be an double value");
				return;}
			Float y = (float) Check.doubleValue(table.getValueAt(i,1).toString());

			if (!Check.isDouble(table.getValueAt(i,2).toString())) {
				MessageDialog.print(this,"z must be an double value");
				return;}
			Float z = (float) Check.doubleValue(table.getValueAt(i,2).toString());

			if (!Check.isDouble(table.getValueAt(i,3).toString())) {
				MessageDialog.print(this,"length must be an double value");
				return;}
			Float length = (float) Check.doubleValue(table.getValueAt(i,3).toString());

			if (!Check.isDouble(table.getValueAt(i,4).toString())) {
				MessageDialog.print(this, "width must be an double value");
				return;}
			Float width = (float) Check.doubleValue(table.getValueAt(i,4).toString());
			
			ObjectSensor sensor = new ObjectSensor(length,width, new Point3f(x,y,z), i);

			Point3f position = sensor.getPosition();
			position.scale(100f); // the meshes are in cm
			ArchiTree copy = sensor.getGwa().getArchiTree().
					setPositionAndRotation(position.x, position.y, position.z, 0., 0., 0., true);
			
			objectAddInTheScene.add(copy);	
		}
	}
	
	/**
	 * Flattens a tree into a GeometryWithAttribute by copying each node whose geometry is a
	 * MeshGeometry with a non-null mesh, keyed by node id and name, along with all of its
	 * attributes. Every other node is dropped.
	 */
	private GeometryWithAttribute archiTreeToGWA(ArchiTree tree) {
		GeometryWithAttribute gwa = new GeometryWithAttribute();

		final ArchiType GWA_TYPE = new ArchiType("GWA", 1);
		ArchiNode node = new ArchiNode(GWA_TYPE);
		for (ArchiNode nd : tree.getNodes()) {
			if ((nd.getGeometry() instanceof MeshGeometry)) {
				if ( nd.getMesh() !=null) {
					SimpleMesh returnMesh = nd.getMesh();
					gwa.addNode(nd.getId(), nd.getName(), returnMesh);

					if ( nd.getAllAttributeValues() != null) {
						for ( NodeAttribute att : nd.getAllAttributeValues()) gwa.setAttribute(nd.getId(), att.getKey(), att.getValue());						
					}
				}
			}
		}  
		return gwa;
	}
	
	/**
	 * Rebuilds and shows the scene from the current Structure, panel rows and extra objects
	 * without reading any form field. It is reached from +/- only when pvList has panels;
	 * exceptions in each merge step are swallowed.
	 */
	private void updateScene() {
		scene = new ArchiTree(new ArchiNode(ArchiType.SCENE));
		ArchiTree structure = staticScene.getStructure().getArchiTree();
		try {
			if (structure.getRoot().getScale()==0) {
				List<ArchiNode> components = structure.getRoot().getLinkedComponents();
				for (ArchiNode c : components) {
					c.set("FileName", structure.getName());
					scene.getRoot().addComponent(c,false);
				}
			} else {
				structure.getRoot().set("FileName", structure.getName());
				scene.getRoot().addComponent(structure.getRoot(),false);
			}
		} catch (Exception e) {}
			
		try { 
			if (pvList != null ) {
				for (int i = 0 ;i < pvList.size(); i++) {
					// Positions come from each Panel, so the rows stay where the last full build
					// put them and only their rotation changes.
					Point3f position = pvList.get(i).getPosition();
					ArchiTree t = pvList.get(i).getGwaDynamicRow().getArchiTree().
							setPositionAndRotation(position.x, position.y, position.z, 0., 0., 0., true);

						if (t.getRoot().getScale()==0) {
							List<ArchiNode> components = t.getRoot().getLinkedComponents();
							for (ArchiNode c : components) {
								c.set("FileName", t.getName());
								scene.getRoot().addComponent(c,false);
							}
						} else {
							t.getRoot().set("FileName", t.getName());
							scene.getRoot().addComponent(t.getRoot(),false);
						}
				}
			}
		} catch (Exception e) {}
		
		for (int i = 0; i < objectAddInTheScene.size(); i ++) {
			ArchiTree tree = objectAddInTheScene.get(i);
			// Null entries are skipped here, while the full build skips trees with no nodes
			// instead.
			if (tree != null) {
				try {
					if (tree.getRoot().getScale()==0) {
						List<ArchiNode> components = tree.getRoot().getLinkedComponents();
						for (ArchiNode c : components) {
							c.set("FileName", tree.getName());
							scene.getRoot().addComponent(c,false);
						}
					} else {
						tree.getRoot().set("FileName", tree.getName());
						scene.getRoot().addComponent(tree.getRoot(),false);
					}
				} catch (Exception e) {}
			}
		}
		// The old scene is cleared before the rebuilt one is loaded, so the view shows only the
		// rotated version.
		archiModel.clearModel(this);
		try {
			archiModel.initializeArchitecture(scene);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Sketch events are received and ignored.
	 */
	@Override	
	public void sketchHappening(SketchEvent e) {
	}
	
	private void testArchi() {
		Collection<ArchiNode> a_nodes = archiModel.archiTree.getNodes();
		Iterator i = a_nodes.iterator();
		while (i.hasNext()) {
			ArchiNode node = (ArchiNode) i.next();
		}
	}
	
	protected boolean archiNodeHasA3DMesh(ArchiNode n) {
		return n.has3DMesh();
	}
		
	/**
	 * Converts the tree, asks for a directory and writes "<tree name>.gwa" inside it. A cancelled
	 * chooser returns without writing, and writer errors reach the caller through the throws
	 * clause.
	 */
	public void save(ArchiTree at) throws Exception {
        GeometryWithAttribute gwa = archiTreeToGWA(at);
        String dir = selectDir();
        // A null directory means nothing was chosen, so nothing is written.
        if (dir == null) return;
        GWAWriter writer = new GWAWriter(new File(dir, at.getName()+".gwa").getPath());
        writer.save(gwa.getArchiTree()); 
    }
}

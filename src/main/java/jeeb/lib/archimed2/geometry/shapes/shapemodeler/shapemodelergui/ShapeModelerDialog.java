/*
 * Shows a modal Swing editor for a shape of revolution described by a table of profile points. It
 * pairs the editable table with a JFreeChart preview, scale and position fields, an azimuth count
 * and a list of saved shapes. Edits go into the shared DataTableRevolutionShape `dataTable`, which
 * actionPerformed and tableChanged then copy into the static undo archive (`dataArchiv` and
 * `indexArchive`) through archiveData. updateTable and updateImages then refresh the fields, the
 * table and the chart. A shape picked with "edit selection" becomes the edit target, so resetData
 * writes later row edits back into that list entry.
 */
package jeeb.lib.archimed2.geometry.shapes.shapemodeler.shapemodelergui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.vecmath.Point3f;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.task.TaskManager;

import org.apache.commons.lang.mutable.MutableInt;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * Dialog for creating shapes of revolution with arbitrary profiles.
 */
public class ShapeModelerDialog extends AmapDialog implements ActionListener, 
    TableModelListener, ListSelectionListener
    {

	/**
	 * These fields are static, so every dialog instance shares them; createUI clears the archive
	 * and builds a fresh `dataTable` each time, and main stores its parent frame here.
	 */
	static JFrame frame;
    // current table of data
    static DataTableRevolutionShape dataTable;
    // last saved table of data
    static DataTableRevolutionShape dataTableTemp = new DataTableRevolutionShape();
    // array of saved tables
    static ArrayList<DataTableRevolutionShape> dataArchiv = new ArrayList<DataTableRevolutionShape>();
    // current index of saved tables
    static int indexArchive = -1;
    /**
     * Views `dataTable` directly, so cell edits reach the model and come back through
     * tableChanged.
     */
    private JTable jTable;
    // combo-box presetting data
    private JComboBox shapeCombo;
    /**
     * Filled by the constructor before createUI runs, because shapeCombo is built from it; the
     * entries are the preset names passed to dataTable.setData.
     */
    private Object[] modelList;
    // 3D/2D graphics panel
    private ChartPanel chartPanel;
    // menu button for number of profiles
    private ButtonGroup menu;
    private JButton menu1profile;
    private JButton menu2profiles;
    private JButton menu4profiles;

    private JButton closeCurves;
    private JButton insert;
    private JButton append;
    private JButton delete;

    // scaling and translation fields
    private JTextField xScale;
    private JTextField yScale;
    private JTextField zScale;
    private JTextField xPos;
    private JTextField yPos;
    private JTextField zPos;
    // number of azimuths menu
    private JComboBox azimuthCombo;


    private JButton addTree;
    private JButton undo;
    private JButton redo;

    private JButton editSelected;
    /**
     * Built during field initialisation with this dialog passed in, before createUI runs;
     * `currentEdited` on it marks the entry being edited, or -1 when none is.
     */
    private ShapeListUI listShapes = new ShapeListUI(this);

    private JButton getMesh;
    private JButton exportOPF;
    private JButton quit;

    /**
     * Create the graphic interface
     */
    private void createUI()
        {
      // Sets the delay on the shared ToolTipManager, so it affects tooltips in every window of the
      // application, not only this dialog.
      ToolTipManager.sharedInstance().setInitialDelay(100);
        
        setTitle("Shape modeler");
        
        // create and add menu
        ColumnPanel shapePanel = new ColumnPanel("Select a shape");
        shapeCombo = new JComboBox(modelList);
        // The index is set before the listener is added, so this first selection fires no action;
        // `dataTable` does not exist yet at this point.
        shapeCombo.setSelectedIndex(0);
        shapeCombo.addActionListener(this);
        shapeCombo.setVisible(true);
        
        shapePanel.add(shapeCombo);
        
        add(shapePanel, BorderLayout.NORTH);
        
        // create and add graphics
        
        dataTable = new DataTableRevolutionShape();
        // The archive is static and may hold entries from an earlier dialog, so it is emptied and
        // the index reset to -1, meaning "no entry yet".
        dataArchiv.clear();
        indexArchive = -1;
        // Registered on the new table, so any later model change is archived and redrawn through
        // tableChanged.
        dataTable.addTableModelListener(this);

        ColumnPanel graph = new ColumnPanel();
        LinePanel lp = new LinePanel();
        JMenuItem icon = new JMenuItem("graph options",
            new ImageIcon("src/jeeb/xplo/gui/images/information_16x16.gif",
                "info"));
        icon.setToolTipText("Right click on the graph for options");
        lp.add(icon);
        lp.addGlue();
        graph.add(lp);

        // -1 is passed as the selected row because the table does not exist yet; updateImages
        // later passes jTable.getSelectedRow(), which is also -1 when no row is selected.
        JFreeChart chart = ChartRevolutionShape.createChart(dataTable, -1);
        chartPanel = new ChartPanel(chart);
        chartPanel.setPreferredSize(new Dimension(300, 400));
        graph.add(chartPanel);
        graph.newLine();
        graph.newLine();
        graph.newLine();
        graph.add(new JSeparator());

        add(graph, BorderLayout.CENTER);
        
        // create and add table  
        ColumnPanel edit = new ColumnPanel();
        
        lp = new LinePanel();
        lp.add(new JLabel("Select editable columns"));
        lp.addGlue();
        
        //  menu
        menu = new ButtonGroup();
        menu1profile = new JButton("1 profile");
        menu1profile.setToolTipText("for generating a revolution shape");
        menu1profile.addActionListener(this);
        // A ButtonGroup makes no difference to plain JButtons; each button still fires its own
        // action, handled in actionPerformed.
        menu.add(menu1profile);
        lp.add(menu1profile);
        menu2profiles = new JButton("2 profiles");
        menu2profiles.setToolTipText("for editing X and Y independently");
        menu2profiles.addActionListener(this);
        menu.add(menu2profiles);
        lp.add(menu2profiles);
        menu4profiles = new JButton("4 profiles");
        menu4profiles.setToolTipText("for editing X+, X-, Y+ and Y- independently");
        menu4profiles.addActionListener(this);
        menu.add(menu4profiles);
        lp.add(menu4profiles);
        
        lp.addGlue();
        edit.add(lp); 
        
        jTable = new JTable(dataTable);
        // Must run after jTable is created, since cellRenderer reads and replaces the table's
        // default renderers.
        cellRenderer();
        jTable
            .setSelectionMode(ListSelectionModel.SINGLE_SELECTION); 
        // Needs at least one row in the new table, or JTable throws; the row listener is added
        // only afterwards, so this first selection triggers no redraw.
        jTable.setRowSelectionInterval(0, 0);
        ListSelectionModel listSelectionModel = jTable.getSelectionModel();
        listSelectionModel.addListSelectionListener(new ControleurTableResultat());

        // add table
        JScrollPane scroll = new JScrollPane(jTable);
        scroll.setPreferredSize(new Dimension(350, 200));
        edit.add(scroll); 
        
        // insert/append/delete buttons
        lp = new LinePanel();
        
        insert = new JButton("insert");
        insert.setToolTipText("Insert a new row above the selected row");
        insert.addActionListener(this);
        
        lp.addGlue();
        lp.add(insert);
        lp.addGlue();
        
        delete = new JButton("delete");
        delete.setToolTipText("Delete the selected row");
        delete.addActionListener(this);
        
        lp.add(delete);
        lp.addGlue();
        
        append = new JButton("append");
        append.setToolTipText("Add a new row at the table bottom");
        append.addActionListener(this);
        
        lp.add(append);
        lp.addGlue();
        
        closeCurves = new JButton("close curves");
        closeCurves.setToolTipText("Connect top and bottom points");
        closeCurves.addActionListener(this);
        
        lp.add(closeCurves);
        lp.addGlue();
        
        edit.add(lp);
       
        // scale icon
   
        lp = new LinePanel();
        JMenuItem ic = new JMenuItem(new ImageIcon("src/jeeb/xplo/gui/images/metre.png"));
        lp.add(ic);
        
        edit.add(lp);
     
        // scale fields
        lp = new LinePanel();
              
        lp.add(new JLabel("X scaling"));
        // No formatter is given, so the text is taken as typed and parsed later by parseField when
        // Enter fires the action.
        xScale = new JFormattedTextField();
        xScale.addActionListener(this);
        xScale.setText(String.valueOf(dataTable.getScale().x));
        lp.add(xScale);
        lp.add(new JLabel("Y scaling"));
        yScale = new JFormattedTextField();
        yScale.addActionListener(this);
        yScale.setText(String.valueOf(dataTable.getScale().y));
        lp.add(yScale);
        lp.add(new JLabel("Z scaling"));
        zScale = new JFormattedTextField();
        zScale.addActionListener(this);
        zScale.setText(String.valueOf(dataTable.getScale().z));
        lp.add(zScale);
        
        lp.setMinimumSize(new Dimension(600, 20));
        lp.setMaximumSize(new Dimension(600, 20));
        lp.setPreferredSize(new Dimension(350, 20));
             
        edit.add(lp);  

        // position fields
        lp = new LinePanel();
        
        lp.add(new JLabel("X position"));
        // The position fields start at "0" without reading the table; updateTable rewrites them
        // with the table's real position.
        xPos = new JTextField("0");
        xPos.addActionListener(this);
        lp.add(xPos);
        lp.add(new JLabel("Y position"));
        yPos = new JTextField("0");
        yPos.addActionListener(this);        
        lp.add(yPos);
        lp.add(new JLabel("Z position"));
        zPos = new JTextField("0");
        zPos.addActionListener(this);        
        lp.add(zPos);
            
        lp.setMinimumSize(new Dimension(600, 20));
        lp.setMaximumSize(new Dimension(600, 20));
        lp.setPreferredSize(new Dimension(350, 20));
        edit.add(lp);  


        // add a vertical glue
        Component filler = Box
            .createVerticalGlue();
        edit.add(filler);
      
        // menu for number of azimuth angles
        lp = new LinePanel();
        
        lp.add(new JLabel("Number of azimuths   "));
        Object[] azimuthList = { "4", "8", "12", "16" };
        azimuthCombo                = new JComboBox(azimuthList);
        // The listener is added first on purpose: selecting "12" changes the selection from "4",
        // so it fires actionPerformed, which stores 12 azimuths in `dataTable` and redraws.
        azimuthCombo.addActionListener(this);
        azimuthCombo.setSelectedItem("12");
        azimuthCombo.setPreferredSize(new Dimension(60,20));
        azimuthCombo.setMaximumSize(new Dimension(60,20));
        lp.add(azimuthCombo);  
        lp.addGlue();

        edit.add(lp);
        
        // spacer
        
        lp = new LinePanel();
        lp.add(new JLabel("   "));
        edit.add(lp);
        
        lp = new LinePanel();

        // button for adding a shape profile to the tree
        addTree       = new JButton("add to tree");
        addTree.addActionListener(this);
        lp.add(addTree);
        
        // button for editing the selected shape from the tree
        editSelected       = new JButton("edit selection");
        // Stays disabled until valueChanged sees a selected entry in the shape list.
        editSelected.setEnabled(false);
        editSelected.addActionListener(this);        
        lp.add(editSelected);
        
        // undo button
        undo       = new JButton("undo");
        // Undo and redo start disabled; archiveData re-enables undo, so the initial state is
        // disabled again once it is archived.
        undo.setEnabled(false);
        undo.addActionListener(this);
        lp.add(undo);
        
        redo       = new JButton("redo");
        redo.setEnabled(false);
        redo.addActionListener(this);
        lp.add(redo);

        edit.add(lp);

//      add a vertical glue
        filler = Box
            .createVerticalGlue();
        edit.add(filler);
        
        add(edit, BorderLayout.EAST);
        
        // create and add list of shapes
        
        JPanel controlPanel = new ColumnPanel();
        ColumnPanel shapeList = new ColumnPanel();
        
        shapeList.add(listShapes);
        controlPanel.add(shapeList);
        
        controlPanel.add(new JSeparator());
        controlPanel.add(new JSeparator());
        
        lp = new LinePanel();
        
        quit                  = new JButton("Quit");
        quit.setEnabled(true);
        quit.addActionListener(this);
        lp.add(quit);
        
        lp.addGlue();
        getMesh                = new JButton("Get mesh");
        getMesh.setToolTipText("Create a 3D mesh");
        getMesh.setEnabled(true);
        getMesh.addActionListener(this);
        lp.add(getMesh);
        
        lp.addGlue();
        
        exportOPF                = new JButton(new ImageIcon("src/jeeb/xplo/gui/images/arbre_36.png"));
        exportOPF.addActionListener(this);
        // Enabled only once the shape list holds at least one entry (see addTree and
        // valueChanged).
        exportOPF.setEnabled(false);
        lp.add(exportOPF);

        lp.addGlue();
      
        
        controlPanel.add(lp);
                
        controlPanel.add(new JSeparator());
        controlPanel.add(new JSeparator());
     
        add(controlPanel, BorderLayout.SOUTH);
          
        // Stores the starting table as archive entry 0; this must come after the undo and redo
        // buttons exist, since archiveData toggles them.
        archiveData();

        // Entry 0 has nothing before it, so undo is switched off again.
        undo.setEnabled(false);
        
        }

    public ShapeModelerDialog(JFrame f)
        {
        super(f);
        // model list for profile presets
        ArrayList<String> shapeList = new ArrayList<String>();
        shapeList.add("Sphere/ellipsoid");
        shapeList.add("Cone upward");
        shapeList.add("Cone downward");
        shapeList.add("Cylinder");
        modelList = shapeList.toArray();

        // createUI creates `dataTable`, so the editable flags can only be set after it returns.
        createUI();
        // only columns 2 and 3 are editable (0-indexed)
        dataTable.editableColumns[0] = false;
        dataTable.editableColumns[1] = false;
        dataTable.editableColumns[2] = true;
        dataTable.editableColumns[3] = true;
        // Leaving column 4 non-editable makes updateTable copy column 3 into columns 0, 1 and 4
        // for every row.
        dataTable.editableColumns[4] = false;

        
        setModal(true);
        pack();
        // Because the dialog is modal, this call blocks until the dialog is hidden; the
        // constructor returns only then.
        this.setVisible(true);
       
        }

    // check actions on buttons, menu entries, etc.
    public void actionPerformed(ActionEvent evt)
        {
        // Each branch compares the event source with one control; the presets branch loads the
        // named shape, drops the edit target and archives the new state.
        if (evt.getSource().equals(shapeCombo)) {
            dataTable.setData(shapeCombo.getSelectedItem().toString());
            editSelected.setForeground(Color.black);
            listShapes.currentEdited = -1;
            archiveData();
            updateTable();
        } else if (evt.getSource().equals(insert)) {
            // getSelectedRow returns -1 when no row is selected.
            int sel = jTable.getSelectedRow();
            // The new row sits above the old selection, so reselecting the same index selects it.
            // If row 2 is selected, the new row becomes row 2 and the old one moves to 3. With no
            // row selected nothing is inserted.
            if (sel >= 0) {
                dataTable.insertRow(sel);
                jTable.setRowSelectionInterval(sel, sel);
            }
            // resetData runs whether or not a row was inserted, so the list entry being edited and
            // the views are always refreshed.
            resetData();
        } else if (evt.getSource().equals(append)) {
            dataTable.addRow();
            resetData();
        } else if (evt.getSource().equals(delete)) {
            dataTable.deleteRow(jTable.getSelectedRow());
            resetData();
        } else if (evt.getSource().equals(closeCurves)) {
            // 0 and 1 are the two buttons in closeOptions; closing the option dialog returns -1,
            // so neither method runs, but resetData still refreshes.
            int option = closeOptions();
            if (option == 0)
                dataTable.closeTopBottom();
            else if (option == 1)
                dataTable.closeProfile();
            resetData();
        } else if (evt.getSource().equals(xScale)) {
            Point3f scale = dataTable.getScale();
            // Text that is not a number is reported, and the scale is then left as it was. The
            // value is set on the point that getScale returns; no setter is called.
            scale.setX(parseField(xScale, scale.x));
            archiveData();
            updateImages();
        } else if (evt.getSource().equals(yScale)) {
            Point3f scale = dataTable.getScale();
            scale.setY(parseField(yScale, scale.y));
            archiveData();
            updateImages();
        } else if (evt.getSource().equals(zScale)) {
            Point3f scale = dataTable.getScale();
            scale.setZ(parseField(zScale, scale.z));
            archiveData();
            updateImages();
        } else if (evt.getSource().equals(xPos)) {
            // Same rule as the scale fields: the point returned by getPosition is changed in place
            // and the new state archived.
            Point3f pos = dataTable.getPosition();
            pos.setX(parseField(xPos, pos.x));
            archiveData();
            updateImages();
        } else if (evt.getSource().equals(yPos)) {
            Point3f pos = dataTable.getPosition();
            pos.setY(parseField(yPos, pos.y));
            archiveData();
            updateImages();
        } else if (evt.getSource().equals(zPos)) {
            Point3f pos = dataTable.getPosition();
            pos.setZ(parseField(zPos, pos.z));
            archiveData();
            updateImages();
        } else if (evt.getSource().equals(azimuthCombo)) {
            int na = Integer.valueOf(((String)azimuthCombo.getSelectedItem())).intValue();
            // The MutableInt from the table is changed and handed back. This branch does not
            // archive, so a change of azimuth count is not an undo step, and only the images are
            // redrawn.
            MutableInt naz = dataTable.getNbAzimuths();
            naz.setValue(na);
            dataTable.setNbAzimuths(naz);
            updateImages();
        } else if (evt.getSource().equals(menu1profile)) {
            // The table is archived and its renderer rebuilt only when the profile count really
            // changes; pressing the current mode's button just refreshes the views.
            if (dataTable.getNbProfiles() != 1) {
                dataTable.setNbProfiles(1);
                archiveData();
                cellRenderer();
            }
            updateTable();
        } else if (evt.getSource().equals(menu2profiles)) {
            if (dataTable.getNbProfiles() != 2) {
                dataTable.setNbProfiles(2);
                archiveData();
                cellRenderer();
            }
            updateTable();
        } else if (evt.getSource().equals(menu4profiles)) {
            if (dataTable.getNbProfiles() != 4) {
                dataTable.setNbProfiles(4);
                archiveData();
                cellRenderer();
            }
            updateTable();
        } else if (evt.getSource().equals(addTree)) {

            String name = dataTable.getName();
            DefaultListModel lst = listShapes.getListModel();
            boolean sameName;

            // The scan restarts after each new name, because the replacement may clash with an
            // entry already checked. Example: the list holds "A" and "B"; the name "A" is
            // rejected, the user types "B", the loop restarts, and "B" is rejected too.
            do {
                sameName = false;
                for (int s = 0; s < lst.size(); s++) {
                    if (name.compareTo(lst.get(s).toString()) == 0) {
                        // name already exists
                        sameName = true;
                        name = JOptionPane.showInputDialog(this, 
                            "\'" + name + "\' already exists; enter a new name", name);
                        // input dialog cancelled
                        if (name == null)
                            return;
                        break;
                    }
                }
            } while (sameName);
            dataTable.setName(name);
            // The list receives a new DataTableRevolutionShape built from `dataTable`, and the
            // edit target is cleared, so later edits are not written into this entry.
            listShapes.addToTree(new DataTableRevolutionShape(dataTable));
            editSelected.setForeground(Color.black);
            listShapes.currentEdited = -1;
            exportOPF.setEnabled(!listShapes.isEmpty());
        } else if (evt.getSource().equals(undo)) {
            // Example: with three entries and index 2, undo restores entry 1, then entry 0; at 0
            // undo is disabled, and the clamp keeps the index from going below 0.
            if (indexArchive == 0)
                undo.setEnabled(false);
            indexArchive --;
            indexArchive = Math.max(0, indexArchive);
            dataTable.newData(dataArchiv.get(indexArchive));
            // Re-applies the restored table's own profile count through its setter after newData.
            dataTable.setNbProfiles(dataTable.getNbProfiles());
            updateTable();
            if (indexArchive == 0)
                undo.setEnabled(false);
            redo.setEnabled(true);
            System.out.println("index "+indexArchive+" / "+dataArchiv.size());
        } else if (evt.getSource().equals(redo)) {
            indexArchive ++;
            // Clamped so the index never passes the last archived entry; redo is disabled once
            // that entry is reached.
            indexArchive = Math.min(dataArchiv.size()-1, indexArchive);
            dataTable.newData(dataArchiv.get(indexArchive));
            dataTable.setNbProfiles(dataTable.getNbProfiles());
            updateTable();
            undo.setEnabled(true);
            if (indexArchive == dataArchiv.size()-1)
                redo.setEnabled(false);
            else
                redo.setEnabled(true);
            System.out.println("index "+indexArchive+" / "+dataArchiv.size());            
        } else if (evt.getSource().equals(editSelected)) {

            int sel = listShapes.getSelectedIndex();
            // Pressing with nothing selected, or on the entry already being edited, ends editing;
            // any other selection makes that entry the edit target.
            if ((sel == -1) || (sel == listShapes.currentEdited)) { 
                editSelected.setForeground(Color.black);
                listShapes.currentEdited = -1;
                archiveData();
                dataTable.newData(dataTable);
            } else {
                editSelected.setForeground(Color.red);
                listShapes.currentEdited = sel;
                // The state is archived both before and after loading the entry, so one undo goes
                // back from the loaded shape to the previous table.
                archiveData();
                dataTable.setData(listShapes.getSelectedItem());
                dataTable.setNbProfiles(dataTable.getNbProfiles());
                archiveData();
            }
            updateTable();
        } else if (evt.getSource().equals(getMesh)) {
            
        	// not yet implemented
            
        } else if (evt.getSource().equals(exportOPF)) {
            // Enabled only while the list holds shapes, so this runs only for a non-empty list.
            listShapes.exportOPF();
        } else if (evt.getSource().equals(quit)) {
            setValidDialog(true);
        } 
        }

    // add current view to data-selected versions array for undo/redo
    private void archiveData()
        {
        // New states drop any entries after the current index. Example: with five entries at index
        // 2, entries 4 and 3 are removed, the new one is added as entry 3, and the index becomes
        // 3.
        if (indexArchive >= 0)
            for (int i = dataArchiv.size() - 1; i > indexArchive; i--)
                dataArchiv.remove(i);
        dataArchiv.add(new DataTableRevolutionShape(dataTable));
        // `dataTableTemp` is kept in step with the newest archived state.
        dataTableTemp.newData(dataTable);
        indexArchive ++;
        System.out.println("index "+indexArchive+" / "+dataArchiv.size());
        undo.setEnabled(true);
        undo.updateUI();
        // Any new state ends the redo chain, since the entries after it were just removed.
        redo.setEnabled(false);
        }

    // update currently edited shape in list with current data
    public void resetData()
        {
        // Edits are copied back to the list entry being edited, marked by currentEdited not being
        // -1, whichever entry is selected now.
        int edited = listShapes.currentEdited;
        if (edited != -1)
            ((DataTableRevolutionShape)listShapes.getListModel().get(edited)).setData(dataTable);
        updateTable();
        }

    // specific column formats for data table
    private void cellRenderer()
        {
        TableCellRenderer renderer, colorRenderer;
        DataTableRenderer.ColorProvider provider;

        // The renderer for Float cells is wrapped in a DataTableRenderer with a new ColorProvider
        // and installed for whatever class column 0 reports.
        renderer = jTable.getDefaultRenderer(Float.class);
        provider = new DataTableRenderer.ColorProvider();
        colorRenderer = new DataTableRenderer(renderer, provider);
        jTable.setDefaultRenderer(dataTable.getColumnClass(0), colorRenderer);
        }

    // function called when data table changes
    public void tableChanged(TableModelEvent e)
        {
        // Every change event from the model, such as a cell edit, becomes one undo step before the
        // views are refreshed.
        archiveData();
        updateTable();
        }

    // update table with current data
    private void updateTable()
        {
        Object[][] data = dataTable.getTable();
        // Filling the derived columns depends on which columns are editable. With column 4 locked,
        // a row [a,b,c,d,e] becomes [d,d,c,d,d]. With column 4 editable but column 0 locked, it
        // becomes [d,e,c,d,e].
        for (int r = 0; r < data.length; r++) {
            if (!dataTable.editableColumns[4]) {
                data[r][0] = data[r][3];
                data[r][1] = data[r][3];
                data[r][4] = data[r][3];
            } else if (!dataTable.editableColumns[0]) {
                data[r][0] = data[r][3];
                data[r][1] = data[r][4];
            }
        }
        xScale.setText(String.valueOf(dataTable.getScale().x));
        yScale.setText(String.valueOf(dataTable.getScale().y));
        zScale.setText(String.valueOf(dataTable.getScale().z));
        xPos.setText(String.valueOf(dataTable.getPosition().x));
        yPos.setText(String.valueOf(dataTable.getPosition().y));
        zPos.setText(String.valueOf(dataTable.getPosition().z));
        // A non-editable JComboBox ignores an item that is not in its list. A value it does list
        // and that differs from the current one fires the azimuth branch of actionPerformed again.
        azimuthCombo.setSelectedItem(String.valueOf(dataTable.getNbAzimuths()));
        jTable.updateUI();
        updateImages();
        }

    // update chart and list icons with current data
    private void updateImages()
        {
        // Passing the selected table row lets the chart mark that row's point; -1 means no row.
        JFreeChart chart = ChartRevolutionShape.createChart(dataTable, 
                jTable.getSelectedRow());
        chartPanel.setChart(chart);
        // Also refreshes the list's icons, so list entries reflect the edits made through
        // resetData.
        listShapes.updateIcon();
        listShapes.repaint();
        }

    // list selection listener
    public void valueChanged(ListSelectionEvent e)
        {

        // Intermediate events while the user is still dragging are skipped; only the final
        // selection decides whether "edit selection" is available.
        if (!e.getValueIsAdjusting()) {
            if (((JList)e.getSource()).getSelectedIndex() >= 0)
                editSelected.setEnabled(true);
            else
                editSelected.setEnabled(false);
        }
        // Unlike the button above, the export button is updated on every event, including
        // intermediate ones.
        exportOPF.setEnabled(!listShapes.isEmpty());
        }
    
    /**
     * Returns the parsed value, or on bad text shows an error, puts `current` back in the field
     * and returns it. Example: "abc" with current 1.0 leaves the field showing "1.0".
     * Float.parseFloat also accepts forms such as "1e2" and surrounding spaces.
     */
    private float parseField(JTextField field, float current)
        {
        try {
            return Float.parseFloat(field.getText());
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, "'" + field.getText() + "' is not a number", "Invalid value", JOptionPane.ERROR_MESSAGE);
            field.setText(String.valueOf(current));
            return current;
        }
        }

    // options for close shape button: join first or last
    int closeOptions()
        {
        String[] texts = { "close top and bottom", "join first and last points"};
        // Because custom option texts are given, the YES_NO_OPTION type does not decide the
        // buttons; the result is the index of the chosen text, or -1 if the dialog is closed.
        return (JOptionPane.showOptionDialog(this, "select an option", "closing options", 
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                new ImageIcon("src/jeeb/xplo/gui/images/information_16x16.gif",
                    "info"), texts, texts[0]));
        }

    /**
     * Watches row selection in the data table, so the chart's marked point follows the selected
     * row.
     */
    public class ControleurTableResultat implements ListSelectionListener
        {

        public void valueChanged(ListSelectionEvent listSelectionEvent)
            {
            // Si on est dans un evenement de mouvement
            if (listSelectionEvent.getValueIsAdjusting())
                return;

            ListSelectionModel lsm = (ListSelectionModel)listSelectionEvent.getSource();

            if (lsm.isSelectionEmpty())
                System.out.println("No rows selected"); 
            else {
                lsm.getMinSelectionIndex();
                }

            // Redraws even when the selection becomes empty, in which case the chart gets -1 as
            // its row.
            updateImages();
            }
        }

	/**
	 * Runs the editor on its own. The constructor blocks while the modal dialog is open, so the
	 * lines after it run only once the dialog closes.
	 */
	public static void main(String[] args)
		{
		frame = new JFrame("MIR");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		ShapeModelerDialog dial = new ShapeModelerDialog(frame);
		dial.setValidDialog(false);
		// retainAll with an empty list removes every task held by the TaskManager.
		TaskManager.getInstance().getTasks().retainAll(new ArrayList<Object>());
		// Releases the hidden parent frame created for the dialog.
		frame.dispose();
		}
	}

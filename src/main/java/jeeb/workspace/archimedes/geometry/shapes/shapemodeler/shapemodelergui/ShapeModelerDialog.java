/*
 * Provides a modal Swing dialog for editing a revolution shape as a table of profile values,
 * previewing it as a chart and collecting finished shapes in a list that can be written to an OPF
 * file. Every control reports to actionPerformed, which changes the shared static
 * DataTableRevolutionShape and then refreshes the table, the text fields and the chart through
 * updateTable and updateImages. Edits are snapshotted into a static archive list with a cursor,
 * which gives undo and redo. While a list item is being edited, resetData writes table changes
 * back into that item. The constructor builds the UI, then shows the dialog and blocks until it is
 * closed.
 */
package jeeb.workspace.archimedes.geometry.shapes.shapemodeler.shapemodelergui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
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
import javax.swing.filechooser.FileFilter;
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
 * Enables to create and modify shapes and to add them on a tree
 */
@SuppressWarnings({ "nls", "boxing" })
public class ShapeModelerDialog extends AmapDialog implements ActionListener, TableModelListener, ListSelectionListener {

	private JTable jTable;
	private JComboBox shapeCombo;
	// Shape names for the selection combo; the constructor fills this before createUI reads it.
	private Object[] modelList;
	private ChartPanel chartPanel;
	private ButtonGroup menu;
	private JButton menu1profile, menu2profiles, menu4profiles, closeCurves, insert, append, delete;
	private JTextField xScale, yScale, zScale, xPos, yPos, zPos;
	private JComboBox azimuthCombo;
	private JButton addTree, undo, redo, editSelected;
	// Built in the field initializer, so the list exists before createUI lays it out. Its
	// currentEdited index is -1 when no list item is bound to the table.
	private ShapeListUI listShapes = new ShapeListUI(this);
	private JButton saveOPF;
	// Base name of the OPF file; changed by the name field and by a successful save.
	String treeName = "newTree";
	// Set only by main, when the dialog runs as a standalone application.
	static JFrame frame = null;

	private JButton quit;
	private JTextField treeNameTField;
	private JFileChooser fc;

	// Static, so every dialog instance shares one table and one undo history; createUI replaces
	// the table each time a dialog is built.
	static DataTableRevolutionShape dataTable;
	// copy of the last archived data
	static DataTableRevolutionShape dataTableTemp = new DataTableRevolutionShape();
	// memory of the workflow
	static ArrayList<DataTableRevolutionShape> dataArchiv = new ArrayList<DataTableRevolutionShape>();
	// position within the data workflow
	static int indexArchive = -1;

	/**
	 * Creates the user interface Panel showing the GUI
	 */
	private void createUI() {
		ToolTipManager.sharedInstance().setInitialDelay(100);
		setTitle("Shape modeler");

		// shape type selection

		ColumnPanel shapePanel = new ColumnPanel("Select a shape");

		// The first item is selected before the listener is attached, so this selection does not
		// run actionPerformed while dataTable is still unset.
		this.shapeCombo = new JComboBox(this.modelList);
		this.shapeCombo.setSelectedIndex(0);
		this.shapeCombo.addActionListener(this);
		this.shapeCombo.setVisible(true);
		shapePanel.add(this.shapeCombo);
		add(shapePanel, BorderLayout.NORTH);

		// Created before the chart and the JTable because both read it. The archive and its cursor
		// are reset so a new dialog starts with an empty history.
		dataTable = new DataTableRevolutionShape();
		dataArchiv.clear();
		indexArchive = -1;
		dataTable.addTableModelListener(this);

		// graph

		ColumnPanel graph = new ColumnPanel();

		LinePanel lp = new LinePanel();

		// icon for graph options
		JMenuItem icon = new JMenuItem("graph options", new ImageIcon("src/jeeb/xplo/gui/images/information_16x16.gif", "info"));
		icon.setToolTipText("Right click on the graph for options");
		lp.add(icon);
		lp.addGlue();
		graph.add(lp);

		// -1 is passed as the selected row because the JTable does not exist yet.
		JFreeChart chart = ChartRevolutionShape.createChart(dataTable, -1);
		this.chartPanel = new ChartPanel(chart);
		this.chartPanel.setPreferredSize(new Dimension(300, 430));
		graph.add(this.chartPanel);
		graph.newLine();
		graph.newLine();
		graph.newLine();
		graph.add(new JSeparator());
		add(graph, BorderLayout.CENTER);

		// table and table related controls

		ColumnPanel edit = new ColumnPanel();

		// table title
		lp = new LinePanel();
		lp.add(new JLabel("Select editable columns"));
		lp.addGlue();

		this.menu = new ButtonGroup();
		this.menu1profile = new JButton("1 profile");
		this.menu1profile.setToolTipText("for generating a revolution shape");
		this.menu1profile.addActionListener(this);
		this.menu.add(this.menu1profile);
		lp.add(this.menu1profile);
		this.menu2profiles = new JButton("2 profiles");
		this.menu2profiles.setToolTipText("for editing X and Y independently");
		this.menu2profiles.addActionListener(this);
		this.menu.add(this.menu2profiles);
		lp.add(this.menu2profiles);
		this.menu4profiles = new JButton("4 profiles");
		this.menu4profiles.setToolTipText("for editing X+, X-, Y+ and Y- independently");
		this.menu4profiles.addActionListener(this);
		this.menu.add(this.menu4profiles);
		lp.add(this.menu4profiles);
		lp.addGlue();
		edit.add(lp);

		// table

		this.jTable = new JTable(dataTable);
		// Must follow the JTable construction, because it reads and replaces the table's default
		// renderers.
		cellRenderer();
		this.jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Assumes the new table has at least one row; JTable throws on a selection interval
		// outside its rows.
		this.jTable.setRowSelectionInterval(0, 0);
		ListSelectionModel listSelectionModel = this.jTable.getSelectionModel();
		listSelectionModel.addListSelectionListener(new ControleurTableResultat());
		JScrollPane scroll = new JScrollPane(this.jTable);
		scroll.setPreferredSize(new Dimension(350, 200));
		edit.add(scroll);

		// table buttons

		lp = new LinePanel();
		this.insert = new JButton("insert");
		this.insert.setToolTipText("Insert a new row above the selected row");
		this.insert.addActionListener(this);
		lp.addGlue();
		lp.add(this.insert);
		lp.addGlue();
		this.delete = new JButton("delete");
		this.delete.setToolTipText("Delete the selected row");
		this.delete.addActionListener(this);
		lp.add(this.delete);
		lp.addGlue();
		this.append = new JButton("append");
		this.append.setToolTipText("Add a new row at the table bottom");
		this.append.addActionListener(this);
		lp.add(this.append);
		lp.addGlue();
		this.closeCurves = new JButton("close shape");
		this.closeCurves.setToolTipText("Close the shape mesh");
		this.closeCurves.addActionListener(this);
		lp.add(this.closeCurves);
		lp.addGlue();
		edit.add(lp);

		// transformation

		lp = new LinePanel();

		// measuring icon
		JMenuItem ic = new JMenuItem(new ImageIcon("src/jeeb/xplo/gui/images/metre.png"));
		lp.add(ic);
		edit.add(lp);

		// scaling

		lp = new LinePanel();
		lp.add(new JLabel("X scaling"));
		this.xScale = new JFormattedTextField();
		this.xScale.addActionListener(this);
		this.xScale.setText(String.valueOf(dataTable.getScale().x));
		lp.add(this.xScale);
		lp.add(new JLabel("Y scaling"));
		this.yScale = new JFormattedTextField();
		this.yScale.addActionListener(this);
		this.yScale.setText(String.valueOf(dataTable.getScale().y));
		lp.add(this.yScale);
		lp.add(new JLabel("Z scaling"));
		this.zScale = new JFormattedTextField();
		this.zScale.addActionListener(this);
		this.zScale.setText(String.valueOf(dataTable.getScale().z));
		lp.add(this.zScale);
		lp.setMinimumSize(new Dimension(600, 20));
		lp.setMaximumSize(new Dimension(600, 20));
		lp.setPreferredSize(new Dimension(350, 20));
		edit.add(lp);

		// translation
		lp = new LinePanel();
		lp.add(new JLabel("X position"));
		this.xPos = new JTextField("0");
		this.xPos.addActionListener(this);
		lp.add(this.xPos);
		lp.add(new JLabel("Y position"));
		this.yPos = new JTextField("0");
		this.yPos.addActionListener(this);
		lp.add(this.yPos);
		lp.add(new JLabel("Z position"));
		this.zPos = new JTextField("0");
		this.zPos.addActionListener(this);
		lp.add(this.zPos);
		lp.setMinimumSize(new Dimension(600, 20));
		lp.setMaximumSize(new Dimension(600, 20));
		lp.setPreferredSize(new Dimension(350, 20));
		edit.add(lp);

		Component filler = Box.createVerticalGlue();
		edit.add(filler);

		// shape modeler specific controls

		// Azimuth number
		lp = new LinePanel();
		lp.add(new JLabel("Number of azimuths   "));
		Object[] azimuthList = { "4", "8", "12", "16" };
		this.azimuthCombo = new JComboBox(azimuthList);
		this.azimuthCombo.addActionListener(this);
		// JComboBox fires an action event on setSelectedItem, and the listener is already
		// attached. So the azimuth branch of actionPerformed runs here during construction; it
		// needs dataTable, the chart panel and the JTable, which all exist by now.
		this.azimuthCombo.setSelectedItem("12");// default value
		this.azimuthCombo.setPreferredSize(new Dimension(60, 20));
		this.azimuthCombo.setMaximumSize(new Dimension(60, 20));
		lp.add(this.azimuthCombo);
		lp.addGlue();
		edit.add(lp);

		lp = new LinePanel();
		lp.add(new JLabel("   "));
		edit.add(lp);

		lp = new LinePanel();

		this.addTree = new JButton("add to tree");
		this.addTree.addActionListener(this);
		lp.add(this.addTree);
		this.editSelected = new JButton("edit selection");
		this.editSelected.setEnabled(false);
		this.editSelected.addActionListener(this);
		lp.add(this.editSelected);
		this.undo = new JButton("undo");
		this.undo.setEnabled(false);
		this.undo.addActionListener(this);
		lp.add(this.undo);
		this.redo = new JButton("redo");
		this.redo.setEnabled(false);
		this.redo.addActionListener(this);
		lp.add(this.redo);
		edit.add(lp);

		filler = Box.createVerticalGlue();
		edit.add(filler);

		add(edit, BorderLayout.EAST);

		// control buttons

		JPanel controlPanel = new ColumnPanel();

		// shape list

		ColumnPanel shapeList = new ColumnPanel();

		shapeList.add(this.listShapes);
		controlPanel.add(shapeList);

		controlPanel.add(new JSeparator());
		controlPanel.add(new JSeparator());

		lp = new LinePanel();

		// tree icon
		JMenuItem iconTree = new JMenuItem(new ImageIcon("src/jeeb/xplo/gui/images/arbre_36.png"));
		lp.add(iconTree);
		lp.addGlue();

		// Name the tree
		lp.add(new JLabel("Tree name:  "));
		this.treeNameTField = new JTextField(this.treeName);
		this.treeNameTField.setSize(150, 20);
		this.treeNameTField.setPreferredSize(new Dimension(150, 20));
		this.treeNameTField.setMaximumSize(new Dimension(150, 20));
		this.treeNameTField.addActionListener(this);
		lp.add(this.treeNameTField);
		lp.addGlue();
		this.saveOPF = new JButton("save opf");
		this.saveOPF.addActionListener(this);
		this.saveOPF.setEnabled(false);
		lp.add(this.saveOPF);
		lp.addGlue();
		lp.addGlue();
		lp.addGlue();
		lp.addGlue();
		lp.addGlue();
		lp.addGlue();
		lp.addGlue();
		lp.addGlue();
		controlPanel.add(lp);

		controlPanel.add(new JSeparator());

		lp = new LinePanel();

		this.quit = new JButton("Quit");
		this.quit.setEnabled(true);
		this.quit.addActionListener(this);
		lp.add(this.quit);

		lp.addGlue();
		controlPanel.add(lp);

		controlPanel.add(new JSeparator());
		controlPanel.add(new JSeparator());

		add(controlPanel, BorderLayout.SOUTH);

		// archive initial data

		archiveData();
		// initialize buttons status
		this.undo.setEnabled(false);
	}

	/**
	 * Creates a new dialog Panel
	 * 
	 * @param f
	 *            JFrame containing the dialog
	 */

	public ShapeModelerDialog(JFrame f) {
		super(f);

		// shapes to choose

		ArrayList<String> shapeList = new ArrayList<String>();
		shapeList.add("Sphere/ellipsoid");
		shapeList.add("Cone upward");
		shapeList.add("Cone downward");
		shapeList.add("Cylinder");
		// Must be set before createUI, which builds the shape combo from it.
		this.modelList = shapeList.toArray();

		createUI();

		// Set after createUI because createUI creates the table. With column 4 not editable,
		// updateTable copies column 3 into columns 0, 1 and 4.
		dataTable.editableColumns[0] = false;
		dataTable.editableColumns[1] = false;
		dataTable.editableColumns[2] = true;
		dataTable.editableColumns[3] = true;
		dataTable.editableColumns[4] = false;

		// setVisible on a modal dialog blocks until the dialog is hidden, so the constructor
		// returns only after the user closes it.
		setModal(true);
		pack();
		setVisible(true);

	}

	/**
	 * Handles the actions of the dialog controls.
	 * 
	 * @param evt
	 *            An event generated by one of the controls
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource().equals(this.shapeCombo)) {
			// Loads the preset named by the combo text. It also ends any binding to a list item,
			// so later edits no longer change that item.
			dataTable.setData((String) this.shapeCombo.getSelectedItem());
			this.editSelected.setForeground(Color.black);
			this.listShapes.currentEdited = -1;
			archiveData();
			updateTable();
		}

		// Table buttons

		else if (evt.getSource().equals(this.insert)) {
			int sel = this.jTable.getSelectedRow();
			// Selects index sel again after the insertion, so the highlight stays at the same row
			// position. With no row selected nothing is inserted.
			if (sel >= 0) {
				dataTable.insertRow(sel);
				this.jTable.setRowSelectionInterval(sel, sel);
			}
			resetData();
		}

		else if (evt.getSource().equals(this.append)) {
			dataTable.addRow();
			resetData();
		}

		else if (evt.getSource().equals(this.delete)) {
			dataTable.deleteRow(this.jTable.getSelectedRow());
			resetData();
		}

		else if (evt.getSource().equals(this.closeCurves)) {
			// closeOptions returns the index of the chosen text, 0 or 1. Closing the option dialog
			// gives -1, which changes nothing, though resetData still runs.
			int option = closeOptions();
			if (option == 0) {
				dataTable.closeTopBottom();
			} else if (option == 1) {
				dataTable.closeProfile();
			}
			resetData();
		}

		// transformation

		else if (evt.getSource().equals(this.xScale)) {
			Point3f scale = dataTable.getScale();
			// Non-numeric text is reported and the previous value is kept. The returned point
			// is changed directly, with no setter.
			scale.setX(parseField(this.xScale, scale.x));
			archiveData();
			updateImages();
		} else if (evt.getSource().equals(this.yScale)) {
			Point3f scale = dataTable.getScale();
			scale.setY(parseField(this.yScale, scale.y));
			archiveData();
			updateImages();
		} else if (evt.getSource().equals(this.zScale)) {
			Point3f scale = dataTable.getScale();
			scale.setZ(parseField(this.zScale, scale.z));
			archiveData();
			updateImages();
		} else if (evt.getSource().equals(this.xPos)) {
			Point3f pos = dataTable.getPosition();
			pos.setX(parseField(this.xPos, pos.x));
			archiveData();
			updateImages();
		} else if (evt.getSource().equals(this.yPos)) {
			Point3f pos = dataTable.getPosition();
			pos.setY(parseField(this.yPos, pos.y));
			archiveData();
			updateImages();
		} else if (evt.getSource().equals(this.zPos)) {
			Point3f pos = dataTable.getPosition();
			pos.setZ(parseField(this.zPos, pos.z));
			archiveData();
			updateImages();
		}

		// shape modeler specifics

		else if (evt.getSource().equals(this.azimuthCombo)) {
			// Converts the combo text to an int, for example "12" to 12. The value goes into the
			// table's MutableInt, which is then passed back to the setter. This branch adds no
			// archive entry.
			int na = Integer.valueOf((String) this.azimuthCombo.getSelectedItem()).intValue();
			MutableInt naz = dataTable.getNbAzimuths();
			naz.setValue(na);
			dataTable.setNbAzimuths(naz);
			updateImages();
		}

		else if (evt.getSource().equals(this.menu1profile)) {
			// The profile count is archived and the renderer rebuilt only when it actually
			// changes. Clicking the current mode just refreshes the view.
			if (dataTable.getNbProfiles() != 1) {
				dataTable.setNbProfiles(1);
				archiveData();
				cellRenderer();
			}
			updateTable();
		} else if (evt.getSource().equals(this.menu2profiles)) {
			if (dataTable.getNbProfiles() != 2) {
				dataTable.setNbProfiles(2);
				archiveData();
				cellRenderer();
			}
			updateTable();
		} else if (evt.getSource().equals(this.menu4profiles)) {
			if (dataTable.getNbProfiles() != 4) {
				dataTable.setNbProfiles(4);
				archiveData();
				cellRenderer();
			}
			updateTable();
		} else if (evt.getSource().equals(this.addTree)) {

			// test shape name existence

			String name = dataTable.getName();

			DefaultListModel lst = this.listShapes.getListModel();

			// Checks the name against every list entry. A clash asks for a new name and restarts
			// the scan from the first entry, so the new name is checked against all entries again.
			// Cancelling the prompt gives null and aborts the add.
			boolean sameName = true;
			while (sameName) {
				sameName = false;
				for (int s = 0; s < lst.size(); s++) {
					if (name.compareTo(lst.get(s).toString()) == 0) {
						sameName = true;
						name = JOptionPane.showInputDialog(this, "'" + name + "'" + " already exists; enter a new name", name);
						if (name == null)
							return;
						break;
					}
				}
			}
			dataTable.setName(name);

			// The list gets a new object built from the table, so it is not the shared table
			// instance.
			this.listShapes.addToTree(new DataTableRevolutionShape(dataTable));

			// reset edit button
			this.editSelected.setForeground(Color.black);
			this.listShapes.currentEdited = -1;

			// Save stays disabled until at least one shape is in the list.
			this.saveOPF.setEnabled(!this.listShapes.isEmpty());
		}

		// undo / redo

		else if (evt.getSource().equals(this.undo)) {
			if (indexArchive == 0) {
				this.undo.setEnabled(false);
			}

			// Moves the cursor back one entry and never below 0. For example, with 3 entries and
			// the cursor at 2, undo restores entry 1 and enables redo. At 0 the cursor stays put
			// and entry 0 is reloaded.
			indexArchive--;
			indexArchive = Math.max(0, indexArchive);
			dataTable.newData(dataArchiv.get(indexArchive));
			// Reapplies the restored profile count through its setter, as the profile buttons do.
			dataTable.setNbProfiles(dataTable.getNbProfiles());

			updateTable();

			if (indexArchive == 0) {
				this.undo.setEnabled(false);
			}
			this.redo.setEnabled(true);
			System.out.println("index " + indexArchive + " / " + dataArchiv.size());
		} else if (evt.getSource().equals(this.redo)) {
			// Moves the cursor forward and never past the last entry. Redo is disabled once the
			// last entry is shown.
			indexArchive++;
			indexArchive = Math.min(dataArchiv.size() - 1, indexArchive);
			dataTable.newData(dataArchiv.get(indexArchive));
			dataTable.setNbProfiles(dataTable.getNbProfiles());

			updateTable();

			this.undo.setEnabled(true);
			if (indexArchive == dataArchiv.size() - 1) {
				this.redo.setEnabled(false);
			} else {
				this.redo.setEnabled(true);
			}
			System.out.println("index " + indexArchive + " / " + dataArchiv.size());
		} else if (evt.getSource().equals(this.editSelected)) {

			int sel = this.listShapes.getSelectedIndex();
			// Clicking with a list item selected that is not yet bound binds it: the current table
			// is archived, the item's data is loaded, and the loaded state is archived as its own
			// undo step. Clicking again, or with nothing selected, ends the binding.
			if (sel != -1 && sel != this.listShapes.currentEdited) {
				this.editSelected.setForeground(Color.red);
				this.listShapes.currentEdited = sel;
				archiveData();
				dataTable.setData(this.listShapes.getSelectedItem());
				dataTable.setNbProfiles(dataTable.getNbProfiles());

				archiveData();
			} else {
				this.editSelected.setForeground(Color.black);
				this.listShapes.currentEdited = -1;
				archiveData();
				dataTable.newData(dataTable);
			}
			updateTable();
		}

		// opf

		else if (evt.getSource().equals(this.treeNameTField)) {
			// An empty entry is rejected and the field shows the previous name again.
			if (this.treeNameTField.getText().isEmpty()) {
				this.treeNameTField.setText(this.treeName);
			} else
				this.treeName = this.treeNameTField.getText();

			System.out.println("tree name: " + this.treeName);
		}

		else if (evt.getSource().equals(this.saveOPF)) {
			String fs = File.separator;
			// Builds the default file location from the current tree name, for preselection in the
			// chooser.
			String name = "D:" + fs + "Mes Donnees" + fs + "copie_PC" + fs + this.treeName + ".opf";
			this.fc = new JFileChooser(name);

			// Shows directories, so the user can browse, and files whose names end in ".opf".
			FileFilter filter = new FileFilter() {
				@Override
				public boolean accept(File f) {
					if (f.isDirectory())
						return true;

					if (f.getName().endsWith(".opf"))
						return true;
					else
						return false;
				}

				@Override
				public String getDescription() {
					return "OPF files";
				}

			};

			this.fc.setFileFilter(filter);
			try {
				// The canonical form of the default path is preselected as the file name. A
				// failure is printed, and the chooser then opens without a preselected file.
				File f = new File(new File(name).getCanonicalPath());
				this.fc.setSelectedFile(f);
			} catch (IOException e) {
				e.printStackTrace();
			}

			int returnVal = this.fc.showSaveDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = this.fc.getSelectedFile();
				System.out.println("Saving: " + file.getName());
				try {
					System.out.println("canon: " + file.getCanonicalPath());
					String path = file.getCanonicalPath();
					// Adds ".opf" only when the path does not already end in ".opf". For example,
					// "oak" becomes "oak.opf" and "oak.opf" is unchanged.
					if (!path.endsWith(".opf")) {
						path = path + ".opf";
						System.out.println("canon2: " + path);
					}
					this.listShapes.exportOPF(path);
					this.treeName = path;
					// The path always ends in ".opf" at this point, so a dot is always found. For
					// example, a path ending in "trees" + separator + "oak.opf" gives the tree
					// name "oak".
					this.treeName = this.treeName.substring(this.treeName.lastIndexOf(fs) + 1, this.treeName.lastIndexOf('.'));
					this.treeNameTField.setText(this.treeName);
				} catch (IOException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(this, "Could not save the file: " + e.getMessage(), "Save error", JOptionPane.ERROR_MESSAGE);
				}
			} else {
				System.out.println("Save command cancelled by user.\n");
			}
		}

		// close

		else if (evt.getSource().equals(this.quit)) {
			setValidDialog(true);
		}
	}

	/**
	 * Adds a new DataTableRevolutionShape to the table workflow after the current undo position, dropping the redo entries.
	 */
	private void archiveData() {
		// Entries after the cursor are dropped first, so a new edit discards the redo branch. For
		// example, with 5 entries and the cursor at 2, entries 4 and 3 are removed, the new
		// snapshot becomes entry 3, and the cursor moves to 3. At -1, the first entry is stored at
		// index 0.
		if (indexArchive >= 0) {
			for (int i = dataArchiv.size() - 1; i > indexArchive; i--) {
				dataArchiv.remove(i);
			}

		}
		// Stores a new object built from the table, not the live table, so later edits do not
		// change archived entries.
		dataArchiv.add(new DataTableRevolutionShape(dataTable));
		dataTableTemp.newData(dataTable);
		indexArchive++;
		System.out.println("index " + indexArchive + " / " + dataArchiv.size());
		// A new snapshot is always the last entry, so undo becomes possible and redo impossible.
		this.undo.setEnabled(true);
		this.undo.updateUI();
		this.redo.setEnabled(false);
	}

	/**
	 * Modifies the data of the edited tree element in the list by the data table
	 * 
	 */

	public void resetData() {

		// Reads the bound list index rather than the current list selection.
		int edited = this.listShapes.currentEdited;
		// While a list shape is being edited, table changes are written into that list item,
		// whichever item is selected now. Otherwise only the view is refreshed.
		if (edited != -1) {
			((DataTableRevolutionShape) this.listShapes.getListModel().get(edited)).setData(dataTable);
		}

		updateTable();
	}

	/**
	 * Renders the background color of the table cells.
	 */

	private void cellRenderer() {
		// Wraps the table's default Float renderer in a DataTableRenderer with a new
		// ColorProvider, and installs it for the class of column 0.
		TableCellRenderer renderer = this.jTable.getDefaultRenderer(Float.class);
		DataTableRenderer.ColorProvider provider = new DataTableRenderer.ColorProvider();
		TableCellRenderer colorRenderer = new DataTableRenderer(renderer, provider);
		this.jTable.setDefaultRenderer(dataTable.getColumnClass(0), colorRenderer);
	}

	/**
	 * Performed upon a change in the data table
	 * 
	 * @param e
	 *            an event generated by the table
	 */
	// table modification
	@Override
	public void tableChanged(TableModelEvent e) {
		// Every model change, such as a single cell edit, becomes its own undo step before the
		// view is refreshed.
		archiveData();

		updateTable();
	}

	/**
	 * Updates the information fields of the user interface.
	 */
	private void updateTable() {
		// Writes into the row arrays that getTable returns. With column 4 locked, column 3 drives
		// columns 0, 1 and 4: a row whose column 3 holds 2.5 shows 2.5 in all four. With only
		// column 0 locked, columns 0 and 1 take columns 3 and 4.
		Object[][] data = dataTable.getTable();
		for (int r = 0; r < data.length; r++) {
			if (dataTable.editableColumns[4] == false) {
				data[r][0] = data[r][3];
				data[r][1] = data[r][3];
				data[r][4] = data[r][3];
			} else if (dataTable.editableColumns[0] == false) {
				data[r][0] = data[r][3];
				data[r][1] = data[r][4];
			}
		}

		this.xScale.setText(String.valueOf(dataTable.getScale().x));
		this.yScale.setText(String.valueOf(dataTable.getScale().y));
		this.zScale.setText(String.valueOf(dataTable.getScale().z));
		this.xPos.setText(String.valueOf(dataTable.getPosition().x));
		this.yPos.setText(String.valueOf(dataTable.getPosition().y));
		this.zPos.setText(String.valueOf(dataTable.getPosition().z));
		// getNbAzimuths returns a MutableInt, whose string form is the number, such as "12".
		// Because setSelectedItem fires an action event, the azimuth branch of actionPerformed
		// runs again here.
		this.azimuthCombo.setSelectedItem(String.valueOf(dataTable.getNbAzimuths()));
		this.jTable.updateUI();
		updateImages();
	}

	/**
	 * Updates the shape list, the selected shape list element and the drawing of the shape.
	 */

	private void updateImages() {
		// The chart is rebuilt from the table on every refresh and is given the selected table
		// row; that is -1 when no row is selected.
		JFreeChart chart = ChartRevolutionShape.createChart(dataTable, this.jTable.getSelectedRow());
		this.chartPanel.setChart(chart);
		this.listShapes.updateIcon();
		this.listShapes.repaint();
	}

	/**
	 * Sets the enabled status of the buttons used for editing the selected element and for saving, upon a shape list selection change.
	 * 
	 * @param e
	 *            an event emitted by the shape list
	 * 
	 */

	// List selection
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// The edit button follows only settled selection changes. The save button's state is
		// refreshed on every event, adjusting ones included.
		if (!e.getValueIsAdjusting()) {
			JList list = (JList) e.getSource();
			int sel = list.getSelectedIndex();
			if (sel >= 0) {
				this.editSelected.setEnabled(true);
			} else {
				this.editSelected.setEnabled(false);
			}
		}
		this.saveOPF.setEnabled(!this.listShapes.isEmpty());
	}

	// Returns the parsed value. On text that is not a number, such as "1,5", it shows an error,
	// puts the current value back into the field and returns it unchanged.
	private float parseField(JTextField field, float current) {
		try {
			return Float.parseFloat(field.getText());
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "'" + field.getText() + "' is not a number", "Invalid value", JOptionPane.ERROR_MESSAGE);
			field.setText(String.valueOf(current));
			return current;
		}
	}

	int closeOptions() {
		String[] texts = { "close top and bottom", "join first and last points" };
		// With a custom options array, the result is the index of the clicked text, or
		// JOptionPane.CLOSED_OPTION (-1) when the dialog is closed.
		return JOptionPane.showOptionDialog(this, "select an option", "closing options", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, new ImageIcon("src/jeeb/xplo/gui/images/information_16x16.gif", "info"), texts, texts[0]);
	}

	// Listens to the JTable row selection. It ignores adjusting events and redraws the chart for
	// each settled change, including a change to an empty selection.
	public class ControleurTableResultat implements ListSelectionListener {
		@Override
		public void valueChanged(ListSelectionEvent listSelectionEvent) {
			if (listSelectionEvent.getValueIsAdjusting())
				return;

			ListSelectionModel lsm = (ListSelectionModel) listSelectionEvent.getSource();
			if (lsm.isSelectionEmpty()) {
				System.out.println("No rows selected");
			} else {
				lsm.getMinSelectionIndex();
			}
			updateImages();
		}
	}

	/**
	 * Allows to use the Shape Modeler as an independent application
	 * 
	 * @param args
	 *            args parameter
	 */

	public static void main(String[] args) {
		frame = new JFrame("MIR");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		final ShapeModelerDialog dial = new ShapeModelerDialog(frame);
		// Runs only after the modal dialog has been closed, because the constructor blocks until
		// then.
		dial.setValidDialog(false);

		// retainAll with an empty list removes every element, so this empties the task collection
		// returned by the TaskManager before the frame is disposed.
		TaskManager.getInstance().getTasks().retainAll(new ArrayList<Object>());
		frame.dispose();
	}

}

/*
 * Builds and shows a modal Swing dialog that prepares a PlantxtractExport run. It lists the
 * scene's .lig file elements with their .inf, .dta and symbol files, and collects a voxelization
 * box, voxel sizes, a density file and an output directory. On OK it gives the export the .lig
 * elements and the directory. Each constructor calls init, which runs createPlantList before
 * createUI and then shows the dialog. User input is saved through Settings properties, which
 * createUI reads back as defaults. Button events go through actionPerformed, and okAction runs
 * three checks in order, stopping at the first one that fails.
 */
package jeeb.simeo.extension.export.plantxtract;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import jeeb.lib.formats.Symbol;
import jeeb.lib.formats.SymbolSearcher;
import jeeb.lib.sketch.scene.item.FileElement;
import jeeb.lib.sketch.scene.item.SketchSceneElement;
import jeeb.lib.sketch.scene.item.SketchSceneElements;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.AmapTools;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;

/**
* The Dialog for PlantxtractExport.
*/
public class PlantxtractExportDialog extends AmapDialog implements ActionListener {
	/**
	 * The export whose package-visible scene is read in createPlantList and whose elements and
	 * directory fields okAction fills in.
	 */
	private PlantxtractExport export;
	
	/** Property of the export */
	private Collection<SketchSceneElement> elements;
	
	/**
	 * LinkedHashSets keep paths in scan order and store a path shared by several elements only
	 * once.
	 */
	private Set<String> ligPaths;
	private Set<String> dtaPaths;
	private Set<String> symbolPaths;
	/**
	 * One sorted text line per .lig element, built in createPlantList, or an empty list if the
	 * scan failed.
	 */
	private JList plantList;
	/**
	 * Parent directory of the first .lig file found, or a translated error text when the scan
	 * threw; createUI shows it in a disabled field.
	 */
	private String itemsDirectory;
	
	/**
	 * Starts true in init and becomes false as soon as any .lig element lacks a .inf or .dta file;
	 * createUI then disables the OK button.
	 */
	private boolean okEnabled;
	
	private JTextField xMin, yMin, zMin, xMax, yMax, zMax;
	/**
	 * Disabled fields showing max minus min, refreshed by each successful checkSpaceToBeVoxelized
	 * call.
	 */
	private JTextField xSize, ySize, zSize;
	private JButton updateSizes;
	/**
	 * Editable voxel sizes; oneSingleVoxelAction can overwrite them with the box spans.
	 */
	private JTextField voxelXSize, voxelYSize, voxelZSize;
	private JButton oneSingleVoxel;

	
	private JTextField densityFile;
	private JButton densityFileBrowse;
	private JTextField directory;
	private JButton directoryBrowse;
	/**
	 * When checked and the target directory is not empty, checkExportDirectories deletes that
	 * directory recursively before OK completes.
	 */
	private JCheckBox cleanDirectory;
	
	private JButton ok, cancel, help;

	/**
	 * Sets up state, then builds the UI and shows the dialog modally.
	 */
	private void init (PlantxtractExport export) {
		this.export = export;		
		okEnabled = true;  // tested during createPlantList ()
		
		setTitle (PlantxtractExport.NAME);
		// Must run before createUI, which reads plantList, itemsDirectory and okEnabled; with
		// plantList still null, createUI would fail when it wraps the list in a scroll pane.
		createPlantList ();
		createUI ();

		// Because the dialog is modal, setVisible(true) blocks until it closes, so init and both
		// constructors return only after OK or cancel.
		setModal (true);
		pack ();
		setVisible (true);
	}
	
	private void createPlantList () {
		try {
			// A TreeSet sorts the display lines alphabetically and merges identical lines, so two
			// elements with the same file names show once while both stay in elements.
			Set set = new TreeSet ();
			ligPaths = new LinkedHashSet<String> ();
			dtaPaths = new LinkedHashSet<String> ();
			symbolPaths = new LinkedHashSet<String> ();
			itemsDirectory = null;
			
			// Lig files
			List<FileElement> ligs = SketchSceneElements.getFileElements (export.scene, ".lig");
			// Receives every .lig element in scan order, whatever the list display does; this
			// collection is what okAction hands to the export.
			elements = new ArrayList<SketchSceneElement> ();
			
			for (FileElement fe : ligs) {
				SketchSceneElement e = (SketchSceneElement) fe;
				elements.add (e);
				
				// Get the .lig file
				String ligPath = fe.getFile (".lig");
				File LigFile = new File (ligPath);
				
				// Get the inf and dta files
				String infPath = fe.getFile (".inf");
				String dtaPath = fe.getFile (".dta");
				
				// Only the first .lig file sets the directory shown, even if later ones sit
				// elsewhere.
				if (itemsDirectory == null) {
					itemsDirectory = LigFile.getParent ();
				}
				
				// The error text stays in the display line unless a .inf path is found, in which
				// case it is replaced by the bare file name.
				String inf = Translator.swap ("PlantxtractExportDialog.errorCouldNotFindInfFile");
				if (infPath != null) {
					File infFile = new File (infPath);
					inf = infFile.getName ();
				} else {
					okEnabled = false;
				}
				
				String dta = Translator.swap ("PlantxtractExportDialog.errorCouldNotFindDtaFile");
				// The symbol column keeps the missing-symbol message unless a .dta file exists; a
				// .dta with no symbols leaves the column empty.
				String smb = Translator.swap ("PlantxtractExportDialog.errorMissingSmbFile");
				if (dtaPath != null) {
					dtaPaths.add (dtaPath);
					File dtaFile = new File (dtaPath);
					dta = dtaFile.getName ();

					// Smb file
					Set<Symbol> symbols = new SymbolSearcher (dtaPath).searchSymbols ();
					smb = "";
					
					// Joins symbol names with ", " and puts no separator after the last, so
					// symbols named a and b give "a, b"; the order follows the set's iteration.
					for (Iterator symbolIterator = symbols.iterator (); symbolIterator.hasNext ();) {
						Symbol s = (Symbol) symbolIterator.next ();
						symbolPaths.add (s.getSymbolPath ());
						smb += s.getSymbolName ();
						if (symbolIterator.hasNext ()) smb += ", ";
					}
				} else {
					okEnabled = false;
				}
				
				// For example a plant with files p.lig, p.inf and p.dta and one symbol s gives the
				// line "p.lig, p.inf, p.dta, s".
				set.add (LigFile.getName () + ", " + inf + ", " + dta + ", " + smb);
				ligPaths.add (ligPath);
				
			}
			
			// The Vector copies the set in sorted order for the JList model.
			plantList = new JList (new Vector (set));
			
		} catch (Exception e) {
			Log.println (Log.ERROR, "PlantxtractExportDialog.createPlantList ()", "Error", e);
			itemsDirectory = Translator.swap ("PlantxtractExportDialog.errorWhileReadingLigFilesSeeLog");
			plantList = new JList ();
		}
	}
	
	
	/**
	 * Opens the chooser at the current field text; only an approved choice updates the field and
	 * the plantxtract.density.file system property.
	 */
	private void densityFileBrowseAction () {
		JFileChooser chooser = new JFileChooser (densityFile.getText ());
		int returnVal = chooser.showOpenDialog (this);
		
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String selectedPath = chooser.getSelectedFile().toString ();
			System.setProperty ("plantxtract.density.file", selectedPath);
			densityFile.setText (selectedPath);
		}
	}

	
	/**
	 * Only directories can be picked; an approved choice fills the field and sets the
	 * plantxtract.directory system property.
	 */
	private void directoryBrowseAction () {
		JFileChooser chooser = new JFileChooser (directory.getText ());
		chooser.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog (this);
		
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String selectedPath = chooser.getSelectedFile().toString ();
			System.setProperty ("plantxtract.directory", selectedPath);
			directory.setText (selectedPath);
		}
	}

	
	/**
	 * Validation also rewrites the size fields, so this is how sizes refresh without pressing OK.
	 */
	private void updateSizesAction () {
		checkSpaceToBeVoxelized ();
	}


	/**
	 * Copies the box spans into the voxel fields only when the box is valid, giving one voxel that
	 * covers the whole box; for example xMin 0 and xMax 10 make voxelXSize "10.0".
	 */
	private void oneSingleVoxelAction () {
		boolean correct = checkSpaceToBeVoxelized ();
		if (correct) {
			voxelXSize.setText (xSize.getText ());
			voxelYSize.setText (ySize.getText ());
			voxelZSize.setText (zSize.getText ());
		}
	}

	
	/**
	 * The checks run from least to most invasive: the directory check can delete or create a
	 * directory, so it runs only after the box and density checks pass.
	 */
	private void okAction () {
		if (!checkSpaceToBeVoxelized ()) {return;}
		if (!checkParameters ()) {return;}
		if (!checkExportDirectories ()) {return;}
				
		// Reached only when all three checks succeed; execute later copies each element's .lig
		// file into this trimmed directory.
		export.elements = elements;
		export.directory = directory.getText ().trim ();
		
		setValidDialog (true);

	}

	/**
	 * Dispatches on the event source; the help button matches its branch but that branch does
	 * nothing.
	 */
	@Override
	public void actionPerformed (ActionEvent evt) {
		if (evt.getSource ().equals (directoryBrowse)) {
			directoryBrowseAction ();

		} else if (evt.getSource ().equals (updateSizes)) {
			updateSizesAction ();

		} else if (evt.getSource ().equals (oneSingleVoxel)) {
			oneSingleVoxelAction ();

		} else if (evt.getSource ().equals (densityFileBrowse)) {
			densityFileBrowseAction ();
			
		} else if (evt.getSource ().equals (ok)) {
			okAction ();

		} else if (evt.getSource ().equals (cancel)) {
			setValidDialog (false);

		} else if (evt.getSource ().equals (help)) {

		} 

	}


	/**	Checks the min and max coordinates and updates the space size */
	private boolean checkSpaceToBeVoxelized () {
		// xMin
		if (!Check.isDouble (xMin.getText ().trim ())) {
			// Fields are checked one at a time, and the first non-number shows its message and
			// returns false, so later fields are not examined.
			MessageDialog.print (this, Translator.swap ("PlantxtractExportDialog.xMinMustBeADouble")); 
			return false;
		}
		
		// yMin
		if (!Check.isDouble (yMin.getText ().trim ())) {
			MessageDialog.print (this, Translator.swap ("PlantxtractExportDialog.yMinMustBeADouble")); 
			return false;
		}
		
		// zMin
		if (!Check.isDouble (zMin.getText ().trim ())) {
			MessageDialog.print (this, Translator.swap ("PlantxtractExportDialog.zMinMustBeADouble")); 
			return false;
		}
		
		// xMax
		if (!Check.isDouble (xMax.getText ().trim ())) {
			MessageDialog.print (this, Translator.swap ("PlantxtractExportDialog.xMaxMustBeADouble")); 
			return false;
		}
		
		// yMax
		if (!Check.isDouble (yMax.getText ().trim ())) {
			MessageDialog.print (this, Translator.swap ("PlantxtractExportDialog.yMaxMustBeADouble")); 
			return false;
		}
		
		// zMax
		if (!Check.isDouble (zMax.getText ().trim ())) {
			MessageDialog.print (this, Translator.swap ("PlantxtractExportDialog.zMaxMustBeADouble")); 
			return false;
		}
		
		// minimums < maximums
		double x0 = Check.doubleValue (xMin.getText ().trim ());
		double y0 = Check.doubleValue (yMin.getText ().trim ());
		double z0 = Check.doubleValue (zMin.getText ().trim ());
		double x1 = Check.doubleValue (xMax.getText ().trim ());
		double y1 = Check.doubleValue (yMax.getText ().trim ());
		double z1 = Check.doubleValue (zMax.getText ().trim ());

		// save input
		Settings.setProperty ("plantxtract.xMin", x0);
		// All six values are saved before the ordering check, so even an inverted box is
		// remembered and reappears as the default.
		Settings.setProperty ("plantxtract.yMin", y0);
		Settings.setProperty ("plantxtract.zMin", z0);
		Settings.setProperty ("plantxtract.xMax", x1);
		Settings.setProperty ("plantxtract.yMax", y1);
		Settings.setProperty ("plantxtract.zMax", z1);
		
		// The comparison is strict, so equal bounds such as 5 and 5 are rejected as well as
		// inverted ones.
		if (x0 >= x1) {
			MessageDialog.print (this, Translator.swap ("PlantxtractExportDialog.xMinMustBeLowerThanXmax")); 
			return false;
		}
		if (y0 >= y1) {
			MessageDialog.print (this, Translator.swap ("PlantxtractExportDialog.yMinMustBeLowerThanYmax")); 
			return false;
		}
		if (z0 >= z1) {
			MessageDialog.print (this, Translator.swap ("PlantxtractExportDialog.zMinMustBeLowerThanZmax")); 
			return false;
		}
		
		// update space size
		double xSpan = x1 - x0;
		double ySpan = y1 - y0;
		double zSpan = z1 - z0;
		// Spans are written as Java double text, so bounds 0 and 10 show "10.0".
		xSize.setText (xSpan + "");
		ySize.setText (ySpan + "");
		zSize.setText (zSpan + "");
		
		return true;


	}	

	

	/**
	 * The density path must name an existing file whose path ends exactly with "DENSITE.dat"; the
	 * test is case-sensitive, so "/d/DENSITE.dat" passes and "/d/densite.dat" fails. It is saved
	 * to Settings only when both tests pass.
	 */
	private boolean checkParameters () {
		// the density file must exist and be a DENSITE.dat file
		if (!Check.isFile (densityFile.getText ().trim ())) {
			MessageDialog.print (this, Translator.swap ("PlantxtractExportDialog.wrongDensityFile")); 
			return false;
		}
		
		if (!densityFile.getText ().trim ().endsWith ("DENSITE.dat")) {
			MessageDialog.print (this, Translator.swap ("PlantxtractExportDialog.wrongDensityFile")); 
			return false;
		}
		
		Settings.setProperty ("plantxtract.density.file", densityFile.getText ().trim ());
		
		return true;
	}
	

	
	/**
	 * An existing directory is kept, or is deleted recursively when it has content and the clean
	 * box is checked. A missing one is created with mkdir, which makes only the last path level,
	 * so a missing parent, an existing regular file or an empty path makes mkdir return false and
	 * shows the wrong-directory message.
	 */
	private boolean checkExportDirectories () {
		File inDir = new File (directory.getText ().trim ());
		if (inDir.isDirectory ()) {
			String[] files = inDir.list ();
			// Cleaning happens only when the directory has content and the box is checked.
			if (files != null && files.length > 0 && cleanDirectory.isSelected ()) {
				AmapTools.deleteDirectory (inDir);  // recursive delete
			}
		} else {  // need to create the directory 
			boolean success = (new File (directory.getText ().trim ())).mkdir ();
			if (!success) {
				MessageDialog.print (this, Translator.swap ("PlantxtractExportDialog.wrongDirectory")); 
				return false;
			}
		}
		
		// Both settings are saved only when the directory step succeeded.
		Settings.setProperty ("plantxtract.clean.directory", cleanDirectory.isSelected ());
		Settings.setProperty ("plantxtract.directory", directory.getText ().trim ());
		
		return true;
	}
	
	
	/**
	 * Lays out the plant list, coordinate grid, voxel sizes and density file at the top, the
	 * output directory and clean option at the bottom, and the control buttons below. Defaults
	 * come from Settings.
	 */
	private void createUI () {
		JPanel main = new JPanel (new BorderLayout ());
		
		// --- TOP ---		
		// ---------------------------------------------------------------
		ColumnPanel top = new ColumnPanel ();
		main.add (top, BorderLayout.NORTH);

		// ---------------------------------------------------------------
		ColumnPanel plantsColumn = new ColumnPanel (Translator.swap ("PlantxtractExportDialog.plantsInTheScene"));
		
		LinePanel itemsPanel = new LinePanel ();
		itemsPanel.add (new JLabel (Translator.swap ("PlantxtractExportDialog.itemsDirectory")));
		JTextField itemsDirectoryField = new JTextField (itemsDirectory);
		itemsDirectoryField.setEnabled (false);
		itemsPanel.add (itemsDirectoryField);
		itemsPanel.addStrut0 ();
		plantsColumn.add (itemsPanel);
		
		plantsColumn.add (new JScrollPane (plantList));
		plantList.setVisibleRowCount (4);
		plantsColumn.addStrut0 ();
		top.add (plantsColumn);
		top.addStrut0 ();
		
		// ---------------------------------------------------------------
		ColumnPanel coordinatesColumn = new ColumnPanel (
				Translator.swap ("PlantxtractExportDialog.coordinatesOfTheSpaceToBeVoxelized"));
		
		// A 4x4 grid filled row by row: a header row, then one row each for x, y and z with label,
		// min, max and size, so the add order must stay as written.
		JPanel grid = new JPanel (new GridLayout (4,4));
		coordinatesColumn.add (grid);
		top.add (coordinatesColumn);
		
		// ---------------------------------------------------------------
		grid.add (new JLabel ());
		grid.add (new JLabel (Translator.swap ("PlantxtractExportDialog.min")));
		grid.add (new JLabel (Translator.swap ("PlantxtractExportDialog.max")));
		grid.add (new JLabel (Translator.swap ("PlantxtractExportDialog.size")));
		
		// ---------------------------------------------------------------
		xMin = new JTextField ();
		xMax = new JTextField ();
		// Bounds default to 0.0 and 10.0, so the first box is a 10-unit cube; the size fields stay
		// empty until a validation runs.
		xMin.setText (Settings.getProperty ("plantxtract.xMin", 0.0) + "");
		xMax.setText (Settings.getProperty ("plantxtract.xMax", 10.0) + "");

		xSize = new JTextField ();
		xSize.setEnabled (false);
		grid.add (new JLabel (Translator.swap ("PlantxtractExportDialog.x")));
		grid.add (xMin);
		grid.add (xMax);
		grid.add (xSize);

		// ---------------------------------------------------------------
		yMin = new JTextField ();
		yMax = new JTextField ();
		yMin.setText (Settings.getProperty ("plantxtract.yMin", 0.0) + "");
		yMax.setText (Settings.getProperty ("plantxtract.yMax", 10.0) + "");
		
		ySize = new JTextField ();
		ySize.setEnabled (false);
		grid.add (new JLabel (Translator.swap ("PlantxtractExportDialog.y")));
		grid.add (yMin);
		grid.add (yMax);
		grid.add (ySize);

		// ---------------------------------------------------------------
		zMin = new JTextField ();
		zMax = new JTextField ();
		zMin.setText (Settings.getProperty ("plantxtract.zMin", 0.0) + "");
		zMax.setText (Settings.getProperty ("plantxtract.zMax", 10.0) + "");
		
		zSize = new JTextField ();
		zSize.setEnabled (false);
		grid.add (new JLabel (Translator.swap ("PlantxtractExportDialog.z")));
		grid.add (zMin);
		grid.add (zMax);
		grid.add (zSize);

		// ---------------------------------------------------------------
		LinePanel updateSizesPanel = new LinePanel ();
		updateSizes = new JButton (Translator.swap ("PlantxtractExportDialog.updateSizes"));
		updateSizes.addActionListener (this);
		updateSizesPanel.addGlue ();
		updateSizesPanel.add (updateSizes);
		updateSizesPanel.addGlue ();
		coordinatesColumn.add (updateSizesPanel);

		// --- voxel size ---------------------------------------------------------------
		ColumnPanel voxelColumn = new ColumnPanel (Translator.swap ("PlantxtractExportDialog.voxelSize"));
		
		// Three rows of label and field, filled row by row.
		JPanel voxelGrid = new JPanel (new GridLayout (3,2));
		voxelColumn.add (voxelGrid);
		top.add (voxelColumn);

		// ---------------------------------------------------------------
		voxelXSize = new JTextField ();
		
		voxelGrid.add (new JLabel (Translator.swap ("PlantxtractExportDialog.voxelXSize")));
		voxelGrid.add (voxelXSize);

		voxelYSize = new JTextField ();
		
		voxelGrid.add (new JLabel (Translator.swap ("PlantxtractExportDialog.voxelYSize")));
		voxelGrid.add (voxelYSize);
		
		voxelZSize = new JTextField ();
		
		voxelGrid.add (new JLabel (Translator.swap ("PlantxtractExportDialog.voxelZSize")));
		voxelGrid.add (voxelZSize);
		
		// ---------------------------------------------------------------
		LinePanel oneVoxelPanel = new LinePanel ();
		oneSingleVoxel = new JButton (Translator.swap ("PlantxtractExportDialog.oneSingleVoxel"));
		oneSingleVoxel.addActionListener (this);
		oneVoxelPanel.addGlue ();
		oneVoxelPanel.add (oneSingleVoxel);
		oneVoxelPanel.addGlue ();
		voxelColumn.add (oneVoxelPanel);

		
		// --- density panel ---
		ColumnPanel densityColumn = new ColumnPanel (Translator.swap ("PlantxtractExportDialog.density"));
		top.add (densityColumn);
		
		LinePanel densityPanel = new LinePanel ();
		densityPanel.add (new JWidthLabel (Translator.swap ("PlantxtractExportDialog.densityFile") + " : ", 150));
		
		densityFile = new JTextField (10);
		// An empty default means checkParameters rejects OK until a density file is chosen.
		densityFile.setText (Settings.getProperty ("plantxtract.density.file", ""));
		densityPanel.add (densityFile);
		
		densityFileBrowse = new JButton (Translator.swap ("PlantxtractExportDialog.densityFileBrowse"));
		densityFileBrowse.addActionListener (this);
		densityPanel.add (densityFileBrowse);
		
		densityPanel.addStrut0 ();
		
		densityColumn.add (densityPanel);


		// --- BOTTOM ---		
		// ---------------------------------------------------------------
		ColumnPanel bottom = new ColumnPanel (Translator.swap ("PlantxtractExportDialog.directories"));
		main.add (bottom, BorderLayout.SOUTH);
		
		// directory
		LinePanel directoryPanel = new LinePanel ();
		directoryPanel.add (new JWidthLabel (Translator.swap ("PlantxtractExportDialog.directory") + " : ", 150));
		
		directory = new JTextField (10);
		directory.setText (Settings.getProperty ("plantxtract.directory", ""));
		directoryPanel.add (directory);
		
		directoryBrowse = new JButton (Translator.swap ("PlantxtractExportDialog.directoryBrowse"));
		directoryBrowse.addActionListener (this);
		directoryPanel.add (directoryBrowse);
		
		directoryPanel.addStrut0 ();
		bottom.add (directoryPanel);
		
		// cleanDirectory
		LinePanel cleanPanel = new LinePanel ();
		// The clean option defaults to checked when no setting has been saved.
		boolean cleanDirectoryDefault = Settings.getProperty ("plantxtract.clean.directory", true);
		cleanDirectory = new JCheckBox (Translator.swap ("PlantxtractExportDialog.cleanDirectory"), cleanDirectoryDefault);
		cleanPanel.add (cleanDirectory);
		cleanPanel.addGlue ();
		bottom.add (cleanPanel);
		
		
		// --- CONTROLS ---
		// ---------------------------------------------------------------
		LinePanel controlPanel = new LinePanel ();
		
		ok = new JButton (Translator.swap ("Shared.ok"));
		if (!okEnabled) {ok.setEnabled (false);}  // a .inf or .dta file is missing

		cancel = new JButton (Translator.swap ("Shared.cancel"));
		help = new JButton (Translator.swap ("Shared.help"));

		ok.addActionListener (this);
		cancel.addActionListener (this);
		help.addActionListener (this);

		controlPanel.addGlue ();
		controlPanel.add (ok);
		controlPanel.add (cancel);
		controlPanel.add (help);
		controlPanel.addStrut0 ();
		
		// ---------------------------------------------------------------
		setLayout (new BorderLayout ());
		add (main, BorderLayout.CENTER);
		add (controlPanel, BorderLayout.SOUTH);
		
	}
	

	/**
	 * Both constructors pass the owner to the superclass and then call init, which shows the
	 * dialog and returns only once it has closed.
	 */
	public PlantxtractExportDialog (JFrame frame, PlantxtractExport export) {
		super (frame);
		init (export);
	}
	public PlantxtractExportDialog (JDialog dialog, PlantxtractExport export) {
		super (dialog);
		init (export);
	}
	
	
	/**
	 * The trimmed directory text with exactly one trailing separator added when needed.
	 */
	private String getDirectory () {
		return ensureFileSeparatorAtTheEnd (this.directory.getText ().trim ());
	}
	

	/**
	 * With "/" as separator, "out" becomes "out/" and "out/" is returned unchanged.
	 */
	private String ensureFileSeparatorAtTheEnd (String dir) {
		if (dir.endsWith (File.separator)) {return dir;}
		return dir + File.separator;
	}


	/**
	 * A standalone entry point that only prints a path built from the simeo.bin system property
	 * and the resulting File; it opens no dialog, and an unset property becomes the text "null" in
	 * the concatenation.
	 */
	public static void main (String[] args) {
		
		String fileName = System.getProperty ("simeo.bin") + File.separator + File.separator + "tagada.tsoin";
		System.out.println ("fileName       =" + fileName);
		File file = new File (fileName);
		System.out.println ("file           =" + file);
		System.out.println ("file.getPath ()=" + file.getPath ());
		
	}
	

}

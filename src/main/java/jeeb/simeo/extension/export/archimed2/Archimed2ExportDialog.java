/*
 * Shows a modal Swing dialog that gathers the settings for an Archimed2 export and writes them
 * into the given Archimed2Export before the export runs. Construction lists the mockups' backup
 * files and asks the export for candidate node types with their surfacic and volumic node counts.
 * It then fills a sortable table in which every type starts with one shared default Lambertian
 * radiative model. The user can edit or clear models on selected rows and set scene, light and
 * ray-tracing fields, which are prefilled from Settings. On OK, every field is validated and saved
 * to Settings, then copied into the export, which builds its node list from the types that still
 * have a model; the constructor returns only once the modal dialog is closed.
 */
package jeeb.simeo.extension.export.archimed2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.vecmath.Point2f;

import jeeb.workspace.archimedes.raytracing.RadiativeModel;
import jeeb.workspace.archimedes.raytracing.interceptionmodel.InterceptionModel;
import jeeb.lib.archimed2.raytracing.scatteringmodel.Lambertian;
import jeeb.lib.archimed2.raytracing.scatteringmodel.ScatteringModel;
import jeeb.lib.archimed2.util.Time;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.ConsoleDialog;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.ListenedTo;
import jeeb.lib.util.Listener;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.simeo.gui.command.ExportDialog;
import jeeb.simeo.module.edito.model.EditoMockup;

/**
 * Configuration dialog for the Archimed2 export.
 */
public class Archimed2ExportDialog extends AmapDialog implements ActionListener
	{
	/**
	 * Target of the dialog: init reads its mockups and candidate node types, and okAction writes
	 * every validated setting and the resulting node list into it.
	 */
	Archimed2Export export;

	/**
	 * Set only when the owner is an ExportDialog; with the JFrame constructor it stays null.
	 */
	private ExportDialog            exportDialog;
	/**
	 * Console of the owning ExportDialog, which also becomes the export's reporter; when null,
	 * okAction adds no image panel even if images are requested.
	 */
	private ConsoleDialog           progressDialog;
	private JList                   plantList;
	/**
	 * Node counts per candidate type as given by the export: index 0 holds surfacic nodes and
	 * index 1 volumic nodes, the order Table1Model and updateNumberOfNodes read them in.
	 */
	private Map<ArchiType, int[]>   candidateTypes;
	private Table1Model             table1Model;
	private JTable                  table1;
	private JLabel                  statusBar;
	private JButton                 removeModel, edit;
	/**
	 * Angle typed in degrees; okAction converts it to radians before storing it in the export.
	 */
	private JTextField              yToNorthAngle_CW_deg;
	private JRadioButton            edgeDefault, edgeForced;
	private ButtonGroup             group1;
	/**
	 * Forced scene bounds, editable only while edgeForced is selected (see synchro); okAction
	 * multiplies them by 100.
	 */
	private JTextField              edgeMin_x, edgeMin_y, edgeMax_x, edgeMax_y;
	private JTextField              latitude_deg, clearness, time1, time2;
	private JTextField              numberOfRaysPerDirection;
	protected JTextField thresholdCoefficientForRediffusion_0_1, maxLengthForAnOpticalPath_m;
	protected JTextField xSpacePartitioning, ySpacePartitioning, zSpacePartitioning;
	private JCheckBox               withColorGradient, withImages;
	/**
	 * Same list object as export.mockups; it feeds the plant list, the candidate types and the
	 * node list built on OK.
	 */
	List<EditoMockup>               mockups;
	private JButton                 ok, cancel, help;

	/**
	 * Collects preview panels that the export sends once this panel is registered as its listener
	 * in okAction, one scrolling tab per preview.
	 */
	private static class ImagePanel extends JPanel implements Listener, ActionListener
		{
		/**
		 * Number of tabs added so far, which is also the index of the next tab: the third preview
		 * gets the title "Art 2", lands at tab 2 and is selected.
		 */
		private int           index;
		private JTabbedPane   tabs =new JTabbedPane ();
		
		public ImagePanel ()
			{
			super (new BorderLayout ());
			tabs.setTabLayoutPolicy (JTabbedPane.SCROLL_TAB_LAYOUT);
			add (tabs, BorderLayout.CENTER);
			}

		@Override
		public void somethingHappened (ListenedTo source, Object content)
			{
			System.out.println ("Get and write an ART image...");
			JPanel preview =(JPanel) content;
			tabs.add ("Art " +index, new JScrollPane (preview));
			tabs.setSelectedIndex (index);

			index++;
			}
		
		@Override
		public void actionPerformed (ActionEvent e)
			{
			}
		}

	/**
	 * Backs table1 with a list of RadiativeModelLine objects: column 0 shows the type, column 1 a
	 * summary of node counts and column 2 the radiative model, the only editable column.
	 */
	private static class Table1Model extends AbstractTableModel
		{
		/**
		 * Rows in model order; the JTable's row sorter may show them in another order, so callers
		 * must convert view indices before calling getRow.
		 */
		private ArrayList<RadiativeModelLine> data;
		private String                        columnNames[] =
			{
			Translator.swap ("Archimed2ExportDialog.typeName"),
			Translator.swap ("Archimed2ExportDialog.numberOfNodes"),
			Translator.swap ("Archimed2ExportDialog.radiativeModels")
			};

		public Table1Model (Collection<RadiativeModelLine> lines)
			{
			// Copies the lines into a new list so rows can be added and removed without touching
			// the caller's collection.
			data =new ArrayList<RadiativeModelLine> (lines);
			}
	
		@SuppressWarnings ("unchecked")
		@Override
		public Class getColumnClass (int col)
			{
			try
				{
				return data.isEmpty () ? Object.class : getValueAt (0, col).getClass ();
				}
			catch (NullPointerException e)
				{
				return String.class;
				}
			}
	
		@Override
		public int getColumnCount ()
			{
			return columnNames.length;
			}
	
		@Override
		public String getColumnName (int col)
			{
			return columnNames [col];
			}
	
		@Override
		public int getRowCount ()
			{
			return (data ==null ? 0 : data.size ());
			}
	
		@Override
		public Object getValueAt (int row, int col)
			{
			if (data.isEmpty ()) return "";
			RadiativeModelLine line =data.get (row);
			switch (col)
				{
				case 0 : return line.type;
				case 1 :
					// Builds "Ns + Mv" from the surfacic and volumic counts, leaving out zero
					// parts: {3, 5} gives "3s + 5v", {0, 5} gives "5v" and {0, 0} gives "0".
					StringBuffer text =new StringBuffer ();
					if (line.numberOfNodes [0] != 0) text.append (line.numberOfNodes [0] +"s");
					if (line.numberOfNodes [1] != 0)
						{
						if (text.length () != 0) text.append (" + ");
						text.append (line.numberOfNodes [1] +"v");
						}
					if (text.length () == 0) text.append ("0");
					return text.toString ();
				case 2 : return line.radiativeModel;
				default : return "";
				}
			}
	
		@Override
		public boolean isCellEditable (int row, int col)
			{
			// Only the radiative model column can be edited in place; type and node counts come
			// from the export.
			if (col ==2) return true;
			else return false;
			}
	
		/**
		 * Returns the live list, not a copy, so changes made through it reach the table once a
		 * change event is fired.
		 */
		public ArrayList<RadiativeModelLine> getData () {return data;}
		public void addRow (RadiativeModelLine l) {data.add (l);}
		public RadiativeModelLine getRow (int i) {return data.get(i);}
		public void removeRow (int i) {data.remove(i);}
		}
	
	/**
	 * Opens the dialog from a frame; no console is attached, so no reporter is set and previews
	 * are never shown in tabs.
	 */
	public Archimed2ExportDialog (JFrame frame, Archimed2Export export)
		{
		super (frame);
		init (export);
		}
	
	/**
	 * When the owner is an ExportDialog, its console becomes the export's reporter before init
	 * shows the dialog.
	 */
	public Archimed2ExportDialog (JDialog dialog, Archimed2Export export)
		{
		super (dialog);
		StatusDispatcher.print (Translator.swap ("Archimed2ExportDialog.preparingArchimed2Configuration") +"...");
		if (dialog instanceof ExportDialog)
			{
			exportDialog    =(ExportDialog) dialog;
			progressDialog  =exportDialog.getConsoleDialog ();
			export.exportReporter = progressDialog;
			}
		init (export);
		}
	
	/**
	 * The order of calls matters: createTable1 needs candidateTypes, createUI needs plantList and
	 * table1, and synchro and updateNumberOfNodes need the edge fields and statusBar that createUI
	 * creates. Because the dialog is modal, setVisible(true) blocks, so the constructor returns
	 * only after OK or Cancel closes it.
	 */
	private void init (Archimed2Export export)
		{
		this.export =export;
		setTitle (Archimed2Export.NAME);
		
		mockups =export.mockups;

		// Compute candidate node types (types that have 3D meshes)
		createPlantList ();
		// Each key is a type that has 3D meshes; its value holds the surfacic count, then the
		// volumic count.
		candidateTypes =export.createCandidateTypes (mockups);

		// Create data model for the type descriptions (node counts, radiative models and other settings)
		createTable1 ();

		// User interface ..
		createUI ();
		synchro ();
		updateNumberOfNodes ();
		StatusDispatcher.print (Translator.swap ("Shared.ready"));
		
		// Start the dialog
		setModal (true);
		pack ();
		setVisible (true);
		}
	
	/**
	 * The LinkedHashSet drops repeated backup file names while keeping the mockups' order, so two
	 * mockups read from one file give a single row.
	 */
	private void createPlantList ()
    {
	  // Collecting all the backup file names of the mockups
	  Set<String> backupFileNames =new LinkedHashSet<String> ();
	  for (EditoMockup mockup : mockups)
	  	backupFileNames.add (mockup.getBackupFileName ());
	  
	  plantList =new JList (new Vector<String> (backupFileNames));
    }

	private void createTable1 ()
		{
		// List of typed nodes : typeId, number of surfacic nodes, number of volumic nodes and radiative model (x2)
		Collection<RadiativeModelLine> lines =new TreeSet<RadiativeModelLine> ();
		
		// One line for each type : typeId, number of nodes and an empty radiative model
		for (ArchiType candidateType : candidateTypes.keySet ())
			{
			int [] nSurfacicAndVolumic =candidateTypes.get (candidateType);
			// Lines go into a TreeSet, so the table starts in RadiativeModelLine's natural order,
			// and lines that compare equal collapse into one.
			lines.add (new RadiativeModelLine (candidateType, nSurfacicAndVolumic));
			}
		
		// Default radiative models
		float              reflectance =0.3f, transmittance =0.1f;
		// Every row receives this same RadiativeModel instance: reflectance 0.3, transmittance 0.1
		// and no interception model.
		ScatteringModel    scatteringModel =new Lambertian (reflectance, transmittance);
		InterceptionModel  interceptionModel =null;
		RadiativeModel     radiativeModel =new RadiativeModel (scatteringModel, interceptionModel);
		// Because the instance is shared, changing the model object itself, rather than a line's
		// reference, would affect every row that still holds the default.
		for (RadiativeModelLine line : lines)
			line.setRadiativeModel (radiativeModel);
		
		// Model and JTable
		table1Model =new Table1Model (lines);
		table1 =new JTable (table1Model);
		// The auto row sorter lets a header click reorder the view only; removeModelAction and
		// editAction map view rows back to model rows.
		table1.setAutoCreateRowSorter (true);
		table1.setSelectionMode (ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table1.setRowSelectionAllowed (true);
		// With auto resize off, the preferred widths below are kept and the scroll pane scrolls
		// sideways when needed.
		table1.setAutoResizeMode (JTable.AUTO_RESIZE_OFF);
    table1.getColumnModel ().getColumn (0).setPreferredWidth (150);
    table1.getColumnModel ().getColumn (1).setPreferredWidth (150);
    table1.getColumnModel ().getColumn (2).setPreferredWidth (350);
		}

	/**
	 * Runs only after checkParameters passes, so the numeric parses below succeed. Any return
	 * before setValidDialog(true) keeps the dialog open so the user can correct the input.
	 */
	private void okAction ()
		{
		if (!checkParameters ()) return;
		// Degrees become radians: 90 gives about 1.5708.
		export.yToNorthAngle_CW_rad        =Math.toRadians (Check.doubleValue (yToNorthAngle_CW_deg.getText ().trim ()));

		// With default edges selected, export.edgeMin and export.edgeMax are left as they were.
		if (edgeForced.isSelected ())
	    {
	  	float xMin =(float) Check.doubleValue (edgeMin_x.getText ().trim ());
	  	float xMax =(float) Check.doubleValue (edgeMax_x.getText ().trim ());
	  	float yMin =(float) Check.doubleValue (edgeMin_y.getText ().trim ());
	  	float yMax =(float) Check.doubleValue (edgeMax_y.getText ().trim ());
		  // Typed bounds are multiplied by 100: xMin 2.5 and yMin -1 give the point (250, -100).
		  export.edgeMin =new Point2f (xMin *100, yMin *100);
		  export.edgeMax =new Point2f (xMax *100, yMax *100);
	    }
		
		export.latitude_rad                =(float) Math.toRadians (Check.doubleValue (latitude_deg.getText ().trim ()));
		export.clearness                   =(float) Check.doubleValue (clearness.getText ().trim ());

		// The times are parsed again here to get Time objects; checkParameters only proved that
		// they parse.
		try {export.time1 =new Time (time1.getText ().trim ());}
		catch (Exception e) {MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.time1FormatIsYYYY/jjj/hh.mm")); return;}
		try {export.time2 =new Time (time2.getText ().trim ());}
		catch (Exception e) {MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.time2FormatIsYYYY/jjj/hh.mm")); return;}

		export.numberOfRaysPerDirection              =Check.intValue    (numberOfRaysPerDirection.getText ()           .trim ());
		export.thresholdCoefficientForRediffusion_0_1=Check.doubleValue (thresholdCoefficientForRediffusion_0_1.getText ().trim ());
		export.maxLengthForAnOpticalPath_m           =Check.doubleValue (maxLengthForAnOpticalPath_m.getText ()          .trim ());
		export.xSpacePartitioning                    =Check.intValue    (xSpacePartitioning.getText ()                 .trim ());
		export.ySpacePartitioning                    =Check.intValue    (ySpacePartitioning.getText ()                 .trim ());
		export.zSpacePartitioning                    =Check.intValue    (zSpacePartitioning.getText ()                 .trim ());
		
		export.withColorGradient           =withColorGradient.isSelected ();
		export.withImages                  =withImages       .isSelected ();


		// Map each node type to its radiative model and build the node list
		try
	    {
  		// Rows whose model was removed are left out of the map, so their nodes are not passed to
  		// createNodeList.
  		Map<ArchiType, RadiativeModel> typeMap =new HashMap<ArchiType, RadiativeModel> ();
  		for (int i =0; i < table1Model.getRowCount (); i++)
  			{
  			RadiativeModelLine line =table1Model.getRow (i);
  			if (line.radiativeModel != null) typeMap.put (line.type, line.radiativeModel);
  			}
  		
  		// With every model cleared there is nothing to export; the exception jumps to the catch
  		// below, which logs it, shows a message and keeps the dialog open.
  		if (typeMap.isEmpty ()) throw (new Exception ("Could not find any node type with an interception model set"));
  		export.setArtNodes (export.createNodeList (typeMap, mockups));
	    }
		catch (Exception e)
			{
			Log.println (Log.ERROR, "Archimed2ExportDialog.okAction ()", "Could not build the nodes list", e);
			MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.couldNotBuildTheNodesList"), e);
			return;
			}
		
		// Optional generated images :
		if (export.withImages && progressDialog != null)
			{
			ImagePanel p =new ImagePanel ();
			export.setListener (p);
			progressDialog.addOptionalPanel (p);
			}
		
		setValidDialog (true);
		}

	/**
	 * Clears the radiative model of the selected rows but keeps the rows, so they stay visible
	 * with an empty model and are skipped by the node total and by the node list built on OK.
	 */
	public void removeModelAction ()
		{		
		// Getting selected lines :
		int [] selection =table1.getSelectedRows ();
		if (selection.length == 0)
			{
			MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.pleaseSelectRowsInTheTableBeforeEditing"));
			return;
			}

		// Converting indexes into the view to indexes into the model :
		int [] modelSelection =new int [selection.length];
		for (int i =0; i < selection.length; i++)
			modelSelection [i] =table1.convertRowIndexToModel (selection [i]);
	
		// Getting RadiativeModelLine from model into the selected lines
		List<RadiativeModelLine> selectedLines =new ArrayList<RadiativeModelLine> ();
		// All lines are collected before any of them is changed, so the conversion never works on
		// rows that were already changed.
		for (int modelIndex : modelSelection)
			selectedLines.add (table1Model.getRow (modelIndex));
			
		// Modifying lines into the model :
		for (RadiativeModelLine line : selectedLines)
			line.radiativeModel =null;
			
		// A full data-changed event clears the table selection, so the same view row indices are
		// selected again below.
		table1Model.fireTableDataChanged ();
		
		// Reselecting rows :
		for (int i =0; i < selection.length; i++)
			table1.addRowSelectionInterval (selection [i], selection [i]);
			
		updateNumberOfNodes ();
		}

	/**
	 * Hands the selected line objects to RadiativeModelDialog. Once its constructor returns, the
	 * table is redrawn, the view rows are selected again and the node total is recomputed.
	 */
	public void editAction ()
		{
		// Getting selected lines :
		int [] selection =table1.getSelectedRows ();
		if (selection.length == 0)
			{
			MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.pleaseSelectRowsInTheTableBeforeEditing"));
			return;
			}

		// Converting indexes into the view to indexes into the model :
		int [] modelSelection =new int [selection.length];
		for (int i =0; i < selection.length; i++) modelSelection [i] =table1.convertRowIndexToModel (selection [i]);
	
		// Getting RadiativeModelLine from model into the selected lines
		List<RadiativeModelLine> selectedLines =new ArrayList<RadiativeModelLine> ();
		for (int modelIndex : modelSelection) selectedLines.add (table1Model.getRow (modelIndex));
		
		// Editor dialog
		new RadiativeModelDialog (this, selectedLines);
			
		table1Model.fireTableDataChanged ();
		
		// Reselecting rows :
		for (int i =0; i < selection.length; i++)
			table1.addRowSelectionInterval (selection [i], selection [i]);
			
		updateNumberOfNodes ();
		}
	
	/**
	 * Adds both kinds of node for the rows that have a model: a row {3, 5} with a model and a row
	 * {2, 0} without one give a total of 8.
	 */
	private void updateNumberOfNodes ()
		{
		// Sum the number of nodes that have a radiative model
		int n =0;
		for (int i =0; i < table1Model.getRowCount (); i++)
			{
			RadiativeModel model =table1Model.getRow (i).radiativeModel;
			if (model != null && !model.equals (""))
				{
				n +=table1Model.getRow (i).numberOfNodes [0];
				n +=table1Model.getRow (i).numberOfNodes [1];
				}
			}
		
		statusBar.setText (Translator.swap ("Archimed2ExportDialog.totalNumberOfNodes") +": " +n);
		}
		
	@Override
	public void actionPerformed (ActionEvent evt)
		{
		if      (evt.getSource ().equals (edgeDefault                  )) synchro           ();
		else if (evt.getSource ().equals (edgeForced                   )) synchro           ();
		else if (evt.getSource ().equals (removeModel                  )) removeModelAction ();
		else if (evt.getSource ().equals (edit                         )) editAction        ();
		else if (evt.getSource ().equals (ok                           )) okAction          ();
		else if (evt.getSource ().equals (cancel                       )) setValidDialog    (false);
		else if (evt.getSource ().equals (help                         )) {}
		}

	/**
	 * Keeps the four edge fields editable only while forced edges is chosen; init calls it once so
	 * the first state matches the saved setting.
	 */
	private void synchro ()
		{
		edgeMin_x.setEnabled (edgeForced.isSelected ());
		edgeMin_y.setEnabled (edgeForced.isSelected ());
		edgeMax_x.setEnabled (edgeForced.isSelected ());
		edgeMax_y.setEnabled (edgeForced.isSelected ());
		}
	
	/**
	 * Checks fields in screen order and stops at the first invalid one with a message. Accepted
	 * ranges: angle -180..180, latitude -90..90, clearness 0..1, rediffusion threshold 0..1. Ray
	 * count and the three partition counts must be ints > 0, and the optical path length must be >
	 * 0. All bounds except the "> 0" ones are inclusive.
	 */
	private boolean checkParameters ()
		{
		// d and i are reused for each numeric field that is checked.
		double d;
		
		if (!Check.isDouble (yToNorthAngle_CW_deg.getText ().trim ()))
			{
			MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.yToNorthAngle_CW_degMustBeADoubleWithin-180and180"));
			return false;
			}
		if ((d =Check.doubleValue (yToNorthAngle_CW_deg.getText ().trim ())) < -180 || d > 180)
			{
			MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.yToNorthAngle_CW_degMustBeADoubleWithin-180and180"));
			return false;
			}
		// Each value is saved to Settings as soon as it passes, so a failure further down leaves
		// the earlier valid values saved.
		Settings.setProperty ("archimed2.export.yToNorthAngle_CW_deg", yToNorthAngle_CW_deg.getText ().trim ());

		// The forced flag is saved before the edge values are checked, even if they then fail.
		Settings.setProperty ("archimed2.export.edge.forced", edgeForced.isSelected ());
		if (edgeForced.isSelected ())
			{
			if (!Check.isDouble (edgeMin_x.getText ().trim ()))
				{
				MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.edgeMin_xMustBeANumber"));
				return false;
				}
			if (!Check.isDouble (edgeMin_y.getText ().trim ()))
				{
				MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.edgeMin_yMustBeANumber"));
				return false;
				}
			if (!Check.isDouble (edgeMax_x.getText ().trim ()))
				{
				MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.edgeMax_xMustBeANumber"));
				return false;
				}
			if (!Check.isDouble (edgeMax_y.getText ().trim ()))
				{
				MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.edgeMax_yMustBeANumber"));
				return false;
				}
	    double xMin =Check.doubleValue (edgeMin_x.getText ().trim ());
	    double yMin =Check.doubleValue (edgeMin_y.getText ().trim ());
	    double xMax =Check.doubleValue (edgeMax_x.getText ().trim ());
	    double yMax =Check.doubleValue (edgeMax_y.getText ().trim ());
	    // The comparison is strict, so the saved defaults of 0 and 0 fail, and forcing edges needs
	    // real bounds to be typed first.
	    if (xMin >= xMax)
				{
				MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.edgeMin_xMustBeLowerThanEdgeMax_x"));
				return false;
				}
	    if (yMin >= yMax)
				{
				MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.edgeMin_yMustBeLowerThanEdgeMax_y"));
				return false;
				}
			Settings.setProperty ("archimed2.export.edge.min.x", xMin);
			Settings.setProperty ("archimed2.export.edge.min.y", yMin);
			Settings.setProperty ("archimed2.export.edge.max.x", xMax);
			Settings.setProperty ("archimed2.export.edge.max.y", yMax);
			}
	
		if (!Check.isDouble (latitude_deg.getText ().trim ()))
			{
			MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.latitudeMustBeADoubleWithin0-360"));
			return false;
			}
		if ((d =Check.doubleValue (latitude_deg.getText ().trim ())) < -90 || d > 90)
			{
			MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.latitudeMustBeADoubleWithin0-360"));
			return false;
			}
		Settings.setProperty ("archimed2.export.latitude_deg", latitude_deg.getText ().trim ());

		if (!Check.isDouble (clearness.getText ().trim ()))
			{
			MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.clearnessMustBeADoubleWithin0-1"));
			return false;
			}
		if ((d =Check.doubleValue (clearness.getText ().trim ())) < 0 || d > 1)
			{
			MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.clearnessMustBeADoubleWithin0-1"));
			return false;
			}
		Settings.setProperty ("archimed2.export.clearness", clearness.getText ().trim ());

		// The time texts are parsed only to check their format; okAction parses them again.
		try {new Time (time1.getText ().trim ());}
		catch (Exception e) {MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.time1FormatIsYYYY/jjj/hh.mm")); return false;}
		try {new Time (time2.getText ().trim ());}
		catch (Exception e) {MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.time2FormatIsYYYY/jjj/hh.mm")); return false;}
		Settings.setProperty ("archimed2.export.time1", time1.getText ().trim ());
		Settings.setProperty ("archimed2.export.time2", time2.getText ().trim ());

		if (!Check.isInt (numberOfRaysPerDirection.getText ().trim ()))
			{
			MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.numberOfRaysPerDirectionMustBeAPositiveInt"));
			return false;
			}
		int i;
		if ((i =Check.intValue (numberOfRaysPerDirection.getText ().trim ())) <= 0)
			{
			MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.numberOfRaysPerDirectionMustBeAPositiveInt"));
			return false;
			}
		Settings.setProperty ("archimed2.export.numberOfRaysPerDirection", numberOfRaysPerDirection.getText ().trim ());

		if (!Check.isDouble (thresholdCoefficientForRediffusion_0_1.getText ().trim ()))
			{
			MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.thresholdCoefficientForRediffusion_0_1MustBeBetween0And1"));
			return false;
			}
		if ((d =Check.doubleValue (thresholdCoefficientForRediffusion_0_1.getText ().trim ())) < 0 || d > 1)
			{
			MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.thresholdCoefficientForRediffusion_0_1MustBeBetween0And1"));
			return false;
			}
		Settings.setProperty ("archimed2.export.thresholdCoefficientForRediffusion_0_1",
				thresholdCoefficientForRediffusion_0_1.getText ().trim ());

		if (!Check.isDouble (maxLengthForAnOpticalPath_m.getText ().trim ()))
			{
			MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.maxLengthForAnOpticalPath_mMustBeAPositiveNumber"));
			return false;
			}
		if ((d =Check.doubleValue (maxLengthForAnOpticalPath_m.getText ().trim ())) <= 0)
			{
			MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.maxLengthForAnOpticalPath_mMustBeAPositiveNumber"));
			return false;
			}
		Settings.setProperty ("archimed2.export.maxLengthForAnOpticalPath_m", maxLengthForAnOpticalPath_m.getText ().trim ());

		if (!Check.isInt (xSpacePartitioning.getText ().trim ()))
			{
			MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.xSpacePartitioningMustBeAPositiveInt"));
			return false;
			}
		if ((i =Check.intValue (xSpacePartitioning.getText ().trim ())) <= 0)
			{
			MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.xSpacePartitioningMustBeAPositiveInt"));
			return false;
			}
		if (!Check.isInt (ySpacePartitioning.getText ().trim ()))
			{
			MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.ySpacePartitioningMustBeAPositiveInt"));
			return false;
			}
		if ((i =Check.intValue (ySpacePartitioning.getText ().trim ())) <= 0)
			{
			MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.ySpacePartitioningMustBeAPositiveInt"));
			return false;
			}
		if (!Check.isInt (zSpacePartitioning.getText ().trim ()))
			{
			MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.zSpacePartitioningMustBeAPositiveInt"));
			return false;
			}
		if ((i =Check.intValue (zSpacePartitioning.getText ().trim ())) <= 0)
			{
			MessageDialog.print (this, Translator.swap ("Archimed2ExportDialog.zSpacePartitioningMustBeAPositiveInt"));
			return false;
			}
		// The partition counts are saved only once all three have passed.
		Settings.setProperty ("archimed2.export.xSpacePartitioning", xSpacePartitioning.getText ().trim ());
		Settings.setProperty ("archimed2.export.ySpacePartitioning", ySpacePartitioning.getText ().trim ());
		Settings.setProperty ("archimed2.export.zSpacePartitioning", zSpacePartitioning.getText ().trim ());
		
		// The check boxes need no check and are always saved when the method reaches this point.
		Settings.setProperty ("archimed2.export.with.color.gradient", withColorGradient.isSelected ());
		Settings.setProperty ("archimed2.export.with.images",         withImages.isSelected ());
		
		return true;
		}

	/**
	 * Builds the widgets and fills each field from Settings, so values saved by a previous
	 * successful check reappear, with the given defaults when a key is missing. Plants and the
	 * type table share a vertical split, the scene, light and ray-tracing panels and the check
	 * boxes sit below it, and OK, Cancel and Help are at the bottom.
	 */
	private void createUI  ()
		{
		JPanel            mainPanel =new JPanel (new BorderLayout ());
		// The title shows the number of distinct backup files, for example "(3)" for three rows.
		ColumnPanel       plantsPanel =new ColumnPanel (Translator.swap ("Archimed2ExportDialog.plantsInTheScene") +" (" +plantList.getModel ().getSize () +")");
		plantsPanel.add (new JScrollPane (plantList));
		plantList.setVisibleRowCount (4);
		plantsPanel.addStrut0 ();
		
		ColumnPanel       radiativeModelsPanel =new ColumnPanel (Translator.swap ("Archimed2ExportDialog.radiativeModels"));
		// - Upper note
		JPanel            tablePanel =new JPanel (new BorderLayout ());
		LinePanel         noteLine =new LinePanel ();
		noteLine.add (new JLabel (Translator.swap ("Archimed2ExportDialog.onlyNodesWith3DMeshesAreConsidered")));
		noteLine.addStrut0 ();
		tablePanel.add (noteLine, BorderLayout.NORTH);
		// - Table
		JScrollPane       tableScroll =new JScrollPane (table1);
		tablePanel.add (tableScroll, BorderLayout.CENTER);
		table1.setPreferredScrollableViewportSize (new Dimension (750, 100));
		// - Lower buttons
		LinePanel         tableButtons =new LinePanel ();
		// Created here, so updateNumberOfNodes can run only after createUI.
		statusBar =new JLabel ();
		tableButtons.add (statusBar);
		tableButtons.addGlue ();
		removeModel =new JButton (Translator.swap ("Archimed2ExportDialog.removeModel")); removeModel.addActionListener (this); tableButtons.add (removeModel);
		edit        =new JButton (Translator.swap ("Archimed2ExportDialog.editSelectedLines"     ));   edit.addActionListener (this); tableButtons.add (edit);
		tableButtons.addStrut0 ();
		tablePanel.add (tableButtons, BorderLayout.SOUTH);
		radiativeModelsPanel.add (tablePanel);
		radiativeModelsPanel.addStrut0 ();

		JSplitPane        split =new JSplitPane (JSplitPane.VERTICAL_SPLIT, plantsPanel, radiativeModelsPanel);
		split.setContinuousLayout (true);
		// A resize weight of 0.5 gives each half of the split the same share of any extra height.
		split.setResizeWeight (0.5);
		mainPanel.add (split, BorderLayout.CENTER);


		// -------------------
		ColumnPanel       bottom =new ColumnPanel (); mainPanel.add (bottom, BorderLayout.SOUTH);
		
		// .---------------.
		// | 2. Scene      |
		// '---------------'
		ColumnPanel       scenePanel =new ColumnPanel (Translator.swap ("Archimed2ExportDialog.scene"));
		bottom.add (scenePanel);
		// - yToNorthAngle_CW parameter :
		LinePanel         yToNorthLine =new LinePanel ();
		yToNorthLine.add (new JWidthLabel (Translator.swap ("Archimed2ExportDialog.yToNorthAngle_CW_deg") +" : ", 150));
		yToNorthAngle_CW_deg =new JTextField (10);
		yToNorthAngle_CW_deg.setText (Settings.getProperty ("archimed2.export.yToNorthAngle_CW_deg", "0"));
		yToNorthAngle_CW_deg.addActionListener (this);
		yToNorthLine.add (yToNorthAngle_CW_deg);
		yToNorthLine.addGlue ();
		scenePanel.add (yToNorthLine);

		// - Edge parameters :
		LinePanel         edgeDefaultLine =new LinePanel ();
		edgeDefault =new JRadioButton (Translator.swap ("Archimed2ExportDialog.edgeDefault"));
		edgeDefault.addActionListener (this);
		edgeDefaultLine.add (edgeDefault);
		edgeDefaultLine.addGlue ();
		scenePanel.add (edgeDefaultLine);
		LinePanel         edgeForcedLine =new LinePanel ();
		edgeForced =new JRadioButton (Translator.swap ("Archimed2ExportDialog.edgeForced"));
		edgeForced.addActionListener (this);
		edgeForcedLine.add (edgeForced);
		edgeForcedLine.addGlue ();
		scenePanel.add (edgeForcedLine);
		group1 =new ButtonGroup ();
		group1.add (edgeDefault);
		group1.add (edgeForced);
		// Exactly one radio button ends up selected: a saved forced flag picks edgeForced,
		// otherwise edgeDefault.
		boolean b =Settings.getProperty ("archimed2.export.edge.forced", false);
		group1.setSelected (edgeDefault.getModel (), !b);
		group1.setSelected (edgeForced .getModel (),  b);
    LinePanel         edgeMinLine =new LinePanel ();
		edgeMinLine.add (new JLabel (Translator.swap ("Archimed2ExportDialog.edgeMin_x") +" : "));
		edgeMin_x =new JTextField ();
		edgeMin_x.setText (Settings.getProperty ("archimed2.export.edge.min.x", "0"));
		edgeMinLine.add (edgeMin_x);
		edgeMinLine.add (new JLabel (Translator.swap ("Archimed2ExportDialog.edgeMin_y") +" : "));
		edgeMin_y =new JTextField ();
		edgeMin_y.setText (Settings.getProperty ("archimed2.export.edge.min.y", "0"));
		edgeMinLine.add (edgeMin_y);
		edgeMinLine.addStrut0 ();
		scenePanel.add (edgeMinLine);
    LinePanel         edgeMaxLine =new LinePanel ();
		edgeMaxLine.add (new JLabel (Translator.swap ("Archimed2ExportDialog.edgeMax_x") +" : "));
		edgeMax_x =new JTextField ();
		edgeMax_x.setText (Settings.getProperty ("archimed2.export.edge.max.x", "0"));
		edgeMaxLine.add (edgeMax_x);
		edgeMaxLine.add (new JLabel (Translator.swap ("Archimed2ExportDialog.edgeMax_y") +" : "));
		edgeMax_y =new JTextField ();
		edgeMax_y.setText (Settings.getProperty ("archimed2.export.edge.max.y", "0"));
		edgeMaxLine.add (edgeMax_y);
		edgeMaxLine.addStrut0 ();
		scenePanel.add (edgeMaxLine);


		// .---------------------.
		// | 3. Incident light   |
		// '---------------------'
		ColumnPanel       incidentPanel =new ColumnPanel (Translator.swap ("Archimed2ExportDialog.incidentRadiation"));
		bottom.add (incidentPanel);
		LinePanel         latitudeLine =new LinePanel ();
		latitudeLine.add (new JWidthLabel (Translator.swap ("Archimed2ExportDialog.latitude_deg") +" : ", 150));
		latitude_deg =new JTextField (10);
		latitude_deg.setText (Settings.getProperty ("archimed2.export.latitude_deg", "45"));
		latitudeLine.add (latitude_deg);
		latitudeLine.addStrut0 ();
		incidentPanel.add (latitudeLine);
		LinePanel         clearnessLine =new LinePanel ();
		clearnessLine.add (new JWidthLabel (Translator.swap ("Archimed2ExportDialog.clearness") +" : ", 150));
		clearness =new JTextField (10);
		clearness.setText (Settings.getProperty ("archimed2.export.clearness", "0.5"));
		clearnessLine.add (clearness);
		clearnessLine.addStrut0 ();
		incidentPanel.add (clearnessLine);
		LinePanel         time1Line =new LinePanel ();
		time1Line.add (new JWidthLabel (Translator.swap ("Archimed2ExportDialog.time1") +" : ", 150));
		time1 =new JTextField (10);
		time1.setText (Settings.getProperty ("archimed2.export.time1", "2012/1/1"));
		time1Line.add (time1);
		time1Line.addStrut0 ();
		incidentPanel.add (time1Line);
		LinePanel         time2Line =new LinePanel ();
		time2Line.add (new JWidthLabel (Translator.swap ("Archimed2ExportDialog.time2") +" : ", 150));
		time2 =new JTextField (10);
		time2.setText (Settings.getProperty ("archimed2.export.time2", "2012/12/24"));
		time2Line.add (time2);
		time2Line.addStrut0 ();
		incidentPanel.add (time2Line);
		LinePanel         raysLine =new LinePanel ();
		raysLine.add (new JWidthLabel (Translator.swap ("Archimed2ExportDialog.numberOfRaysPerDirection") +" : ", 150));
		numberOfRaysPerDirection =new JTextField (10);
		numberOfRaysPerDirection.setText (Settings.getProperty ("archimed2.export.numberOfRaysPerDirection", "10000"));
		raysLine.add (numberOfRaysPerDirection);
		raysLine.addStrut0 ();
		incidentPanel.add (raysLine);


		// .----------------------.
		// | 4. Art parameters |
		// '----------------------'
		ColumnPanel       artPanel =new ColumnPanel (Translator.swap ("Archimed2ExportDialog.artParameters"));
		bottom.add (artPanel);
		LinePanel         rediffusionLine =new LinePanel ();
		rediffusionLine.add (new JWidthLabel (Translator.swap ("Archimed2ExportDialog.thresholdCoefficientForRediffusion_0_1") +" : ", 150));
		thresholdCoefficientForRediffusion_0_1 =new JTextField (10);
		// Numeric defaults are turned into text for the field; once a value has been saved, the
		// text stored by checkParameters is read back instead.
		thresholdCoefficientForRediffusion_0_1.setText (Settings.getProperty ("archimed2.export.thresholdCoefficientForRediffusion_0_1", 1e-3) +"");
		rediffusionLine.add (thresholdCoefficientForRediffusion_0_1);
		rediffusionLine.addStrut0 ();
		artPanel.add (rediffusionLine);
		LinePanel         opticalPathLine =new LinePanel ();
		opticalPathLine.add (new JWidthLabel (Translator.swap ("Archimed2ExportDialog.maxLengthForAnOpticalPath_m") +" : ", 150));
		maxLengthForAnOpticalPath_m =new JTextField (10);
		maxLengthForAnOpticalPath_m.setText (Settings.getProperty ("archimed2.export.maxLengthForAnOpticalPath_m", 1000) +"");
		opticalPathLine.add (maxLengthForAnOpticalPath_m);
		opticalPathLine.addStrut0 ();
		artPanel.add (opticalPathLine);
		LinePanel         partitioningLine =new LinePanel ();
		partitioningLine.add (new JLabel (Translator.swap ("Archimed2ExportDialog.xSpacePartitioning") +" : "));
		xSpacePartitioning =new JTextField (5);
		xSpacePartitioning.setText (Settings.getProperty ("archimed2.export.xSpacePartitioning", 30) +"");
		partitioningLine.add (xSpacePartitioning);
		partitioningLine.add (new JLabel (Translator.swap ("Archimed2ExportDialog.ySpacePartitioning") +" : "));
		ySpacePartitioning =new JTextField (5);
		ySpacePartitioning.setText (Settings.getProperty ("archimed2.export.ySpacePartitioning", 30) +"");
		partitioningLine.add (ySpacePartitioning);
		partitioningLine.add (new JLabel (Translator.swap ("Archimed2ExportDialog.zSpacePartitioning") +" : "));
		zSpacePartitioning =new JTextField (5);
		zSpacePartitioning.setText (Settings.getProperty ("archimed2.export.zSpacePartitioning", 30) +"");
		partitioningLine.add (zSpacePartitioning);
		partitioningLine.addStrut0 ();
		artPanel.add (partitioningLine);
		LinePanel         checkLine =new LinePanel ();
		checkLine.addGlue ();
		// Both check boxes start selected when no setting has been saved yet.
		boolean getColorGradientSetting =Settings.getProperty ("archimed2.export.with.color.gradient", true);
		withColorGradient =new JCheckBox (Translator.swap ("Archimed2ExportDialog.withColorGradient"), getColorGradientSetting);
		checkLine.add (withColorGradient);
		boolean getImagesSetting =Settings.getProperty ("archimed2.export.with.images", true);
		withImages        =new JCheckBox (Translator.swap ("Archimed2ExportDialog.withImages"), getImagesSetting);
		checkLine.add (withImages);
		checkLine.addGlue ();
		bottom.add (checkLine);
		bottom.addStrut0 ();
		
		// .----------------.
		// | Control Panel  |
		// '----------------'
		LinePanel         controlPanel =new LinePanel ();
		ok        =new JButton (Translator.swap ("Shared.ok"    ));
		cancel    =new JButton (Translator.swap ("Shared.cancel"));
		help      =new JButton (Translator.swap ("Shared.help"  ));
		ok    .addActionListener (this);
		cancel.addActionListener (this);
		help  .addActionListener (this);
		controlPanel.addGlue ();
		controlPanel.add (ok);
		controlPanel.add (cancel);
		controlPanel.add (help);
		controlPanel.addStrut0 ();

		
		// -------------------------
		// -------------------------
		setLayout (new BorderLayout ());
		add (mainPanel, BorderLayout.CENTER);
		add (controlPanel, BorderLayout.SOUTH);
		}
	
	/**
	 * Builds a path from the simeo.bin system property and prints it three ways; it opens no
	 * dialog. With the property unset, the path starts with "null".
	 */
	public static void main (String args [])
		{
		String fileName =System.getProperty ("simeo.bin") +File.separator +File.separator +"tagada.tsoin";
		System.out.println ("fileName       =" +fileName);
		File file =new File (fileName);
		System.out.println ("file           =" +file);
		System.out.println ("file.getPath ()=" +file.getPath ());
		}
	}

/*
 * Builds the single application window: a docking area holding a 3D view, sketcher, controller,
 * viewers and editors, with an edition toolbar above it and a status bar below it. The constructor
 * sets the look and feel and the docking theme, takes the 3D model and several components from
 * FrontEnd, creates the shared data holders in initializeValues, registers commands, then builds
 * the menu and the UI, whose last step places every dockable in a grid. The same holder objects
 * (static structure, panel list, added trees, meteo, glass, production and tracker data) are
 * passed to the export command, scene editor, electrical design and simulation configuration, so
 * they must exist before createSunCommands and createUI run. Frame size and position are written
 * to Settings on each move or resize and read back at startup.
 */
package jeeb.workspace.sunrapp.gui;

import bibliothek.extension.gui.dock.theme.EclipseTheme;
import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.CGrid;
import bibliothek.gui.dock.common.ColorMap;
import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.event.CDockableStateListener;
import bibliothek.gui.dock.common.intern.AbstractCDockable;
import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.common.menu.CLookAndFeelMenuPiece;
import bibliothek.gui.dock.common.menu.CThemeMenuPiece;
import bibliothek.gui.dock.common.menu.SingleCDockableListMenuPiece;
import bibliothek.gui.dock.common.theme.CEclipseTheme;
import bibliothek.gui.dock.dockable.ScreencaptureMovingImageFactory;
import bibliothek.gui.dock.facile.menu.SubmenuPiece;

import capsis.commongui.command.CommandManager;
import capsis.commongui.command.Quit;
import capsis.commongui.projectmanager.Current;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.UIManager;

import jeeb.lib.command.DuplicateStepCommand;
import jeeb.lib.formats.OPSLoader;
import jeeb.lib.formats.OPSPlantRecord;
import jeeb.lib.formats.OPSScene;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.archi.toolbar.ArchiToolbar;
import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.sketch.gui.SketcherManager;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.ListenedTo;
import jeeb.lib.util.Listener;
import jeeb.lib.util.Log;
import jeeb.lib.util.Settings;
import jeeb.lib.util.SmartColor;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.lib.util.WxHString;
import jeeb.lib.util.task.StatusBar;
import jeeb.workspace.sunrapp.geometry.elements.Panel;
import jeeb.workspace.sunrapp.geometry.elements.Structure;
import jeeb.workspace.sunrapp.gui.command.ArchimedSunRExportCommand;
import jeeb.workspace.sunrapp.gui.command.Colorizer;
import jeeb.workspace.sunrapp.gui.editor.ElectricalDesign;
import jeeb.workspace.sunrapp.gui.editor.SceneEditor;
import jeeb.workspace.sunrapp.gui.editor.SimulationConfiguration;
import jeeb.workspace.sunrapp.gui.editor.electricaldesign.pvmodel.PVSpecification;
import jeeb.workspace.sunrapp.gui.editor.simulationPanel.MeteoDataDialog;
import jeeb.workspace.sunrapp.gui.editor.simulationPanel.TrackerMonitoring;
import jeeb.workspace.sunrapp.gui.toolbar.EditionToolBar;
import jeeb.workspace.sunrapp.gui.viewer.CurveViewer;
import jeeb.workspace.sunrapp.gui.viewer.ElectricalPropertiesViewer;
import jeeb.workspace.sunrapp.gui.viewer.GlassPropertiesViewer;
import jeeb.workspace.sunrapp.gui.viewer.SoilViewer;
import jeeb.workspace.sunrapp.meteo.ExportData;
import jeeb.workspace.sunrapp.module.sunreditor.model.SunRScene;
import jeeb.workspace.sunrapp.photovoltaics.ElectricityProduction;
import jeeb.workspace.sunrapp.photovoltaics.GlassProperties;
import jeeb.workspace.sunrapp.photovoltaics.TrackerData;

/**
 * SunR App MainFrame.
 *
 */
public class MainFrame extends JFrame 
		implements ComponentListener, Listener, CDockableStateListener, ActionListener {

	private static final long serialVersionUID = 1L;

	public static final Dimension TABS_PREFERRED_DIMENSION = new Dimension (350, 400);
	public static final Dimension PANEL3D_PREFERRED_DIMENSION = new Dimension (500, 400);

	private Panel3D panel3D;

	private CGrid grid;
	private CControl control;

	private FrontEnd frontEnd;
	/**
	 * Set only by getInstance; constructing a MainFrame directly does not store it here.
	 */
	private static MainFrame instance = null;

	//The command manager
	public CommandManager commandManager;
	private StatusBar statusBar;
	/**
	 * Static, so it is overwritten from the FrontEnd each time a frame is constructed.
	 */
	private static ArchiModel archiModel;

	private SketcherManager sketchMan;

	private Controller controller;
	private EditionToolBar editToolBar;
	public  MeteoDataDialog meteoDataLoader;

	private ExportData meteoData;

	public PVSpecification pvSpec;
	private ElectricityProduction electricityProduction;
	private GlassProperties glassData;

	public ElectricalPropertiesViewer electricalPropertiesViewer;
	
	public CurveViewer curveViewer;
	public	SoilViewer soilViewer;
	public   SceneEditor sceneEditor;
	public TrackerMonitoring trackerMonitoring;
	
	private Structure staticScene;
	private ArrayList<Panel> pvList;
	private ArrayList<ArchiTree> objectAddInTheScene;
	private TrackerData trackerData;
	private GlassPropertiesViewer glassViewer;
	public ElectricalDesign electricalDesign;
	public SimulationConfiguration simulationConfiguration;

	/**
	 * Static fields reassigned by createUI and positioned by loadMainLayout; loadMainLayout needs
	 * all ten set before it runs.
	 */
	public static DefaultSingleCDockable panel3DDockable;
	public static DefaultSingleCDockable renderDockable;
	public static DefaultSingleCDockable configDockable;
	public static DefaultSingleCDockable electricalViewerDockable;
	public static DefaultSingleCDockable curveViewerDockable;
	public static DefaultSingleCDockable soilViewerDockable;
	public static DefaultSingleCDockable glassViewerDockable;
	public static DefaultSingleCDockable electricalDesignDockable;
	public static DefaultSingleCDockable sceneEditorDockable;
	public static DefaultSingleCDockable simulationDockable;

	/**
	 * MainFrame Constructor.
	 */
	public MainFrame () throws Exception {
		
		try {
			System.gc ();

			UIManager.getInstalledLookAndFeels();

			try {
				// A failure is ignored and the frame keeps whichever look and feel is already
				// installed.
				UIManager.setLookAndFeel ("javax.swing.plaf.nimbus.NimbusLookAndFeel");
			} catch (Exception e) {}

			IconLoader.addPath ("jeeb/workspace/sunrapp/gui/images");

			// The menu pieces in createMainMenu and the docking content area in createUI both read
			// this control, so it must be created first.
			control = new CControl (this);
			EclipseTheme theme = new EclipseTheme ();
			theme.setMovingImageFactory( new ScreencaptureMovingImageFactory(new Dimension(200, 200)));
			control.setTheme (new CEclipseTheme (control, theme));

			frontEnd = new FrontEnd (this);
			// The toolbar and two of the commands take this model, so it must be read before they
			// are built.
			archiModel = frontEnd.getArchiModel ();

			Current.getInstance ().addListener (this);
			setTitle (Translator.swap ("MainFrame.title"));

			commandManager = new CommandManager (this, "sunrapp");
			editToolBar = new EditionToolBar (archiModel, commandManager);

			// The holders must exist before createSunCommands and createUI, which pass them on.
			initializeValues ();
			createSunCommands ();

			// The menu fetches the Colorizer and export commands from commandManager, so it must
			// come after createSunCommands.
			setJMenuBar (createMainMenu ());
			createUI ();
			addComponentListener (this);

			// Last known size and position
			String size = Settings.getProperty ("sunrapp.main.frame.size", "800x500");
			WxHString wh = new WxHString (size);
			
			// Avoid tiny frames
			if (wh.getW () < 800 || wh.getH () < 500) {
				wh = new WxHString ("800x500");
			}
			setSize (wh.getW (), wh.getH ());

			String location = Settings.getProperty ("sunrapp.main.frame.location", "-1x-1");
			System.out.println ("Sun'RApp MainFrame" + " jeeb.sunr.main.frame.location=" + location);
			wh = new WxHString (location);
			System.out.println ("Sun'R App MainFrame" + " wh=" + wh);
			
			// Avoid negative-coordinate frames
			if (wh.getW () >= 0 && wh.getH () >= 0) {
				System.out.println ("SunrAPP MainFrame setLocation (wh.getW (), wh.getH ())");
				setLocation (wh.getW (), wh.getH ());
			} else {
				System.out.println ("Sun'R App MainFrame setLocationRelativeTo (null)");
				setLocationRelativeTo(null);
			}

			// Closing the window goes through escapePressed and the Quit command instead of
			// disposing the frame directly.
			setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);
			addWindowListener (new WindowAdapter () {
				public void windowClosing (WindowEvent evt) {
					escapePressed ();
				}
			});

			AmapDialog.setParentFrame (this);
			setVisible (true);
			// All three commands registered in createSunCommands are at PROJECT level, so they
			// start disabled.
			commandManager.setCommandsEnabled (CommandManager.Level.PROJECT, false);
			
		} catch (Exception exc) {
			Log.println (Log.ERROR, "MainFrame.c ()", "Error during MainFrame construction", exc);
			// The exception is logged and rethrown; getInstance catches it and ends the process.
			throw exc;
		}
	}

	private void initializeValues () {
		pvList =  new ArrayList<Panel> ();
		staticScene = new Structure ();
		objectAddInTheScene = new ArrayList<ArchiTree> ();
		meteoData = new ExportData ();
		glassData = new GlassProperties (0, 0, 0f, 0f, 0f);
		electricityProduction = new ElectricityProduction ();
		trackerData = new TrackerData ();
	}

	/**
	 * Takes whichever scene the map's values iterator yields first, so an empty map throws
	 * NoSuchElementException. Each plant record's file name is resolved through the scene's
	 * getAbsoluteFileName, loaded as a tree, named with the unresolved file name, and placed with
	 * the record's position, inclination and twist.
	 */
	public SunRScene loadOpsScene (String fileName) throws Exception {
		OPSLoader loader = new OPSLoader (fileName);
		Map<Integer, OPSScene> sceneMap = loader.getSceneMap ();
		OPSScene osc = sceneMap.values ().iterator ().next ();

		SunRScene scene = new SunRScene ();
		for (OPSPlantRecord r: osc.plantRecords) {
			String fullFileName = osc.getAbsoluteFileName (r.plantFileName);
			ArchiTree tree = ArchiTree.loadArchiTree (fullFileName);
			tree.setName (r.plantFileName);
			tree.setPositionAndRotation (
					r.x,
					r.y,
					r.z,
					r.inclinationAzimut,
					r.inclinationAngle,
					r.stemTwist,
					false);
			scene.addPlant (tree);
		}
		return scene;
	}

	private void createSunCommands () {
		commandManager.addCommand (new DuplicateStepCommand (this), CommandManager.Level.PROJECT);
		commandManager.addCommand (new Colorizer (this, archiModel), CommandManager.Level.PROJECT);
		// The export command receives the same holder objects that createUI later passes to the
		// editors.
		commandManager.addCommand (new ArchimedSunRExportCommand(this, staticScene,
				pvList, archiModel, objectAddInTheScene, meteoData, electricityProduction, 
				glassData, trackerData), CommandManager.Level.PROJECT);
	}

	/**
	 * Lazily creates the frame; if construction throws, the message and stack trace are printed
	 * and the JVM exits with status -1, so this never returns null.
	 */
	public static MainFrame getInstance () {
		if (instance == null) {
			try {
				instance = new MainFrame ();
			} catch (Exception e) {
				System.out.println ("MainFrame : Can't create MainFrame." + e.getMessage ());
				e.printStackTrace ();
				System.exit (-1);
			}
		}
		return instance;
	}

	public CControl getControl () {
		return control;
	}

	@Override
	public void actionPerformed (ActionEvent evt) {}

	@Override
	public void componentMoved (ComponentEvent e) {
		int x = getLocation ().x;
		int y = getLocation ().y;
		WxHString wh = new WxHString (x, y);
		Settings.setProperty ("sunrapp.main.frame.location", wh.toString ());
	}

	@Override
	public void componentResized (ComponentEvent e) {
		int width = getWidth ();
		int height = getHeight ();
		WxHString wh = new WxHString (width, height);
		Settings.setProperty ("sunrapp.main.frame.size", wh.toString ());
	}

	/**
	 * Also reached from the window-closing handler set up in the constructor.
	 */
	protected void escapePressed () {
		System.out.println ("escape was pressed");
		new Quit (this).execute ();
	}

	@Override
	protected JRootPane createRootPane () {
		return new JRootPane ();
	}

	private void createUI () {
		// Exceptions in this block are printed and construction continues with the rest of the UI.
		try {
			createRootPane ();

			panel3D = frontEnd.getPanel3D ();
			// The 3D view uses a depth range from 1 to 5000 and draws selections in red.
			panel3D.setBufferSize (512);
			panel3D.setFrustumZNear (1);
			panel3D.setFrustumZFar (5000);
			panel3D.setSelectionColor (new SmartColor (Color.red));
			
			sketchMan = frontEnd.getSketcherManager ();
			
			electricalPropertiesViewer = new ElectricalPropertiesViewer ();
			glassViewer = new GlassPropertiesViewer ();
			curveViewer = new CurveViewer ();
			soilViewer = new SoilViewer (); 
			
			sceneEditor = frontEnd.getSceneEditor(this, staticScene, pvList, objectAddInTheScene);

			electricalDesign = frontEnd.getElectricalDesign (this, 
					electricityProduction, 
					electricalPropertiesViewer, 
					glassViewer, 
					glassData);
			
			simulationConfiguration = frontEnd.getSimulationConfiguration (this,
					pvList,
					trackerData,
					meteoData);
		} catch (Exception e) {
			e.printStackTrace ();
		}
		// The toolbar goes north, the status bar south, and the docking content area added below
		// takes the default center slot of the BorderLayout.
		this.getContentPane ().setLayout (new BorderLayout ());

		// Edition toolbar is just on top
		JToolBar toolBar = editToolBar.getToolBar ();
		toolBar.setOrientation (JToolBar.HORIZONTAL);
		this.getContentPane ().add (toolBar, BorderLayout.NORTH);

		statusBar = new StatusBar ();
		// Registering the bar with StatusDispatcher lets status messages sent there appear at the
		// bottom of the frame.
		StatusDispatcher.addListener (statusBar);

		LinePanel l1 = new LinePanel ();
		l1.add (statusBar);
	
		panel3D.setHandler (new ArchiToolbar (panel3D));
		// The returned panel wraps the 3D view with its toolbar on the east side; this wrapper,
		// not panel3D itself, is what gets docked.
		JPanel p = panel3D.getPanel3DWithToolBar (BorderLayout.EAST, 
				true,true,false, false, false);
		panel3D.setOrtho (true);

		this.getContentPane ().add (l1, BorderLayout.SOUTH);

		controller = new Controller (this);

		add (control.getContentArea ());
		
		// The content of the main frame is mainly made of CDockable-s,
		// create each group of components as a CDockable.
		//
		panel3DDockable = createSingleDockablePanels (p, Translator.swap ("MainFrame.3DView"));

		// Create the sketcher Panel
		renderDockable = createSingleDockablePanels (sketchMan, Translator.swap ("MainFrame.sketcherManager"));
	
		// Create the Controller panel
		configDockable = createSingleDockablePanels (controller, Translator.swap ("MainFrame.controller"));
		
		curveViewerDockable = createSingleDockablePanels (curveViewer, 
													Translator.swap ("MainFrame.curveViewer"));
		soilViewerDockable = createSingleDockablePanels (soilViewer, 
				Translator.swap ("MainFrame.soilViewer"));

		glassViewerDockable = createSingleDockablePanels (glassViewer, 
													Translator.swap ("MainFrame.glassViewer"));
	
		electricalViewerDockable = createSingleDockablePanels (electricalPropertiesViewer, 
													Translator.swap ("MainFrame.chartView"));
		
		sceneEditorDockable =  createSingleDockablePanels (sceneEditor, 
		Translator.swap ("MainFrame.sceneEditor"));				
		
		electricalDesignDockable =  createSingleDockablePanels (electricalDesign,  
		Translator.swap ("MainFrame.electricalDesign"));		
			
		simulationDockable =  createSingleDockablePanels (simulationConfiguration,  
		Translator.swap ("MainFrame.simulationConfiguration"));	
		
		// Must run after all ten dockables above exist, since it places and shows each one.
		loadMainLayout ();
		
		setResizable (true);

	}

	/**
	 * Returns null until loadMainLayout has created the grid.
	 */
	public CGrid getDockableGrid () {
		return grid;
	}

	/**
	 * Coordinates are relative grid units; dockables given identical bounds are combined into one
	 * stack of tabs, which loadMainLayout uses for its three groups.
	 */
	public void addToDockableGrid (double x, double y, double width, double height, AbstractCDockable dockable) {
		grid.add (x, y, width, height, dockable);
		dockable.setVisible (true);
	}

	/**
	 * The name serves both as the dockable's unique id and its title, so each call needs a
	 * distinct name. The frame listens to every dockable's state changes, which drives
	 * visibilityChanged.
	 */
	public DefaultSingleCDockable createSingleDockablePanels (Component panel, String name) {

		// Compose various components in CDockables
		DefaultSingleCDockable dockable = new DefaultSingleCDockable (name, panel);
	
		dockable.setTitleShown (true);
		dockable.setTitleText (name);
		dockable.setCloseable (true);
		dockable.setMaximizable (true);
		dockable.setMinimizable (false);
		dockable.setExternalizable (true);
		dockable.addCDockableStateListener (this);

		ColorMap map = dockable.getColors ();
		map.setColor ("title.background", Color.GRAY);
		// Unfocused titles are gray, and the focused title is dark green (red 0, green 0.5, blue
		// 0).
		map.setColor ("title.background.focused", new Color (0.0f, 0.5f, 0.0f));

		return dockable;
	}

	// Create the main menu
	//
	private JMenuBar createMainMenu () {
		// One Display menu with submenus listing dockables to show or hide, look and feel and
		// theme, followed by the Colorizer and export commands.
		JMenuBar menuBar = new JMenuBar ();
		JMenu menu;

		// The display menu : automatic creation of CheckBoxMenuItems in order to
		// enable showing or hiding any created dockable
		//
		// -----------------------------
		SubmenuPiece settingsDisplay = new SubmenuPiece (Translator.swap ("View"), 
					false, new SingleCDockableListMenuPiece (control));
		SubmenuPiece settingsLF = new SubmenuPiece (Translator.swap ("MainFrame.lookAndFeel"), 
					false, new CLookAndFeelMenuPiece (control));
		SubmenuPiece settingsTheme = new SubmenuPiece (Translator.swap ("MainFrame.theme"), 
					false, new CThemeMenuPiece (control));
		// -----------------------------

		// Adding the menu
		menu = new JMenu (Translator.swap ("MainFrame.displayMenu"));
		menu.add (settingsDisplay.getMenu ());
		menu.add (settingsLF.getMenu ());
		menu.add (settingsTheme.getMenu ());

		// Commands registered in the CommandManager
		menu.add (commandManager.getCommand (Colorizer.class));
		menu.add (commandManager.getCommand (ArchimedSunRExportCommand.class));

		menu.add (new JSeparator ());
		menuBar.add (menu);

		return menuBar;
	}

	/**
	 *  Listener interface.
	 */
	public void somethingHappened (ListenedTo source, Object event) {}

	public FrontEnd getFrontEnd () {
		return frontEnd;
	}

	@Override
	public void externalized (CDockable arg0) {}

	@Override
	public void maximized (CDockable arg0) {}

	@Override
	public void minimized (CDockable arg0) {}

	@Override
	public void normalized (CDockable arg0) {}

	/**
	 * Copies the dockable's visibility onto the first component of its content pane, which for
	 * dockables from createSingleDockablePanels is the panel passed in.
	 */
	@Override
	public void visibilityChanged (CDockable arg0) {
		((DefaultSingleCDockable) arg0).getContentPane ().getComponent (0).setVisible (arg0.isVisible ());
	}

	public void componentShown(ComponentEvent arg0) {}

	public void componentHidden(ComponentEvent arg0) {}

	public void loadMainLayout () {
		// A new grid is made on each call, so calling again rebuilds the layout from scratch.
		grid = new CGrid (control);

		// Five viewers share x 0.5, width 0.75, height 0.8 and form one stack; render and config
		// share the left column (width 0.25, height 1.0), and the three editors stack below it at
		// y 1.0 with height 1.2.
		this.addToDockableGrid (0.5, 0.0, 0.75, 0.8, glassViewerDockable);
		this.addToDockableGrid (0.5, 0.0, 0.75, 0.8, electricalViewerDockable);
		this.addToDockableGrid (0.5, 0.0, 0.75, 0.8, curveViewerDockable);
		this.addToDockableGrid (0.5, 0.0, 0.75, 0.8, soilViewerDockable);
		this.addToDockableGrid (0.5, 0.0, 0.75, 0.8, panel3DDockable);
		this.addToDockableGrid (0.0, 0.0, 0.25, 1.0, renderDockable);
		this.addToDockableGrid (0.0, 0.0, 0.25, 1.0, configDockable);
		this.addToDockableGrid (0.0, 1.0, 0.25, 1.2, sceneEditorDockable);
		this.addToDockableGrid (0.0, 1.0, 0.25, 1.2, electricalDesignDockable);
		this.addToDockableGrid (0.0, 1.0, 0.25, 1.2, simulationDockable);

		// Only after deploy are the dockables part of the content area, so the visibility settings
		// below follow it.
		control.getContentArea ().deploy (grid);

		// The four chart-like viewers and the renderer start hidden; users can show them again
		// from the View submenu.
		electricalViewerDockable.setVisible (false);
		glassViewerDockable.setVisible (false);
		curveViewerDockable.setVisible (false);
		soilViewerDockable.setVisible (false);
		
		panel3DDockable.setVisible (true);
		renderDockable.setVisible (false);
		configDockable.setVisible (true);
		
		simulationDockable.setVisible (true);
		electricalDesignDockable.setVisible (true);
        sceneEditorDockable.setVisible (true);
        
        // Selects the scene editor tab within the stack it shares with electrical design and
        // simulation.
        sceneEditorDockable.toFront(); 
	}
}

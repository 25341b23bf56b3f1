/*
 * Builds and runs the Xplo main window: a single JFrame that hosts a DockingFrames CControl, a
 * command-driven menu bar, an edition toolbar, a status bar and a set of docked views taken from
 * FrontEnd. The constructor's order matters: FrontEnd supplies the ArchiModel that the commands
 * and toolbar take, the commands must be registered before the menu and the step popup look them
 * up by class, and createUI must build the dockables before a saved layout is read over the
 * default one. Window size and location go to Settings on every move or resize and are read back
 * at the next start. Closing the window runs the Quit command, and the Quit notification received
 * in somethingHappened writes the dock layout to a file.
 */
package jeeb.xplo.gui;

import bibliothek.extension.gui.dock.theme.EclipseTheme;
import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.CGrid;
import bibliothek.gui.dock.common.ColorMap;
import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.SingleCDockable;
import bibliothek.gui.dock.common.event.CDockableStateListener;
import bibliothek.gui.dock.common.intern.AbstractCDockable;
import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.common.menu.CLayoutChoiceMenuPiece;
import bibliothek.gui.dock.common.menu.CLookAndFeelMenuPiece;
import bibliothek.gui.dock.common.menu.CThemeMenuPiece;
import bibliothek.gui.dock.common.menu.SingleCDockableListMenuPiece;
import bibliothek.gui.dock.common.theme.CEclipseTheme;
import bibliothek.gui.dock.dockable.ScreencaptureMovingImageFactory;
import bibliothek.gui.dock.facile.menu.SubmenuPiece;

import capsis.commongui.command.CloseProject;
import capsis.commongui.command.CommandManager;
import capsis.commongui.command.CommandManager.Level;
import capsis.commongui.command.NewProject;
import capsis.commongui.command.OpenProject;
import capsis.commongui.command.Quit;
import capsis.commongui.command.SaveAsProject;
import capsis.commongui.command.SaveProject;
import capsis.commongui.projectmanager.Current;
import capsis.commongui.projectmanager.ProjectManager;
import capsis.commongui.projectmanager.StepPopup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

import jeeb.lib.command.DuplicateStepCommand;
import jeeb.lib.command.SwitchEditableCommand;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.archi.toolbar.ArchiToolbar;
import jeeb.lib.sketch.extraction.ChartView;
import jeeb.lib.sketch.extraction.ExtractionViewManager;
import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.sketch.gui.SelectionManager;
import jeeb.lib.sketch.gui.SketcherManager;
import jeeb.lib.util.ActionCommand;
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
import jeeb.xplo.gui.command.About;
import jeeb.xplo.gui.command.AnimationSave;
import jeeb.xplo.gui.command.Colorizer;
import jeeb.xplo.gui.command.ComputeGeometry;
import jeeb.xplo.gui.command.Console;
import jeeb.xplo.gui.command.EditionLayout;
import jeeb.xplo.gui.command.EnableGeometryOnTheFly;
import jeeb.xplo.gui.command.Export;
import jeeb.xplo.gui.command.ExtractionLayout;
import jeeb.xplo.gui.command.GeometryRules;
import jeeb.xplo.gui.command.GroovyScript;
import jeeb.xplo.gui.command.ImageSave;
import jeeb.xplo.gui.command.Import;
import jeeb.xplo.gui.command.ImportFromClipboard;
import jeeb.xplo.gui.command.Logs;
import jeeb.xplo.gui.command.MemoryMonitorCommand;
import jeeb.xplo.gui.command.MeshBuilder;
import jeeb.xplo.gui.command.Render;
import jeeb.xplo.gui.command.SelectAttribute;
import jeeb.xplo.gui.command.SelectTopology;
import jeeb.xplo.gui.command.SelectTraverseFunction;
import jeeb.xplo.gui.command.SelectType;
import jeeb.xplo.gui.toolbar.EditionToolBar;
import jeeb.xplo.gui.view.SceneListView;
import jeeb.xplo.gui.view.SequenceExtractor;
import jeeb.xplo.gui.view.browser.ArchiTreeTableView;
import jeeb.xplo.kernel.XploStarter;

/**
 * MainFrame is the GUI class for Xplo
 * 
 */
public class MainFrame extends JFrame implements ComponentListener, Listener,
		CDockableStateListener {

	/**
	 * Public preferred size for tab panels, 350 wide by 400 high; the 3D constant below is 500 by
	 * 400.
	 */
	public static final Dimension TABS_PREFERRED_DIMENSION = new Dimension(350,
			400);
	public static final Dimension PANEL3D_PREFERRED_DIMENSION = new Dimension(
			500, 400);

	/**
	 * Taken from frontEnd in the constructor and shared with the toolbar, geometry commands,
	 * selection and script menus, TypePanel and SceneListView.
	 */
	private ArchiModel archiModel;
	private Panel3D panel3D;
	private SketcherManager sketchMan;
	private EditionToolBar editToolBar;
	private ProjectManager projectManager;
	private CommandManager commandManager;
	private ArchiTreeTableView treeView;
	private SelectionManager selMan;
	private ExtractionViewManager extractionView;
	private ChartView chartView;
	private SequenceExtractor sequenceExtractor;
	private JMenu scriptMenu;
	private TypePanel topologyAdderView;
	private JMenu helpMenu;

	// Dock configuration related stuff
	private CGrid grid;
	/**
	 * Docking controller: its content area fills the frame centre, it reads and writes the layout
	 * file and it feeds the display submenus.
	 */
	private CControl control;

	/**
	 * Source of the model, the 3D panel and the views that createUI wraps into dockables.
	 */
	private FrontEnd frontEnd;

	/**
	 * Set once by getInstance; stays null until the first call succeeds.
	 */
	private static MainFrame instance = null;

	private StatusBar statusBar;
	/**
	 * Check box bound to the EnableGeometryOnTheFly command; createMainMenu starts it unchecked.
	 */
	public JCheckBoxMenuItem geomOnTheFlyMenuItem;

	/**
	 * Static and assigned in createUI; loadEditionLayout and loadExtractionLayout read them, so
	 * they must run after createUI.
	 */
	public static DefaultSingleCDockable extractionDockable;
	public static DefaultSingleCDockable chartDockable;
	public static DefaultSingleCDockable panel3DDockable;
	public static DefaultSingleCDockable treeDockable;
	public static DefaultSingleCDockable renderDockable;
	public static DefaultSingleCDockable inspectorDockable;
	public static DefaultSingleCDockable topoAdderDockable;
	public static DefaultSingleCDockable sceneListViewDockable;
	public static DefaultSingleCDockable projectManDockable;
	public static DefaultSingleCDockable attributeViewDockable;
	public static DefaultSingleCDockable sequenceExtractorDockable;

	/**
	 * MainFrame constructor.
	 */
	private MainFrame() throws Exception {



		// Any exception is logged and rethrown, which makes getInstance exit the JVM.
		try {
			System.gc();

			// If the system look and feel cannot be set, the exception is swallowed and the
			// default one stays.
			try {
				UIManager.setLookAndFeel(UIManager
						.getSystemLookAndFeelClassName());
			} catch (Exception exc) {
			}

			// Registers the folder the menu icons such as new_16.png are loaded from.
			IconLoader.addPath("jeeb/xplo/gui/images");

			// The control is owned by this frame; the Eclipse theme shows a 200 by 200 screen
			// capture of a dockable while it is being dragged.
			control = new CControl(this);
			EclipseTheme theme = new EclipseTheme();
			theme
					.setMovingImageFactory(new ScreencaptureMovingImageFactory(
							new Dimension(200, 200)));
			control.setTheme(new CEclipseTheme(control, theme));

			// FrontEnd must exist first because archiModel is passed to the toolbar and to the
			// commands created just below.
			frontEnd = new FrontEnd(this);
			this.archiModel = frontEnd.getArchiModel();

			// MainFrame receives Current's events.
			Current.getInstance().addListener(this);

			setTitle(Translator.swap("MainFrame.title"));
			this.projectManager = new ProjectManager(this);

			// Must exist before createXploCommands and createMainMenu, which both use it.
			commandManager = new CommandManager(this, "xplo");
			editToolBar = new EditionToolBar(this.archiModel, commandManager);

			createXploCommands();

			// Draws Swing tree connecting lines solid black for trees that read these UI defaults.
			UIManager.put("Tree.hash", new ColorUIResource(Color.black));
			UIManager.put("Tree.line", new ColorUIResource(Color.black));
			UIManager.put("Tree.lineTypeDashed", false);

			// Built after the commands because each menu item is fetched from commandManager by
			// class.
			this.setJMenuBar(createMainMenu());

			createUI();

			// StepPopup [begin]
			// Entries in the Project Manager step popup menu //
			List<ActionCommand> actionCommands = new ArrayList<ActionCommand>();
			// These are the same instances registered in createXploCommands, so this step must
			// follow that call.
			actionCommands.add(CommandManager.getInstance().getCommand(
					DuplicateStepCommand.class));
			actionCommands.add(CommandManager.getInstance().getCommand(
					SwitchEditableCommand.class));
			StepPopup.addActionCommands(actionCommands);
			// StepPopup [end]

			// Try to load layout from previous run //
			loadLayout();

			// Registered before setSize and setLocation, so the values applied here are written
			// back through componentResized and componentMoved.
			addComponentListener(this);
			String size = Settings.getProperty("xplo.main.frame.size",
					"800x500");
			WxHString wh = new WxHString(size);
			// Either dimension below the minimum resets both: a stored "1200x400" becomes 800x500
			// because 400 is under 500.
			if (wh.getW() < 800 || wh.getH() < 500)
				wh = new WxHString("800x500");
			this.setSize(wh.getW(), wh.getH());

			String location = Settings.getProperty("xplo.main.frame.location",
					"-1x-1");
			System.out
					.println("xplo MainFrame jeeb.xplo.main.frame.location="
							+ location);
			wh = new WxHString(location);
			System.out.println("xplo MainFrame wh=" + wh);
			// The default "-1x-1" centres the window; "100x50" places it at 100,50; any negative
			// coordinate also centres it.
			if (wh.getW() >= 0 && wh.getH() >= 0) {
				System.out
						.println("xplo MainFrame setLocation (wh.getW (), wh.getH ())");
				this.setLocation(wh.getW(), wh.getH());
			} else {
				System.out
						.println("xplo MainFrame setLocationRelativeTo (null)");
				this.setLocationRelativeTo(null);
			}

			// The close button does not dispose the frame; it goes to escapePressed, which runs
			// the Quit command.
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					escapePressed();
				}
			});

			// Makes somethingHappened receive Quit events, which is where the layout gets saved.
			Quit.staticAddListener(this);

			// Dialogs built on AmapDialog use this frame as their parent.
			AmapDialog.setParentFrame(this);

			this.setVisible(true);
			// Commands registered at Level.PROJECT are switched off once the frame is shown;
			// Level.BASIC ones are left as they are.
			commandManager.setCommandsEnabled(Level.PROJECT, false);

		} catch (Exception exc) {
			// Rethrown after logging so the caller, getInstance, can report it and exit.
			Log.println(Log.ERROR, "MainFrame.c ()",
					"Error during MainFrame construction", exc);
			throw exc;
		}

	}

	/**
	 * Create main section commands.
	 */
	private void createXploCommands() {

		// Level.BASIC is used for Import, ImportFromClipboard, Logs and MemoryMonitorCommand;
		// every other command here is Level.PROJECT. Menus and the step popup look each one up by
		// class, so each class is added once.
		commandManager.addCommand(new Import(this), Level.BASIC);
		commandManager.addCommand(new ImportFromClipboard(this), Level.BASIC);
		commandManager.addCommand(new Export(this), Level.PROJECT);
		commandManager.addCommand(new AnimationSave(this), Level.PROJECT);
		commandManager.addCommand(new Render(this), Level.PROJECT);

		commandManager.addCommand(new DuplicateStepCommand(this),
				Level.PROJECT);
		commandManager.addCommand(new SwitchEditableCommand(this), Level.PROJECT);

		commandManager.addCommand(new Logs(this), Level.BASIC);
		commandManager.addCommand(new MemoryMonitorCommand(this),
				Level.BASIC);

		commandManager.addCommand(new EnableGeometryOnTheFly(this), Level.PROJECT);
		commandManager.addCommand(new ComputeGeometry(this), Level.PROJECT);
		commandManager
				.addCommand(new MeshBuilder(this, archiModel), Level.PROJECT);
		commandManager.addCommand(new GeometryRules(this, archiModel),
				Level.PROJECT);
		commandManager
				.addCommand(new Colorizer(this, archiModel), Level.PROJECT);
		commandManager.addCommand(new ImageSave(this), Level.PROJECT);		
		
		
	}
	
	/**
	 * Singleton can be public.
	 */
	static public MainFrame getInstance() {
		// Lazily creates the frame on first call, with no synchronisation; if construction throws,
		// the JVM exits with status -1, so this never returns null.
		if (instance == null) {
			try {
				instance = new MainFrame();

			} catch (Exception e) {
				System.out.println("MainFrame : Can't create MainFrame."
						+ e.getMessage());
				e.printStackTrace();
				System.exit(-1);
			}
		}
		return instance;
	}

	/**
	 * CControl accessor.
	 */
	public CControl getControl() {
		return control;
	}

	/**
	 * JMenuItem callback.
	 */
	public void actionPerformed(ActionEvent evt) {

	}

	// ----------- implements componentListener -----------//

	public void componentHidden(ComponentEvent e) {
	}

	/**
	 * Stores the position as an "xXy" string under the key the constructor reads at startup.
	 */
	public void componentMoved(ComponentEvent e) {
		int x = this.getLocation().x;
		int y = this.getLocation().y;
		WxHString wh = new WxHString(x, y);
		Settings.setProperty("xplo.main.frame.location", wh.toString());
	}

	/**
	 * Stores the size; at the next start anything under 800x500 is reset by the constructor.
	 */
	public void componentResized(ComponentEvent e) {
		int width = this.getWidth();
		int height = this.getHeight();
		WxHString wh = new WxHString(width, height);
		Settings.setProperty("xplo.main.frame.size", wh.toString());
	}

	public void componentShown(ComponentEvent e) {
	}

	/**
	 * Save current layout.
	 */
	public void saveLayout() {
		// The path is relative to the working directory; an IOException is printed and not passed
		// on.
		File file = new File("./etc/xplo.layout");

		try {
			control.write(file);
			System.out.println("Layout was saved");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Load layout from previous use. Returns true if successful.
	 */
	public boolean loadLayout() {
		// Returns false when the file is missing or reading throws, true once control.read
		// succeeds.
		File file = new File("./etc/xplo.layout");

		try {
			if (!file.exists())
				return false;
			control.read(file);
			System.out.println("Layout was loaded");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Default layout for Edition, one of two available.
	 * 
	 */
	public void loadEditionLayout() {
		// Builds a fresh grid; dockables given the same rectangle become stacked tabs. Left half,
		// full height: tree, render, type adder, scene list. Right half, top 80%: 3D, inspector,
		// extraction. Right half, bottom 20%: project manager, chart.
		grid = new CGrid(control);
		this.addToDockableGrid(0.0, 0.0, 0.5, 1, treeDockable);
		this.addToDockableGrid(0.0, 0.0, 0.5, 1, renderDockable);
		this.addToDockableGrid(0.0, 0.0, 0.5, 1, topoAdderDockable);
		this.addToDockableGrid(0.0, 0.0, 0.5, 1, sceneListViewDockable);

		this.addToDockableGrid(.5, 0.0, 0.5, 0.8, panel3DDockable);
		this.addToDockableGrid(.5, 0.0, 0.5, 0.8, inspectorDockable);

		this.addToDockableGrid(.5, 0.8, 0.5, 0.2, projectManDockable);

		addToDockableGrid(.5, 0.0, 0.5, 0.8, extractionDockable);
		this.addToDockableGrid(.5, 0.8, 0.5, 0.2, chartDockable);

		// Chooses which tab of each stack is in front.
		grid.select(.5, 0.0, 0.5, 0.8, panel3DDockable);
		grid.select(0.0, 0.0, 0.5, 1, treeDockable);

		// Replaces whatever arrangement the content area had with this grid.
		control.getContentArea().deploy(grid);

		treeDockable.setVisible(true);
		renderDockable.setVisible(true);
		panel3DDockable.setVisible(true);
		projectManDockable.setVisible(true);

		// Hiding after deploy closes these views; they can be shown again from the view submenu
		// built on SingleCDockableListMenuPiece.
		topoAdderDockable.setVisible(false);
		sceneListViewDockable.setVisible(false);
		inspectorDockable.setVisible(false);
		extractionDockable.setVisible(false);
		chartDockable.setVisible(false);

	}

	/**
	 * Default layout for Extraction, one of two available.
	 * 
	 */
	public void loadExtractionLayout() {
		// Four equal quadrants: extraction top left, chart top right, tree and project manager
		// stacked bottom left, 3D, inspector and render stacked bottom right.
		grid = new CGrid(control);
		addToDockableGrid(0.0, 0.0, .5, .5, extractionDockable);
		this.addToDockableGrid(.5, .0, .5, .5, chartDockable);
		this.addToDockableGrid(.0, .5, .5, .5, treeDockable);
		this.addToDockableGrid(.0, .5, .5, .5, projectManDockable);
		this.addToDockableGrid(.5, .5, .5, .5, panel3DDockable);
		this.addToDockableGrid(.5, .5, .5, .5, inspectorDockable);
		this.addToDockableGrid(.5, .5, .5, .5, renderDockable);

		grid.select(.5, .5, .5, .5, panel3DDockable);
		grid.select(0.0, .5, .5, .5, treeDockable);

		control.getContentArea().deploy(grid);

		// Render and inspector are placed in the grid but then closed; the others stay visible.
		renderDockable.setVisible(false);
		panel3DDockable.setVisible(true);
		treeDockable.setVisible(true);
		projectManDockable.setVisible(true);
		extractionDockable.setVisible(true);
		chartDockable.setVisible(true);

		inspectorDockable.setVisible(false);

	}

	/**
	 * Called from windowClosing; a new Quit command is built and executed each time.
	 */
	protected void escapePressed() {
		System.out.println("escape was pressed");
		Quit quitCommand = new Quit(this);
		quitCommand.execute();
	}

	/**
	 * Runs on Quit notification from somethingHappened; only writes the dock layout.
	 */
	private void closingTime() {
		saveLayout();
	}

	/**
	 * JFrame's own construction uses this method to build its root pane; it returns a plain
	 * JRootPane.
	 */
	@Override
	protected JRootPane createRootPane() {
		return new JRootPane();
	}

    /**
     * Create the Main Frame, the Menu and the CControl.
     */
    private void createUI () {

        // Exceptions while fetching the views are printed and construction continues.
        try {

        	createRootPane ();
        	
            panel3D = frontEnd.getPanel3D ();
            // Buffer size 512, depth range 1 to 5000, and selected elements drawn in red.
            panel3D.setBufferSize (512);
            panel3D.setFrustumZNear (1);
            panel3D.setFrustumZFar (5000);
            panel3D.setSelectionColor (new SmartColor (Color.red));

            sketchMan = frontEnd.getSketcherManager ();
            selMan = frontEnd.getSelectionManager ();
            treeView = frontEnd.getTreeTableView ();
            extractionView = frontEnd.getExtractionView ();
            chartView = frontEnd.getChartView ();
            

        } catch (Exception e) {
            e.printStackTrace ();
        }

        getContentPane ().setLayout (new BorderLayout ());
        JToolBar toolBar = editToolBar.getToolBar();
        toolBar.setOrientation (JToolBar.HORIZONTAL);
        getContentPane ().add (toolBar, BorderLayout.NORTH);

        
       	// StatusDispatcher forwards status messages to this bar, which sits in the frame's south
       	// region.
       	statusBar = new StatusBar ();
       	StatusDispatcher.addListener (statusBar);

       	LinePanel linePanel = new LinePanel ();
       	linePanel.add (statusBar);

        // dock single panels [begin]
    	panel3D.setHandler(new ArchiToolbar(panel3D)); 	

        // The docked 3D view is this panel with its toolbar on the east side, not the bare
        // panel3D.
        JPanel panelWithToolBar = panel3D.getPanel3DWithToolBar(BorderLayout.EAST, true, true, false, false, false);
        panel3D.setOrtho(true);
        
        getContentPane ().add (linePanel, BorderLayout.SOUTH);

        topologyAdderView = new TypePanel(archiModel);
        SceneListView sceneListView = new SceneListView(archiModel);

        // JFrame.add goes to the content pane, whose BorderLayout puts the dock area in the centre
        // between toolbar and status bar.
        this.add(control.getContentArea());
                
        // The translated title is also the dockable's unique id, so a layout file written under
        // another language holds different ids.
        panel3DDockable = createSingleDockablePanels(panelWithToolBar, 
        	               Translator.swap("MainFrame.3DView"));
        
        treeDockable = createSingleDockablePanels(treeView, 
       		Translator.swap("MainFrame.TreeView"));
        
        renderDockable = createSingleDockablePanels(sketchMan, 
       		Translator.swap("MainFrame.RenderView"));
        
        inspectorDockable = createSingleDockablePanels(selMan, 
        	Translator.swap("MainFrame.InspectorView"));
        
        chartDockable = createSingleDockablePanels(chartView, 
         	Translator.swap("MainFrame.ChartView"));
        topoAdderDockable = createSingleDockablePanels(topologyAdderView,
        	Translator.swap("MainFrame.TopoAdderView"));
        sceneListViewDockable = createSingleDockablePanels(sceneListView,
        	Translator.swap("MainFrame.SceneListView"));
        projectManDockable = createSingleDockablePanels(projectManager,
        	Translator.swap("MainFrame.ProjectManager"));
        extractionDockable = createSingleDockablePanels(extractionView, 
        		Translator.swap("MainFrame.extractionView"));
           
       // dock single panels [end]

        loadEditionLayout();
        setResizable (true);

    }

	public CGrid getDockableGrid() {
		return grid;
	}

	/**
	 * Needs a grid from loadEditionLayout or loadExtractionLayout; it also marks the dockable
	 * visible, and those methods hide some again after deploy.
	 */
	public void addToDockableGrid(double x, double y, double width,
			double height, AbstractCDockable dockable) {
		grid.add(x, y, width, height, dockable);
		dockable.setVisible(true);
	}

	/**
	 * Removes the dockable from the control entirely, not just from view.
	 */
	public void removeDockable(SingleCDockable dockable) {
		control.remove(dockable);
	}

	
	/**
	 * Dock new Jpanels
	 */
	public DefaultSingleCDockable createSingleDockablePanels(Component panel,
	        String name) {

		// The name serves as both id and title. Views can be closed, maximised and externalised
		// but not minimised.
		DefaultSingleCDockable dock = new DefaultSingleCDockable(name, panel);
		dock.setTitleShown(true);
		dock.setTitleText(name);
		dock.setCloseable(true);
		dock.setMaximizable(true);
		dock.setMinimizable(false);
		dock.setExternalizable(true);
		
		// Makes visibilityChanged run for every dockable built here.
		dock.addCDockableStateListener(this);

		ColorMap m = dock.getColors();
		m.setColor("title.background", Color.GRAY);
		// Focused title bars use dark green, 0, 0.5, 0 as floats, about RGB 0, 128, 0.
		m.setColor("title.background.focused",
				new Color(0f, 0.5f, 0.0f));
		return dock;
	}

	/**
	 * Create the complete menu.
	 */
	private JMenuBar createMainMenu() {
		// Menus are added in the order Project, Selection, Script, Display, Geometry, Tool, Help.
		JMenuBar menuBar = null;
		JMenu projectMenu = null, selectionMenu = null, toolMenu = null, geometryMenu = null, displayMenu = null;

		Action action = null;
		ImageIcon icon = null;

		menuBar = new JMenuBar();

		// //////////
		// project //
		// //////////
		projectMenu = new JMenu(Translator.swap("MainFrame.projectMenu"));
		menuBar.add(projectMenu);

		// "new"
		icon = IconLoader.getIcon("new_16.png");
		ImageIcon largeIcon = IconLoader.getIcon("new_24.png");
		// "SmallIcon" and "SwingLargeIconKey" are the values of Action.SMALL_ICON and
		// Action.LARGE_ICON_KEY: 16 pixel icons for menus, 24 pixel for large displays.
		commandManager.getCommand(NewProject.class).putValue("SmallIcon", icon);
		commandManager.getCommand(NewProject.class).putValue("SwingLargeIconKey", largeIcon);
		// "open"
		icon = IconLoader.getIcon("open_16.png");
		largeIcon = IconLoader.getIcon("open_24.png");
		commandManager.getCommand(OpenProject.class).putValue("SmallIcon", icon);
		commandManager.getCommand(OpenProject.class).putValue("SwingLargeIconKey", largeIcon);
		// "close"
		icon = IconLoader.getIcon("close_16.png");
		largeIcon = IconLoader.getIcon("close_24.png");
		commandManager.getCommand(CloseProject.class).putValue("SmallIcon", icon);
		commandManager.getCommand(CloseProject.class).putValue("SwingLargeIconKey", largeIcon);
		// "save"
		icon = IconLoader.getIcon("save_16.png");
		largeIcon = IconLoader.getIcon("save_24.png");
		commandManager.getCommand(SaveProject.class).putValue("SmallIcon", icon);
		commandManager.getCommand(SaveProject.class).putValue("SwingLargeIconKey", largeIcon);
		// "save as"
		icon = IconLoader.getIcon("saveas_16.png");
		largeIcon = IconLoader.getIcon("saveas_24.png");
		commandManager.getCommand(SaveAsProject.class).putValue("SmallIcon", icon);
		commandManager.getCommand(SaveAsProject.class).putValue("SwingLargeIconKey", largeIcon);
		
		
		// Adding an Action builds an item bound to it, so its enabled state follows
		// commandManager.setCommandsEnabled.
		projectMenu.add(commandManager.getCommand(NewProject.class));
		projectMenu.add(commandManager.getCommand(OpenProject.class));
		projectMenu.add(commandManager.getCommand(CloseProject.class));
		projectMenu.add(commandManager.getCommand(SaveProject.class));
		projectMenu.add(commandManager.getCommand(SaveAsProject.class));
		projectMenu.add(commandManager.getCommand(Import.class));
		projectMenu.add(commandManager.getCommand(ImportFromClipboard.class));
		projectMenu.add(commandManager.getCommand(Export.class));
		projectMenu.add(commandManager.getCommand(Quit.class));

		// ////////////
		// selection //
		// ////////////
		selectionMenu = new JMenu(Translator.swap("MainFrame.selectionMenu"));
		menuBar.add(selectionMenu);
		// These actions are created directly here rather than fetched from commandManager.
		selectionMenu.add(new SelectType(this, this.archiModel));
		selectionMenu.add(new SelectAttribute(this, this.archiModel));
		selectionMenu.add(new SelectTopology(this, this.archiModel));
		selectionMenu.add(new SelectTraverseFunction(this, this.archiModel));

		// /////////
		// script //
		// /////////
		this.scriptMenu = new JMenu(Translator.swap("MainFrame.scriptMenu"));
		menuBar.add(this.scriptMenu);
		this.scriptMenu.add(new GroovyScript(this, this.archiModel));
		this.scriptMenu.add(new Console(this));
        
		// ////////////
		// display//
		// ////////////


		SubmenuPiece settingsDisplay = new SubmenuPiece(
				Translator.swap("MainFrame.viewMenu"), false,
				new SingleCDockableListMenuPiece(control));

		SubmenuPiece settingsLF = new SubmenuPiece(
				Translator.swap("MainFrame.lookAndFeel"), false,
				new CLookAndFeelMenuPiece(control));

		SubmenuPiece settingsTheme = new SubmenuPiece(
				Translator.swap("MainFrame.theme"), false,
				new CThemeMenuPiece(control));

		SubmenuPiece settingsPreference = new SubmenuPiece(
				Translator.swap("MainFrame.preference"), false,
				new CLayoutChoiceMenuPiece(control, true));
		
		displayMenu = new JMenu(Translator.swap("MainFrame.displayMenu"));
		displayMenu.add(settingsDisplay.getMenu());
		displayMenu.add(settingsLF.getMenu());
		displayMenu.add(settingsTheme.getMenu());
		displayMenu.add(settingsPreference.getMenu());
		displayMenu.add(new JSeparator());
		// The two entries after the separator are actions built with this frame.
		displayMenu.add(new EditionLayout(this));;
		displayMenu.add(new ExtractionLayout(this));

		menuBar.add(displayMenu);
		
		// ////////////
		// geometry //
		// ////////////

		geometryMenu = new JMenu(Translator.swap("MainFrame.geometryMenu"));
		menuBar.add(geometryMenu);
		// The check box shares the registered EnableGeometryOnTheFly action, so it enables and
		// disables with that command.
		geomOnTheFlyMenuItem = new JCheckBoxMenuItem(
				commandManager.getCommand(EnableGeometryOnTheFly.class));
		geomOnTheFlyMenuItem.setState(false);
		geometryMenu.add(geomOnTheFlyMenuItem);
		
		geometryMenu.add(commandManager.getCommand(ComputeGeometry.class));
		geometryMenu.add(commandManager.getCommand(MeshBuilder.class));
		geometryMenu.add(commandManager.getCommand(GeometryRules.class));
		geometryMenu.add(commandManager.getCommand(Colorizer.class));
	

		// ////////
		// tool //
		// ////////
		toolMenu = new JMenu(Translator.swap("MainFrame.toolMenu"));
		menuBar.add(toolMenu);
		toolMenu.add(commandManager.getCommand(Logs.class));
		toolMenu.add(commandManager.getCommand(MemoryMonitorCommand.class));
		toolMenu.add(commandManager.getCommand(ImageSave.class));
        toolMenu.add(commandManager.getCommand(AnimationSave.class));
		toolMenu.add(commandManager.getCommand(Render.class));

		// ////////
		// help //
		// ////////
		helpMenu = new JMenu(Translator.swap("MainFrame.helpMenu"));
		menuBar.add(helpMenu);

		helpMenu.add(new About(this));
		
		return menuBar;
	}

	/**
	 * Accessor for CommandManager.
	 */
	public CommandManager getCommandManager() {
		return this.commandManager;
	}

	/**
	 * Main method: starts Xplo as its starter does (labels, options, models list, then this frame).
	 */
	public static void main(String[] args) {
		try {
			// Delegates startup to XploStarter; any exception is printed to standard output and
			// main returns.
			XploStarter.main(args);
		} catch (Exception e) {
			System.out
					.println("An error occured during Xplo main frame construction");
			e.printStackTrace(System.out);
		}
	}

	@Override
	public void somethingHappened(ListenedTo origin, Object extraParameter) {
		// Only Quit notifications trigger saving; events from Current and other sources are
		// ignored here.
		if (origin instanceof Quit) {
			closingTime();
		}
	}

	public FrontEnd getFrontEnd() {
		return this.frontEnd;
	}



	@Override
	public void externalized(CDockable dockable) {
	}

	@Override
	public void maximized(CDockable dockable) {
	}

	@Override
	public void minimized(CDockable dockable) {
	}

	@Override
	public void normalized(CDockable dockable) {
	}

	/**
	 * Every dockable that registers this listener is built by createSingleDockablePanels, so the
	 * cast holds; the first child of its content pane is shown or hidden to match the dockable.
	 */
	@Override
	public void visibilityChanged(CDockable dockable) {
		((DefaultSingleCDockable)dockable).getContentPane().getComponent(0).setVisible(dockable.isVisible());
	}
}

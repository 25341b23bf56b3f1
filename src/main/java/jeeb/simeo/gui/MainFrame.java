/*
 * Builds the main Swing window of the Simeo application. A FrontEnd supplies the scene model and
 * most panels, a ProjectManager and a CommandManager are added, and every panel is wrapped as a
 * dockable in one CControl and arranged by one of three grid layouts. Construction order matters:
 * commands are registered before the menus and toolbar look them up by class, and the dockables
 * exist before any layout is loaded or read back. Window size, position and dock layout persist
 * through Settings properties and an etc/simeo.layout file, which is written when the Quit command
 * notifies this frame. Project changes re-run update(), which enables the insert and selection
 * menus only while the scene model is editable.
 */
package jeeb.simeo.gui;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.CGrid;
import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.event.CDockableStateListener;
import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.common.menu.CLayoutChoiceMenuPiece;
import bibliothek.gui.dock.common.menu.CLookAndFeelMenuPiece;
import bibliothek.gui.dock.common.menu.CThemeMenuPiece;
import bibliothek.gui.dock.common.menu.SingleCDockableListMenuPiece;
import bibliothek.gui.dock.facile.menu.SubmenuPiece;

import capsis.commongui.command.CloseProject;
import capsis.commongui.command.CommandManager;
import capsis.commongui.command.NewProject;
import capsis.commongui.command.OpenProject;
import capsis.commongui.command.Quit;
import capsis.commongui.command.SaveAsProject;
import capsis.commongui.command.SaveProject;
import capsis.commongui.projectmanager.Current;
import capsis.commongui.projectmanager.ProjectManager;
import capsis.commongui.projectmanager.StepPopup;
import capsis.kernel.Engine;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import jeeb.lib.command.DuplicateStepCommand;
import jeeb.lib.command.SwitchEditableCommand;
import jeeb.lib.sketch.gui.command.SelectName;
import jeeb.lib.sketch.gui.command.SelectType;
import jeeb.lib.sketch.kernel.AccessoryManager;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchListener;
import jeeb.lib.sketch.scene.gui.command.SelectInPolygon;
import jeeb.lib.sketch.scene.kernel.SceneModel;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.ListenedTo;
import jeeb.lib.util.Listener;
import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.Settings;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.lib.util.WxHString;
import jeeb.lib.util.task.StatusBar;
import jeeb.simeo.app.SimeoOptions;
import jeeb.simeo.gui.command.About;
import jeeb.simeo.gui.command.AccessoryAction;
import jeeb.simeo.gui.command.CsvFileViewerCommand;
import jeeb.simeo.gui.command.EditionLayout;
import jeeb.simeo.gui.command.Export;
import jeeb.simeo.gui.command.ExtractionLayout;
import jeeb.simeo.gui.command.ImageSave;
import jeeb.simeo.gui.command.Import;
import jeeb.simeo.gui.command.ImportPolygons;
import jeeb.simeo.gui.command.InspectGScene;
import jeeb.simeo.gui.command.Logs;
import jeeb.simeo.gui.command.MemoryMonitorCommand;
import jeeb.simeo.gui.command.PaveGround;
import jeeb.simeo.gui.command.Render;
import jeeb.simeo.gui.command.SelectionToXplo;
import jeeb.simeo.gui.command.SimpleLayout;
import jeeb.simeo.gui.command.TwistManually;
import jeeb.simeo.gui.command.TwistRandomly;

public class MainFrame extends JFrame implements SketchListener, SketchController,
	ComponentListener, Listener, CDockableStateListener {
	
	static {
		// Runs when the class is initialized, so the bundle is in place before the constructor's
		// many Translator.swap calls for titles and menu labels.
		Translator.addBundle("jeeb.simeo.Labels");
	}

	public static final Dimension TABS_PREFERRED_DIMENSION = new Dimension(
		350, 400);
	public static final Dimension TABS_MINIMUM_DIMENSION = new Dimension(100,
		100);

	// Singleton pattern
	private static MainFrame instance;

	/**
	 * Returns the last frame whose constructor reached the assignment below, and null before that.
	 * The assignment comes early, so it is set even if construction later throws.
	 */
	public static MainFrame getInstance() {
		return instance;
	}

	private SimeoOptions simeoOptions;

	// Relevant for Tabs panel (to enable/disable according to sketch state)
	private JMenu insertMenu;
	/**
	 * Both menu fields stay null until createMainMenu runs. The Current listener is registered
	 * earlier in the constructor and can call update() before then, which is why update() checks
	 * for null.
	 */
	private JMenu selectionMenu;

	private FrontEnd frontEnd;
	private SceneModel sceneModel;

	private ProjectManager projectManager;

	private CommandManager commandManager;
	/**
	 * Replaced by each load*Layout call; only the grid most recently built is kept here.
	 */
	private CGrid grid;
	/**
	 * Owns every dockable and is also used to read and write the layout file and to build the
	 * Window menu pieces. It is created in createDockUI, so menus must be built after that.
	 */
	private CControl control;

	/**
	 * Each dockable is created once and reused; every layout adds some subset of them to a fresh
	 * grid.
	 */
	private DefaultSingleCDockable view3DDockable;
	private DefaultSingleCDockable treeViewDockable;
	private DefaultSingleCDockable addPanelDockable;
	private DefaultSingleCDockable sketcherManagerDockable;
	private DefaultSingleCDockable selectionManagerDockable;
	private DefaultSingleCDockable editorTabDockable;
	private DefaultSingleCDockable projectManagerDockable;

	private DefaultSingleCDockable extractionDockable;
	private DefaultSingleCDockable chartDockable;

	private StatusBar statusBar;

	public MainFrame(SimeoOptions simeoOptions) throws Exception {
		super();

		// Any failure is logged and then rethrown, so the caller still sees it.
		try {
			this.simeoOptions = simeoOptions;

			instance = this;

			// Falls back to the default Java look and feel if the system one cannot be set.
			try {
				UIManager.setLookAndFeel(UIManager
					.getSystemLookAndFeelClassName());
			} catch (Exception e) {
				// VOID : keep default java look and feel
			}

			IconLoader.addPath("jeeb/simeo/gui/image");

			// FrontEnd is handed this frame and provides the scene model and the panels docked in
			// createDockUI. The scene model is cached for undo/redo and for update().
			frontEnd = new FrontEnd (this);
			sceneModel = frontEnd.getSceneModel ();
			// Current notifications reach somethingHappened, which re-runs update().
			Current.getInstance ().addListener (this);
			
			setTitle(new StringBuilder("Simeo ").append(Engine.getVersion())
				.toString());

			// Must exist before createDockUI, which wraps it as a dockable.
			projectManager = new ProjectManager (this);

			commandManager = new CommandManager (this, "simeo");

			
			// Create the widgets and panels, including the 3D view
			createDockUI ();
			
			// Add Simeo (swing ui) specific actions
			createSimeoCommands ();
			
			// The menu bar fetches commands by class, so it is built only after
			// createSimeoCommands has registered them.
			setJMenuBar (createMainMenu ());
			createMainToolbar ();
			
			// Popup menu on step
			List<ActionCommand> actionCommands = new ArrayList<ActionCommand>();
			// Both commands were registered in createSimeoCommands; the step popup menu offers
			// them on project steps.
			actionCommands.add(CommandManager.getInstance().getCommand(DuplicateStepCommand.class));
			actionCommands.add(CommandManager.getInstance().getCommand(SwitchEditableCommand.class));
			StepPopup.addActionCommands(actionCommands);


			// The frame listens to its own moves and resizes so it can store them in Settings.
			addComponentListener(this);

			// The size is stored as a WxHString. If either side is below the minimum, the whole
			// value is reset: "800x900" becomes 1000x650, while "1200x700" is kept.
			String size = Settings.getProperty("simeo.main.frame.size", "1000x650");
			WxHString wh = new WxHString (size);
			if (wh.getW() < 1000 || wh.getH() < 650) {
				wh = new WxHString ("1000x650");// apprently wrong value
			}
			setSize(wh.getW(), wh.getH());

			// Restore the saved location, or center this frame
			String location = Settings.getProperty("simeo.main.frame.location", "-1x-1");
			// The default "-1x-1" or any negative coordinate centers the frame on screen; "20x30"
			// places it at (20, 30).
			wh = new WxHString (location);
			if (wh.getW() >= 0 && wh.getH() >= 0) {// loaded ok
				setLocation(wh.getW(), wh.getH());
			} else {
				setLocationRelativeTo(null);
			}

			// The window is not closed directly. Closing goes through escapePressed and the Quit
			// command, which notifies this frame so it can save the dock layout first.
			setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					escapePressed ();
				}
			});

			// Update things that need updating
			update();

			System.setProperty("auto.ui.pretty.layout", "true");

			// Lets somethingHappened recognize a Quit and save the layout.
			Quit.staticAddListener(this);
			AmapDialog.setParentFrame(this);

			// The frame is shown before the status message below is printed, so that message lands
			// in a visible status bar.
			setVisible(true);	// show the app IMMEDIATLY

			// Default top status text
			StatusDispatcher.print(Translator.swap("MainFrame.createAProjectToBegin"));

		} catch (Exception e) {
			Log.println(Log.ERROR, "MainFrame.c ()", "Error during Simeo main frame construction", e);
			throw e;
		}
	}
	
	/**
	 * Registers every Simeo command with a level. BASIC commands are not touched here, while all
	 * PROJECT commands are disabled once registered. This must run before createMainMenu and the
	 * step popup setup, which look commands up by class.
	 */
	private void createSimeoCommands() {
		commandManager.addCommand(new Import (this), CommandManager.Level.BASIC);
		
		commandManager.addCommand(new Export(this), CommandManager.Level.PROJECT);
		commandManager.addCommand(new Render (this), CommandManager.Level.PROJECT);

		commandManager.addCommand(new About (this), CommandManager.Level.BASIC);

		commandManager.addCommand(new SelectType (this), CommandManager.Level.PROJECT);
		commandManager.addCommand(new SelectName (this), CommandManager.Level.PROJECT);
		commandManager.addCommand(new SelectInPolygon (this), CommandManager.Level.PROJECT);
		commandManager.addCommand(new TwistRandomly (this), CommandManager.Level.PROJECT);
		commandManager.addCommand(new TwistManually (this), CommandManager.Level.PROJECT);
		commandManager.addCommand(new PaveGround (this), CommandManager.Level.PROJECT);
		commandManager.addCommand(new ImportPolygons (this), CommandManager.Level.PROJECT);
		commandManager.addCommand(new InspectGScene (this), CommandManager.Level.PROJECT);
		commandManager.addCommand(new SelectionToXplo (this), CommandManager.Level.PROJECT);
		commandManager.addCommand(new DuplicateStepCommand (this), CommandManager.Level.PROJECT);
		commandManager.addCommand(new SwitchEditableCommand (this), CommandManager.Level.PROJECT);
		commandManager.addCommand(new Logs (this), CommandManager.Level.BASIC);
		commandManager.addCommand(new MemoryMonitorCommand (this), CommandManager.Level.BASIC);
		commandManager.addCommand(new CsvFileViewerCommand (this), CommandManager.Level.BASIC);
		commandManager.addCommand(new ImageSave (this), CommandManager.Level.PROJECT);


		// Disabled by default
		commandManager.setCommandsEnabled (CommandManager.Level.PROJECT, false);

	}
	
	public FrontEnd getFrontEnd() {
		return frontEnd;
	}
	
	/**
	 * Only opens and closes a trace for the event; the frame does not react to sketch events.
	 */
	public void sketchHappening(SketchEvent evt) {
		evt.beginTrace(this);
		evt.endTrace(this);
	}

	/**
	 * Updates the menus when the current project changes and saves the
	 * layout when the Quit command is executed.
	 */
	public void somethingHappened(ListenedTo l, Object param) {
		// Only two sources are handled: a change of the current project refreshes the menus, and a
		// Quit saves the layout. Anything else is ignored.
		if (l.equals(Current.getInstance())) {
			this.update();
		} else if (l instanceof Quit) {
			closingTime();
		}

	}

	// Save the layout when user asks for quit
	//
	private void closingTime() {
		// A failed save is swallowed so quitting still proceeds; saveLayout has already logged it.
		try { saveLayout (); } catch (Exception e) { /* VOID */ }
	}

	public void componentHidden(ComponentEvent e) {
	}

	/**
	 * Stored in the same WxHString form the constructor parses back at startup.
	 */
	public void componentMoved(ComponentEvent e) {
		int x = getLocation().x;
		int y = getLocation().y;
		WxHString wh = new WxHString(x, y);
		Settings.setProperty("simeo.main.frame.location", wh.toString());
	}

	/**
	 * Saved as width x height. At the next start, the constructor raises any stored value below
	 * 1000x650 to that default.
	 */
	public void componentResized(ComponentEvent e) {
		int width = this.getWidth();
		int height = this.getHeight();
		WxHString wh = new WxHString(width, height);
		Settings.setProperty("simeo.main.frame.size", wh.toString());
	}

	public void componentShown(ComponentEvent e) {
	}

	protected void f2Pressed() {
		// VOID
	}

	protected void ctrlZPressed() {

		// Undo and redo go through the scene model's undo manager, bound to Ctrl+Z and Ctrl+Y in
		// createRootPane.
		sceneModel.getUndoManager().undo();
	}

	protected void ctrlYPressed() {

		sceneModel.getUndoManager().redo();
	}

	/**
	 * Also reached from the window-closing handler, so closing the window and quitting share one
	 * path.
	 */
	protected void escapePressed() {

		// This is the "quit" action
		new Quit(this).execute();
	}

	/**
	 * JFrame calls this during its own construction, before the constructor body sets sceneModel.
	 * The key handlers only run later, on key presses. WHEN_IN_FOCUSED_WINDOW makes the strokes
	 * fire whichever child has focus. F2 is bound to a method that does nothing.
	 */
	protected JRootPane createRootPane() {
		ActionListener f2Listener = new ActionListener() {
			public void actionPerformed(ActionEvent anEvent) {
				f2Pressed();
			}
		};
		ActionListener ctrlZListener = new ActionListener() {
			public void actionPerformed(ActionEvent anEvent) {
				ctrlZPressed();
			}
		};
		ActionListener ctrlYListener = new ActionListener() {
			public void actionPerformed(ActionEvent anEvent) {
				ctrlYPressed();
			}
		};

		JRootPane rootPane = new JRootPane();
		KeyStroke f2Stroke = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
		rootPane.registerKeyboardAction(f2Listener, f2Stroke,
			JComponent.WHEN_IN_FOCUSED_WINDOW);
		KeyStroke ctrlZStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Z,
			KeyEvent.CTRL_MASK);
		rootPane.registerKeyboardAction(ctrlZListener, ctrlZStroke,
			JComponent.WHEN_IN_FOCUSED_WINDOW);
		KeyStroke ctrlYStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Y,
			KeyEvent.CTRL_MASK);
		rootPane.registerKeyboardAction(ctrlYListener, ctrlYStroke,
			JComponent.WHEN_IN_FOCUSED_WINDOW);

		return rootPane;
	}

	/**
	 * Turns on/off some menu items following the scene model's state
	 */
	public void update() {
		// Update things in the menu that may change according to the state of
		// the sketch
		if (insertMenu != null) {
			// Both menus follow the same isEditable flag, so inserting and selecting are offered
			// only on an editable scene.
			insertMenu.setEnabled(sceneModel.isEditable());
		}
		if (selectionMenu != null) {
			selectionMenu.setEnabled(sceneModel.isEditable());
		}
	}

	/**
	 * Creates the control, one dockable per panel and the status bar, and first deploys the
	 * edition layout. It then tries the saved layout. If the file is missing, cannot be read, or
	 * leaves at most one dockable visible, the edition layout is deployed again. For example, a
	 * saved file with only the 3D view open gives count 1 and falls back.
	 */
	private void createDockUI () {
	
		getContentPane ().setLayout(new BorderLayout());
		
		JPanel view3D = frontEnd.getPanel3D ().getPanel3DWithToolBar ("South", true, true, true, false, true);
		

		control = new CControl(this);
		// Added without a constraint, so under BorderLayout the dock area fills the center,
		// between the toolbar (north) and the status bar (south).
		add(control.getContentArea());

		// The panel name is used as both the dockable's title and its identifier, so each panel
		// needs a distinct name.
		view3DDockable = createSingleDockablePanel (view3D, view3D.getName ());
		treeViewDockable = createSingleDockablePanel (frontEnd.getTreeView (), frontEnd.getTreeView ().getName ());
		addPanelDockable = createSingleDockablePanel (frontEnd.getAddPanel (), frontEnd.getAddPanel ().getName ());
		sketcherManagerDockable = createSingleDockablePanel (frontEnd.getSketcherManager (), frontEnd.getSketcherManager ().getName ());
		selectionManagerDockable = createSingleDockablePanel (frontEnd.getSelectionManager (), frontEnd.getSelectionManager ().getName ());
		editorTabDockable = createSingleDockablePanel (frontEnd.getEditorTab (), frontEnd.getEditorTab ().getName ());
		projectManagerDockable = createSingleDockablePanel (projectManager, projectManager.getName ());
		
		extractionDockable = createSingleDockablePanel (frontEnd.getExtractionView (), frontEnd.getExtractionView ().getName ());
		chartDockable = createSingleDockablePanel (frontEnd.getChartView (), frontEnd.getChartView ().getName ());
		
		// Gives the control a deployed layout even if the saved one cannot be loaded below.
		loadEditionLayout ();
		
		// Create widget for providing feedback. 
		// Shown at bottom of main frame.
		statusBar = new StatusBar();
		// Registering the bar with the dispatcher makes later StatusDispatcher.print calls appear
		// in it.
		StatusDispatcher.addListener(statusBar);
		getContentPane ().add(statusBar, BorderLayout.SOUTH);
		
		try {
			// Try to load previous layout
			System.out.println ("MainFrame default locale: "+Locale.getDefault ());
			
			// Throws when no layout file exists, which leads to the fallback in the catch.
			loadLayout ();
			
			int count = 0;
			// Counts the visible dockables after reading, to detect a saved layout that hides
			// almost everything.
			for (int i=0; i<control.getCDockableCount (); i++) {
				CDockable cdockable = control.getCDockable (i);
				if (cdockable.isVisible ()) {
					count++;
				}
			}
			
			if (count <= 1) {
				throw new Exception ("Too few visible dockable might be an error");
			}
			
		} catch (Exception e) {
			
			// On error, we put default ui
			loadEditionLayout ();
		}
		
	}
	
	// 3D view, sketcher and selection managers and project manager
	//
	public void loadSimpleLayout () {
		// Each layout builds a new grid on the same control. Dockables given the same rectangle
		// are stacked as tabs, so the sketcher and selection managers share the right column.
		// select() brings the sketcher tab to the front, and deploy() replaces whatever layout was
		// shown.
		grid = new CGrid( control );

		grid.add( 0.3, 0, 0.4, 0.5, view3DDockable);
		
		grid.add( 0.7, 0, 0.3, 0.75, sketcherManagerDockable );
		grid.add( 0.7, 0, 0.3, 0.75, selectionManagerDockable );
		grid.add( 0.7, 0.75, 0.3, 0.25, projectManagerDockable ); // small horizontal panel

		view3DDockable.setVisible (true);
		
		sketcherManagerDockable.setVisible (true);
		selectionManagerDockable.setVisible (true);
		projectManagerDockable.setVisible (true);
		
		grid.select(0.7, 0, 0.3, 0.75, sketcherManagerDockable);

		control.getContentArea().deploy( grid );
	}
	
	// Default layout
	//
	public void loadEditionLayout () {
		// The add panel takes the full-height left 30%, the 3D view sits above the tree view in
		// the middle 40%, and three managers are tabbed at the top right above the project
		// manager. The select calls choose the front tab of each stack; for the right stack the
		// sketcher manager is shown first.
		grid = new CGrid( control );

		// Big size on view3D and tree. Position with crossing lines
		//
		grid.add( 0, 0, 0.3, 1, addPanelDockable);
		
		grid.add( 0.3, 0, 0.4, 0.5, view3DDockable);
		grid.add( 0.3, 0.5, 0.4, 0.5, treeViewDockable);
		
		grid.add( 0.7, 0, 0.3, 0.75, sketcherManagerDockable );
		grid.add( 0.7, 0, 0.3, 0.75, selectionManagerDockable );
		grid.add( 0.7, 0, 0.3, 0.75, editorTabDockable );
		grid.add( 0.7, 0.75, 0.3, 0.25, projectManagerDockable ); // small horizontal panel

		addPanelDockable.setVisible (true);
		view3DDockable.setVisible (true);
		treeViewDockable.setVisible (true);
		
		sketcherManagerDockable.setVisible (true);
		selectionManagerDockable.setVisible (true);
		editorTabDockable.setVisible (true);
		projectManagerDockable.setVisible (true);
		
		grid.select(0.7, 0, 0.3, 0.75, sketcherManagerDockable);
		grid.select(0, 0, 0.3, 1, addPanelDockable);
		grid.select(0.3, 0.5, 0.4, 0.5, treeViewDockable);

		// Show the grid in the content area
		control.getContentArea().deploy(grid);
	}
	
	public void loadExtractionLayout () {
		// Four equal quadrants: extraction and chart on top, tree and 3D view below. Here the grid
		// is deployed before the dockables are made visible, the reverse of the other two layouts.
		grid = new CGrid( control );

		grid.add( 0,   0,   0.5, 0.5, extractionDockable);		
		grid.add( 0.5,   0,   0.5, 0.5, chartDockable);		
		grid.add( 0,   0.5,   0.5, 0.5, treeViewDockable);		
		grid.add( 0.5, 0.5,   0.5, 0.5, view3DDockable);		
		
		control.getContentArea ().deploy (grid);
		
		extractionDockable.setVisible (true);
		chartDockable.setVisible (true);
		treeViewDockable.setVisible (true);
		view3DDockable.setVisible (true);
		
	}
	
	/**
	 * Dockables can be closed, maximized and externalized but not minimized. The frame listens to
	 * each one's state, so visibilityChanged runs whenever one is shown or hidden.
	 */
	private DefaultSingleCDockable createSingleDockablePanel (JPanel panel, String title) {
		DefaultSingleCDockable dockable = new DefaultSingleCDockable (title, panel);
		dockable.setTitleShown (true);
		dockable.setTitleText (title);
		dockable.setCloseable (true);
		dockable.setMaximizable (true);
		dockable.setMinimizable (false);
		dockable.setExternalizable (true);
		dockable.addCDockableStateListener (this);
		return dockable;
	}
	
	// Save the Docking layout on the disc
	//
	private void saveLayout () throws Exception {
		// Uses the same etc/simeo.layout path that loadLayout reads.
		File saveFile = new File (PathManager.getDir ("etc")+"/simeo.layout");
		try {
			control.write (saveFile);
		} catch (Exception e) {
			Log.println (Log.ERROR, "MainFrame.saveLayout ()", "Could not save simeo.layout", e);
			throw e;
		}
	}
	
	// Load the stocked Docking layout
	//
	public void loadLayout () throws Exception {
		File saveFile = new File (PathManager.getDir ("etc")+"/simeo.layout");
		// A missing file is reported as an exception rather than skipped, so createDockUI falls
		// back to the edition layout.
		if (!saveFile.exists ()) throw new Exception ("File not found, passed "+saveFile);
		control.read (saveFile);
	}

	public ProjectManager getProjectManager() {
		return projectManager;
	}

	/**
	 * Requires the commands to be registered and the control to exist, since both are used here.
	 * The insert and selection menus are kept in fields so update() can toggle them.
	 */
	private JMenuBar createMainMenu() {
		JMenuBar menuBar = new JMenuBar();
		JMenu menu;
		// ---------------------------------- project ---
		menu = new JMenu (Translator.swap ("MainFrame.projectMenu"));
		menuBar.add(menu);

		menu.add (commandManager.getCommand (NewProject.class));
		menu.add (commandManager.getCommand (OpenProject.class));
		
		menu.add (commandManager.getCommand (CloseProject.class));
		menu.add (commandManager.getCommand (SaveProject.class));
		menu.add (commandManager.getCommand (SaveAsProject.class));

		menu.add(commandManager.getCommand (Import.class));
		menu.add (commandManager.getCommand (Export.class));
		
		menu.add (commandManager.getCommand (Quit.class));
		
		// ---------------------------------- insert -------
		// Editing menu
		insertMenu = new JMenu(Translator.swap("MainFrame.InsertMenu"));
		menuBar.add(insertMenu);

		insertMenu.add(commandManager.getCommand (PaveGround.class));
		insertMenu.add(commandManager.getCommand (ImportPolygons.class));

		// One menu item per available accessory
		AccessoryManager accMan = sceneModel.getAccessoryManager();
		// Adds one menu item per accessory name known to the scene model's accessory manager,
		// labeled with the translated name of its type.
		for (String accName : accMan.getAccessoryNames()) {
			String nameForMenu = accMan.getAccessory(accName).getType().getTranslatedName();
			Action action = new AccessoryAction(this, sceneModel, nameForMenu);
			insertMenu.add(action);
		}

		// --------------------------------- selection -------
		// Selection menu
		selectionMenu = new JMenu(Translator.swap("MainFrame.SelectionMenu"));
		menuBar.add(selectionMenu);

		selectionMenu.add (commandManager.getCommand (SelectType.class));
		selectionMenu.add (commandManager.getCommand (SelectName.class));
		selectionMenu.add (commandManager.getCommand (SelectInPolygon.class));
		selectionMenu.addSeparator ();
		
		selectionMenu.add (commandManager.getCommand (TwistRandomly.class));
		selectionMenu.add (commandManager.getCommand (TwistManually.class));

		selectionMenu.add (commandManager.getCommand (SelectionToXplo.class));
		
		// -------------------------------- tools --------
		
		menu = new JMenu (Translator.swap ("MainFrame.ToolMenu"));
		menuBar.add(menu);

		menu.add (commandManager.getCommand (Logs.class));
		menu.add (commandManager.getCommand (CsvFileViewerCommand.class));
		menu.add (commandManager.getCommand (InspectGScene.class));
		menu.add (commandManager.getCommand (MemoryMonitorCommand.class));
	
		menu.add (commandManager.getCommand (ImageSave.class));
		menu.add (commandManager.getCommand (Render.class));
		
		// ---------------------------------- settings = display ------
		
		SubmenuPiece settingsDisplay = new SubmenuPiece(
			Translator.swap("MainFrame.display"), false, new SingleCDockableListMenuPiece(control));

		
		// ---------------------------------- settings = preferences --------
		
		SubmenuPiece settingsLF = new SubmenuPiece(
			Translator.swap("MainFrame.lookAndFeel"), false, new CLookAndFeelMenuPiece(control));

		SubmenuPiece settingsTheme = new SubmenuPiece(
			Translator.swap("MainFrame.theme"), false, new CThemeMenuPiece(control));

		SubmenuPiece settingsPreference = new SubmenuPiece(
			Translator.swap("MainFrame.preferences"), false, new CLayoutChoiceMenuPiece(control, true));
		

		// The Window menu gathers the dock library's menu pieces built on the control: dockable
		// list, look and feel, theme and layout choice. After a separator come the three layout
		// actions, each given this frame.
		JMenu menuWindow = new JMenu (Translator.swap ("MainFrame.windowMenu"));
		menuBar.add(menuWindow);
		menuWindow.add(settingsDisplay.getMenu());
		menuWindow.add(settingsLF.getMenu());
		menuWindow.add(settingsTheme.getMenu());
		menuWindow.add(settingsPreference.getMenu());
		menuWindow.add(new JSeparator ());
		menuWindow.add(new SimpleLayout (this));
		menuWindow.add(new EditionLayout (this));
		menuWindow.add(new ExtractionLayout (this));
		
		
		// -------------------------------------- help --------
		
		menu = new JMenu (Translator.swap ("MainFrame.helpMenu"));
		menuBar.add(menu);
		
		menu.add (commandManager.getCommand (About.class));
		
		return menuBar;
	}

	/**
	 * Commands are fetched through CommandManager.getInstance() rather than the field. The toolbar
	 * takes the north edge of the content pane, opposite the status bar.
	 */
	private void createMainToolbar() {

		JToolBar toolbar = new JToolBar ();
		toolbar.add(CommandManager.getInstance().getCommand(NewProject.class));
		toolbar.add(CommandManager.getInstance().getCommand(OpenProject.class));
		toolbar.addSeparator();
		toolbar.add(CommandManager.getInstance().getCommand(SaveProject.class));
		toolbar.add(CommandManager.getInstance().getCommand(SaveAsProject.class));
		toolbar.add(CommandManager.getInstance().getCommand(CloseProject.class));

		getContentPane().add(toolbar, BorderLayout.NORTH);

	}

	/**
	 * The externalize, maximize, minimize and normalize callbacks are intentionally empty; only
	 * visibility changes are handled.
	 */
	public void externalized(CDockable dockable) {
	}

	public void maximized(CDockable dockable) {
	}

	public void minimized(CDockable dockable) {
	}
	
	public void normalized(CDockable dockable) {
	}

	/*
	 * Shows or hides the dockable's panel according to the dockable's
	 * visibility.
	 */
	public void visibilityChanged(CDockable dockable) {
		((DefaultSingleCDockable) dockable).getContentPane().getComponent(0)
			.setVisible(dockable.isVisible());
	}
	
}

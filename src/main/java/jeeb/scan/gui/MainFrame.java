package jeeb.scan.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.gui.SketcherManager;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.ToggleToolBar;
import jeeb.lib.util.Translator;
import jeeb.lib.util.task.StatusBar;
import jeeb.scan.app.Scan;
import jeeb.scan.app.XYZGenericFileLoader;
import jeeb.scan.app.XYZGenericFileLoader.XYZRecord;
import jeeb.scan.gui.command.About;
import jeeb.scan.gui.command.CenterOnSelectionAction;
import jeeb.scan.gui.command.CloseProject;
import jeeb.scan.gui.command.DefineAxisAction;
import jeeb.scan.gui.command.EdgeAction;
import jeeb.scan.gui.command.FocusAction;
import jeeb.scan.gui.command.HideSelectedAction;
import jeeb.scan.gui.command.HideUnselectedAction;
import jeeb.scan.gui.command.ImportPlantScan3DAction;
import jeeb.scan.gui.command.ImportQSMAction;
import jeeb.scan.gui.command.ImportScanAction;
import jeeb.scan.gui.command.ImportSimpleTreeAction;
import jeeb.scan.gui.command.ImportSimpleTreeActionV2;
import jeeb.scan.gui.command.VertexAction;
import jeeb.scan.gui.preview.Preview;

/**
 * Scan's main window: the 3D view of the scan and its skeleton (with the navigation tools and
 * the tools that focus, add edges and add vertices), the preview of the selected vertex, the
 * panel of the current tool and the sketchers' options. Registers Scan's label bundle and
 * installs the actions in the menus and the tool bars.
 */
public class MainFrame extends JFrame implements SketchController {

	private static MainFrame instance;

	private Options scanOptions;
	private FrontEnd frontEnd;
	private Preview preview;
	private JPanel toolPanel;
	private String scanFileName;

	public MainFrame(Options scanOptions) throws Exception {
		super("Scan");
		instance = this;
		this.scanOptions = scanOptions;
		AmapDialog.setParentFrame(this);

		// before any action: their names are swapped when their classes load
		Translator.addSystemBundle("jeeb.scan.Labels");
		IconLoader.addPath("jeeb/scan/image");

		frontEnd = new FrontEnd(this);
		preview = new Preview(this);

		createUI();
		updateMainFrame();

		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setSize(new Dimension(1200, 800));
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public static MainFrame getInstance() {
		return instance;
	}

	public static String getInstallDir() {
		return PathManager.getInstallDir();
	}

	/**
	 * Gives a tool bar look to the button (no margin, no text if it has an icon) and returns it.
	 */
	public static <T extends AbstractButton> T formatButton(T b) {
		b.setMargin(new Insets(0, 0, 0, 0));
		if (b.getIcon() != null) b.setText(null);
		b.setFocusable(false);
		return b;
	}

	private void createUI() {
		// main 3D view, with the navigation tools and the tools working on the model
		JPanel view3D = frontEnd.getPanel3D().getPanel3DWithToolBar(BorderLayout.EAST, true, true, false, false, false);
		ToggleToolBar tools = frontEnd.getPanel3D().getToolBar();
		tools.addSeparator();
		Action focus = new FocusAction(this);
		Action edge = new EdgeAction(this);
		Action vertex = new VertexAction(this);
		tools.add(formatButton(new JToggleButton(focus)));
		tools.add(formatButton(new JToggleButton(edge)));
		tools.add(formatButton(new JToggleButton(vertex)));

		Action open = new ImportScanAction(this);
		Action close = new CloseProject(this);
		Action center = new CenterOnSelectionAction(this);
		Action about = new About(this);
		Action undo = new AbstractAction(Translator.swap("MainFrame.undo")) {
			public void actionPerformed(ActionEvent e) {
				frontEnd.getScanModel().getUndoManager().undo();
			}
		};
		undo.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
		Action redo = new AbstractAction(Translator.swap("MainFrame.redo")) {
			public void actionPerformed(ActionEvent e) {
				frontEnd.getScanModel().getUndoManager().redo();
			}
		};
		redo.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK));

		JMenuBar menuBar = new JMenuBar();
		JMenu file = new JMenu(Translator.swap("MainFrame.file"));
		file.add(open);
		file.add(new ImportQSMAction(this));
		file.add(new ImportSimpleTreeAction(this));
		file.add(new ImportSimpleTreeActionV2(this));
		file.add(new ImportPlantScan3DAction(this));
		file.addSeparator();
		file.add(close);
		menuBar.add(file);

		JMenu edit = new JMenu(Translator.swap("MainFrame.edit"));
		edit.add(undo);
		edit.add(redo);
		edit.addSeparator();
		edit.add(new HideSelectedAction(this));
		edit.add(new HideUnselectedAction(this));
		edit.add(new DefineAxisAction(this));
		menuBar.add(edit);

		JMenu tool = new JMenu(Translator.swap("MainFrame.tools"));
		tool.add(focus);
		tool.add(center);
		tool.add(edge);
		tool.add(vertex);
		menuBar.add(tool);

		JMenu help = new JMenu(Translator.swap("MainFrame.help"));
		help.add(about);
		menuBar.add(help);
		setJMenuBar(menuBar);

		JToolBar toolBar = new JToolBar();
		toolBar.add(formatButton(new JButton(open)));
		toolBar.add(formatButton(new JButton(close)));
		toolBar.addSeparator();
		// Alt+C: the button holds the mnemonic of the action
		toolBar.add(formatButton(new JButton(center)));
		toolBar.addSeparator();
		toolBar.add(formatButton(new JButton(about)));

		// right column: preview, then the current tool's panel and the sketchers' options
		toolPanel = new JPanel(new BorderLayout());
		SketcherManager sketcherManager = frontEnd.getSketcherhManager();
		JTabbedPane tabs = new JTabbedPane();
		tabs.add(sketcherManager.getName(), sketcherManager);
		JPanel lower = new JPanel(new BorderLayout());
		lower.add(toolPanel, BorderLayout.NORTH);
		lower.add(tabs, BorderLayout.CENTER);
		JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, preview, lower);
		right.setResizeWeight(0.5);
		JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, view3D, right);
		main.setResizeWeight(0.7);

		StatusBar statusBar = new StatusBar();
		StatusDispatcher.addListener(statusBar);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(main, BorderLayout.CENTER);
		getContentPane().add(statusBar, BorderLayout.SOUTH);
	}

	public FrontEnd getFrontEnd() {
		return frontEnd;
	}

	public Preview getPreview() {
		return preview;
	}

	public Options getScanOptions() {
		return scanOptions;
	}

	/**
	 * Shows the panel of the current tool (e.g. the VertexAdder's) under the preview, none if
	 * null.
	 */
	public void setToolPanel(JPanel panel) {
		toolPanel.removeAll();
		if (panel != null) toolPanel.add(panel, BorderLayout.CENTER);
		toolPanel.revalidate();
		toolPanel.repaint();
	}

	/**
	 * Loads a scan file (x y z lines) as the new full scan: the former scan and skeleton are
	 * closed, at most FrontEnd.scanSizeLimit points are shown and the view is centred on them.
	 */
	public void loadAScan(String fileName) throws Exception {
		XYZGenericFileLoader loader = new XYZGenericFileLoader(",");
		String report = loader.load(fileName);
		if (report != null) throw new Exception(report);
		Scan scan = new Scan(fileName);
		for (XYZRecord r : loader.xyzRecords) {
			scan.addXYZ(r.x, r.y, r.z);
		}
		Log.println("Scan: loaded " + scan);

		frontEnd.clearModel();
		frontEnd.getScanModel().getUndoManager().clearMemory();
		preview.clear();
		setToolPanel(null);
		frontEnd.setFullScan(scan);
		frontEnd.resetView(this);
		scanFileName = fileName;
	}

	/**
	 * Updates the title and the views.
	 */
	public void updateMainFrame() {
		String title = "Scan " + scanOptions.getVersionAndRevision();
		if (scanFileName != null) title += " - " + scanFileName;
		setTitle(title);
		frontEnd.getPanel3D().repaint();
		preview.getFrontEnd().getPanel3D().repaint();
	}

	/**
	 * The given items changed: updates them in the main view and in the preview.
	 */
	public void refreshView3Ds(Collection<Item> items) {
		try {
			frontEnd.getScanModel().updateItems(this, items);
			preview.getFrontEnd().getScanModel().updateItems(this, items);
		} catch (Exception e) {
			Log.println(Log.ERROR, "MainFrame.refreshView3Ds ()", "Could not update the views", e);
		}
	}

}

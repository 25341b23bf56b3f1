package jeeb.xplo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import capsis.commongui.projectmanager.Current;
import capsis.kernel.Step;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.kernel.XploStarter;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

/**
 * Test helper: starts Xplo once per JVM (XploStarter, gui pilot) on an install folder made in a
 * temporary directory, and waits for its main frame; later calls close the dialogs left open.
 */
public class XploTestApp {

	public static File root;
	/** The gui pilot, built by the Engine from its name. */
	static final Class<?> PILOT = jeeb.xplo.gui.Pilot.class;
	private static MainFrame frame;

	public static synchronized MainFrame start() throws Exception {
		return start(XploStarter::main);
	}

	/** Starts Xplo with the given main and arguments (the first start of the JVM does it). */
	public static synchronized MainFrame start(java.util.function.Consumer<String[]> main, String... args)
			throws Exception {
		if (frame != null) {
			// dialogs left open by an earlier test (e.g. after a failure) are closed
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						w.dispose();
					}
				}
			});
			return frame;
		}
		root = Files.createTempDirectory("xplo").toFile();
		new File(root, "bin").mkdir();
		new File(root, "ext").mkdir();
		File etc = new File(root, "etc");
		etc.mkdir();
		// the modules of the project's etc/xplo.models
		File project = new File(System.getProperty("user.dir")).getAbsoluteFile();
		while (!new File(project, "etc/xplo.models").exists()) {
			project = project.getParentFile();
		}
		Files.copy(new File(project, "etc/xplo.models").toPath(), new File(etc, "xplo.models").toPath());
		write(new File(etc, "extension.settings"), "");
		StringBuilder list = new StringBuilder();
		for (String c : new String[] { "MTGImport", "OPFImport", "OPSImport", "LIGImport", "GWAImport" }) {
			list.append("jeeb.xplo.extension.importer." + c + "=Import\n");
		}
		for (String c : new String[] { "LIGExport", "MTGExport", "OPFExport", "OBJExport" }) {
			list.append("jeeb.xplo.extension.export." + c + "=Export\n");
		}
		list.append("jeeb.xplo.extension.sketcher.MeshSketcher2=Sketcher\n");
		write(new File(etc, "extension.xplo.list"), list.toString());
		System.setProperty("jeeb.root", root.getAbsolutePath());

		main.accept(args);
		waitFor(() -> findFrame() != null, 30000);
		frame = findFrame();
		SwingUtilities.invokeAndWait(() -> {});
		return frame;
	}

	private static MainFrame findFrame() {
		for (Frame f : Frame.getFrames()) {
			if (f instanceof MainFrame && f.isShowing()) {
				return (MainFrame) f;
			}
		}
		return null;
	}

	public static void write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	public static void waitFor(BooleanSupplier condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timeout");
			}
			Thread.sleep(50);
		}
	}

	/** Waits until the current step is another one than previous, returns it. */
	public static Step waitForNewStep(Step previous) throws Exception {
		waitFor(() -> Current.getInstance().getStep() != null && Current.getInstance().getStep() != previous, 30000);
		SwingUtilities.invokeAndWait(() -> {});
		return Current.getInstance().getStep();
	}

	/** A plant (id 1): an axis (id 2) of two internodes (ids 3, 4; length 10, width 2, along z from z0). */
	public static ArchiTree plant(float z0) throws Exception {
		ArchiNode plant = new ArchiNode(1, ArchiType.PLANT);
		plant.setName("Plant");
		ArchiTree tree = new ArchiTree(plant);
		ArchiNode axis = new ArchiNode(2, new ArchiType("Axis", 2));
		plant.addComponent(axis);
		ArchiType internode = new ArchiType("Internode", 3);
		for (int i = 0; i < 2; i++) {
			ArchiNode n = new ArchiNode(3 + i, internode);
			MeshGeometry g = new MeshGeometry();
			Matrix4f t = new Matrix4f();
			t.rotY((float) -Math.PI / 2);
			t.setTranslation(new Vector3f(0, 0, z0 + 10 * i));
			g.setTransformation(t);
			g.setLength(10);
			g.setBottomWidth(2);
			g.setBottomHeight(2);
			g.setTopWidth(2);
			g.setTopHeight(2);
			g.setMesh(box());
			n.setGeometry(g);
			n.set("Length", 10.0);
			axis.addComponent(n);
		}
		return tree;
	}

	/**
	 * Executes the command later on the event thread (it may open modal dialogs); the future
	 * gives what execute returned.
	 */
	public static java.util.concurrent.CompletableFuture<Integer> execute(jeeb.lib.util.ActionCommand c) {
		java.util.concurrent.CompletableFuture<Integer> f = new java.util.concurrent.CompletableFuture<Integer>();
		later(() -> {
			try {
				f.complete(c.execute());
			} catch (Throwable t) {
				f.completeExceptionally(t);
			}
		});
		return f;
	}

	/** Runs r later on the event thread (e.g. a command that opens a modal dialog). */
	public static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/** Waits for a showing dialog holding a component of the given class, returns the component. */
	public static <T extends Component> T waitForDialogComponent(Class<T> c) throws Exception {
		List<T> found = new ArrayList<T>();
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					List<T> l = components((Container) w, c, x -> true);
					if (!l.isEmpty()) {
						found.add(l.get(0));
						return true;
					}
				}
			}
			return false;
		}, 30000);
		return found.get(0);
	}

	/** The components of class c under parent that match p. */
	public static <T extends Component> List<T> components(Container parent, Class<T> c, Predicate<T> p) {
		List<T> l = new ArrayList<T>();
		for (Component child : parent.getComponents()) {
			if (c.isInstance(child) && p.test(c.cast(child))) {
				l.add(c.cast(child));
			}
			if (child instanceof Container) {
				l.addAll(components((Container) child, c, p));
			}
		}
		return l;
	}

	/** Answers the next file chooser with the given files. */
	public static void choose(File... files) throws Exception {
		JFileChooser chooser = waitForDialogComponent(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			if (chooser.isMultiSelectionEnabled()) {
				chooser.setSelectedFiles(files);
			}
			chooser.setSelectedFile(files[0]);
			chooser.approveSelection();
		});
	}

	/** Answers the next option pane (input dialog) with the given value. */
	public static void answer(Object value) throws Exception {
		JOptionPane pane = waitForDialogComponent(JOptionPane.class);
		SwingUtilities.invokeAndWait(() -> {
			pane.setInputValue(value);
			pane.setValue(JOptionPane.OK_OPTION);
		});
	}

	/** Clicks the button of the given text in the showing window holding it. */
	public static void click(Container window, String text) throws Exception {
		List<AbstractButton> b = components(window, AbstractButton.class, x -> text.equals(x.getText()));
		if (b.isEmpty()) {
			throw new AssertionError("no button " + text);
		}
		// later, so that a modal dialog opened by the click does not block the test
		later(() -> b.get(0).doClick());
		SwingUtilities.invokeAndWait(() -> {});
	}

	/** The showing dialog whose title is the given one. */
	public static JDialog waitForDialog(String title) throws Exception {
		List<JDialog> found = new ArrayList<JDialog>();
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					found.add((JDialog) w);
					return true;
				}
			}
			return false;
		}, 30000);
		return found.get(0);
	}

	/** A box along x from 0 to 1, y and z from -0.5 to 0.5. */
	public static jeeb.lib.structure.geometry.mesh.Mesh box() {
		javax.vecmath.Point3f[] p = new javax.vecmath.Point3f[8];
		for (int i = 0; i < 8; i++) {
			p[i] = new javax.vecmath.Point3f(i & 1, ((i >> 1) & 1) - 0.5f, ((i >> 2) & 1) - 0.5f);
		}
		int[][] faces = { { 0, 2, 3, 1 }, { 4, 5, 7, 6 }, { 0, 1, 5, 4 }, { 2, 6, 7, 3 }, { 0, 4, 6, 2 }, { 1, 3, 7, 5 } };
		jeeb.lib.structure.geometry.mesh.Mesh m = new jeeb.lib.structure.geometry.mesh.Mesh(p, faces);
		m.computeNormals();
		return m;
	}

	/** Project > New, plant editor, new plant: returns the new current step. */
	public static Step newPlantProject() throws Exception {
		Step before = Current.getInstance().getStep();
		// the modules of the install folder (another test may have made another ModelManager)
		new capsis.kernel.ModelManager(new File(root, "etc/xplo.models").getPath());
		execute(capsis.commongui.command.CommandManager.getInstance().getCommand(capsis.commongui.command.NewProject.class));
		answer(capsis.kernel.ModelManager.getInstance().getIdCard("jeeb.xplo.module.planteditor").toString());
		JDialog dlg = waitForDialog("Plant editor");
		click(dlg, "New plant");
		click(dlg, "Ok");
		return waitForNewStep(before);
	}

	/** Selects the items in the model of the main frame (in place of the previous selection). */
	public static void select(java.util.Collection<? extends jeeb.lib.defaulttype.Item> items) throws Exception {
		jeeb.lib.sketch.archi.kernel.ArchiModel model = frame.getFrontEnd().getArchiModel();
		SwingUtilities.invokeAndWait(() -> {
			try {
				model.changeSelection(null, items, model.getSelection());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** The nodes of the given type name in the model of the main frame. */
	public static List<ArchiNode> nodes(String type) {
		List<ArchiNode> l = new ArrayList<ArchiNode>();
		for (ArchiNode n : frame.getFrontEnd().getArchiModel().getArchiTree().getNodes()) {
			if (n.getType().getName().equals(type)) {
				l.add(n);
			}
		}
		return l;
	}

	/**
	 * A new plant editor project whose plant gets n internodes (as components) from the topology
	 * adder view.
	 */
	public static void newPlantWithInternodes(int n) throws Exception {
		newPlantProject();
		jeeb.xplo.gui.TypePanel adder = (jeeb.xplo.gui.TypePanel) MainFrame.topoAdderDockable.getContentPane()
				.getComponent(0);
		for (int i = 0; i < n; i++) {
			select(nodes("Plant"));
			later(() -> {
				adder.ctrlSlashPressed(); // internodes as components of the selection
				try {
					adder.execute();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			SwingUtilities.invokeAndWait(() -> {});
		}
	}

}

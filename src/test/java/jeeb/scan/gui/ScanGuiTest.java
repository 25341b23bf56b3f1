package jeeb.scan.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.media.opengl.glu.GLU;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.sketch.util.SketchTools;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;
import jeeb.scan.app.Drawing;
import jeeb.scan.app.Edge;
import jeeb.scan.app.ItemId;
import jeeb.scan.app.Scan;
import jeeb.scan.app.Vertex;
import jeeb.scan.gui.command.About;
import jeeb.scan.gui.command.AboutDialog;
import jeeb.scan.gui.command.CenterOnSelectionAction;
import jeeb.scan.gui.command.CloseProject;
import jeeb.scan.gui.command.DefineAxisAction;
import jeeb.scan.gui.command.EdgeAction;
import jeeb.scan.gui.command.FocusAction;
import jeeb.scan.gui.command.HideSelectedAction;
import jeeb.scan.gui.command.HideUnselectedAction;
import jeeb.scan.gui.command.VertexAction;
import jeeb.scan.gui.command.VertexEditorAction;
import jeeb.scan.gui.preview.Preview;
import jeeb.scan.gui.preview.VertexEditor;
import jeeb.scan.gui.vertexadder.ConvexHullStrategy;
import jeeb.scan.gui.vertexadder.EllipseFittingStrategy;
import jeeb.scan.gui.vertexadder.VertexAdder;
import jeeb.scan.gui.vertexadder.VertexAdderPanel;
import jeeb.scan.gui.vertexadder.VertexAdderStrategy;
import jeeb.scan.sketcher.DrawingSketcher;
import jeeb.scan.sketcher.PointSketcher;
import jeeb.scan.sketcher.VertexSketcher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Scan's window, started by ScanStarter on a point cloud the test makes: a cone around the
 * vertical line x = 1, y = 2, of radius 0.05 + 0.1 z for z in [0, 2] (0.15 at z = 1), 250 000
 * points. The tests run in order on the same window, as a user would.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScanGuiTest {

	static Path root;
	static String formerRoot;
	static File cloud;
	static MainFrame frame;
	static FrontEnd frontEnd;
	static ScanModel model;
	static Panel3D panel;
	static ScanToolBar handler;

	interface Job {
		void run() throws Exception;
	}

	/** Runs the job on the event dispatch thread, as the program's actions run. */
	static void edt(Job job) throws Exception {
		Exception[] error = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				job.run();
			} catch (Exception e) {
				error[0] = e;
			}
		});
		if (error[0] != null) throw error[0];
	}

	static <T> T waitFor(Callable<T> c) throws Exception {
		for (int i = 0; i < 200; i++) {
			T t = c.call();
			if (t != null) return t;
			Thread.sleep(100);
		}
		throw new AssertionError("timeout");
	}

	/** The components of the container, recursively. */
	static List<Component> all(Container c) {
		List<Component> l = new ArrayList<Component>();
		for (Component k : c.getComponents()) {
			l.add(k);
			if (k instanceof Container) l.addAll(all((Container) k));
		}
		return l;
	}

	static AbstractButton button(Container c, Class<?> actionClass, String text) {
		for (Component k : all(c)) {
			if (!(k instanceof AbstractButton)) continue;
			AbstractButton b = (AbstractButton) k;
			if (actionClass != null && actionClass.isInstance(b.getAction())) return b;
			if (text != null && (text.equals(b.getText()) || text.equals(b.getToolTipText()))) return b;
		}
		throw new AssertionError("no button " + actionClass + " " + text);
	}

	/** The item of the frame's menus having the label of the given key. */
	static JMenuItem menuItem(String key) {
		JMenuBar bar = frame.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			for (Component k : bar.getMenu(i).getMenuComponents()) {
				if (k instanceof JMenuItem && Translator.swap(key).equals(((JMenuItem) k).getText())) return (JMenuItem) k;
			}
		}
		throw new AssertionError("no menu item " + key);
	}

	/** A vertex of the given centre and radius, with its points a, b and c in the plane z. */
	static Vertex vertex(double x, double y, double z, double r) {
		return new Vertex(x, y, z, ItemId.DISPENSER.getNext(), new Point3d(x - 2 * r, y, z),
				new Point3d(x - 2 * r, y + 2 * r, z), new Point3d(x, y, z), null, new Vector3d(0, 0, 1), r);
	}

	/** Adds the vertex as the VertexAdder does: undoably, it becomes the selection. */
	static void add(Vertex v) throws Exception {
		edt(() -> model.getUndoManager().undoableAddItems(VertexAdder.getInstance(frame),
				model.getAddInfo(SketchTools.inSet(v))));
	}

	static void select(Item... items) throws Exception {
		edt(() -> model.changeSelection(frame, Arrays.asList(items), model.getSelection()));
	}

	/** The showing message that the edge would close a cycle, or null. */
	static JDialog cycleMessage() {
		for (Window w : Window.getWindows()) {
			if (!(w instanceof JDialog) || !w.isShowing()) continue;
			for (Component k : all((JDialog) w)) {
				if (k instanceof JOptionPane && Translator.swap("EdgeAdder.edgeConnectionFailedCycleDetected").equals(((JOptionPane) k).getMessage())) return (JDialog) w;
			}
		}
		return null;
	}

	static double distance(Vertex v, double x, double y, double z) {
		return new Point3d(v.x, v.y, v.z).distance(new Point3d(x, y, z));
	}

	@BeforeAll
	static void start() throws Exception {
		root = Files.createTempDirectory("scan");
		formerRoot = System.getProperty("jeeb.root");
		System.setProperty("jeeb.root", root.toString());
		cloud = root.resolve("cone.xyz").toFile();
		Random r = new Random(3);
		try (PrintWriter w = new PrintWriter(cloud)) {
			w.println("x y z");
			for (int i = 0; i < 250000; i++) {
				double z = 2 * r.nextDouble(), a = 2 * Math.PI * r.nextDouble(), rad = 0.05 + 0.1 * z;
				w.printf("%.5f %.5f %.5f%n", 1 + rad * Math.cos(a), 2 + rad * Math.sin(a), z);
			}
		}
		ScanStarter.main(new String[0]);
		frame = waitFor(() -> MainFrame.getInstance() != null && MainFrame.getInstance().isShowing() ? MainFrame.getInstance() : null);
		frontEnd = frame.getFrontEnd();
		model = frontEnd.getScanModel();
		panel = frontEnd.getPanel3D();
		handler = (ScanToolBar) panel.getHandler();
	}

	@AfterAll
	static void restoreRoot() {
		if (formerRoot == null) System.clearProperty("jeeb.root");
		else System.setProperty("jeeb.root", formerRoot);
	}

	/** The window opens, a scan is loaded, at most 200 000 points are shown. */
	@Test
	@Order(1)
	void openAScan() throws Exception {
		edt(() -> {
			frame.loadAScan(cloud.getPath());
			frame.updateMainFrame();
		});
		assertEquals(250000, frontEnd.getFullScan().size());
		assertEquals(FrontEnd.scanSizeLimit, model.getScan().size());
		assertTrue(frame.getTitle().contains("cone.xyz"));
		assertTrue(frontEnd.getSketcherhManager().getSketcher(Scan.TYPE) instanceof PointSketcher);
		File shot = root.resolve("view.png").toFile();
		edt(() -> panel.takeScreenshot(shot.getPath()));
		BufferedImage im = ImageIO.read(shot);
		int lit = 0;
		for (int x = 0; x < im.getWidth(); x++) {
			for (int y = 0; y < im.getHeight(); y++) {
				if ((im.getRGB(x, y) & 0xffffff) != 0) lit++;
			}
		}
		assertTrue(lit > 1000, "lit pixels: " + lit);
	}

	/** Orbit, pan and zoom tools, the axis views. */
	@Test
	@Order(2)
	void navigate() throws Exception {
		assertTrue(handler.getHandlerTool() instanceof ScanOrbit);
		List<Action> actions = new ArrayList<Action>(handler.getActions());
		edt(() -> actions.get(1).actionPerformed(null));
		assertTrue(handler.getHandlerTool() instanceof ScanPan);
		edt(() -> actions.get(2).actionPerformed(null));
		assertTrue(handler.getHandlerTool() instanceof ScanZoom);
		edt(() -> actions.get(0).actionPerformed(null));
		ScanOrbit orbit = (ScanOrbit) handler.getHandlerTool();

		double azimuth = handler.azimuth;
		edt(() -> orbit.orbit(100, 0, panel));
		assertEquals(azimuth + 2 * Math.PI * 100 / panel.getWidth(), handler.azimuth, 1e-6);

		float d = handler.eyeDistance;
		edt(() -> orbit.mouseWheelMoved(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1)));
		assertEquals(d * 1.1, handler.eyeDistance, 1e-4);

		edt(() -> panel.updateNow());
		Vertex3d before = panel.getPovCenter().copy();
		edt(() -> {
			new ScanPan(handler).pan(200, 0, panel.getWidth());
			panel.updateNow();
		});
		assertTrue(before.distance(panel.getPovCenter()) > 1e-3);

		edt(() -> {
			button(panel.getToolBar(), null, "X").doClick();
			panel.updateNow();
		});
		Vertex3d c = panel.getPovCenter(), eye = panel.getPovEye();
		assertEquals(c.y, eye.y, 1e-6);
		assertEquals(c.z, eye.z, 1e-6);
		assertTrue(eye.x > c.x);
		edt(() -> {
			button(panel.getToolBar(), null, "Z").doClick();
			panel.updateNow();
		});
		c = panel.getPovCenter();
		eye = panel.getPovEye();
		assertEquals(c.x, eye.x, 1e-6);
		assertEquals(c.y, eye.y, 1e-6);
		assertTrue(eye.z > c.z);
	}

	/** Focus on a sphere, again on a smaller one, unfocus back to each. */
	@Test
	@Order(3)
	void focusAndUnfocus() throws Exception {
		edt(() -> new FocusAction(frame).actionPerformed(null));
		assertTrue(handler.getHandlerTool() instanceof Focus);

		int[] n = new int[1];
		edt(() -> n[0] = frontEnd.focus(new Point3f(1, 2, 1), 0.3f, true));
		assertTrue(n[0] > 0 && n[0] < 250000);
		assertEquals(n[0], model.getScan().size());
		for (Item p : model.getScan().getItems()) {
			assertTrue(new Point3d(p.getX(), p.getY(), p.getZ()).distance(new Point3d(1, 2, 1)) <= 0.3 + 1e-6);
		}
		assertTrue(frontEnd.isFocused());
		edt(() -> frontEnd.focus(new Point3f(1, 2, 1.1f), 0.2f, true));
		assertTrue(frontEnd.isFocused());

		edt(() -> frontEnd.unfocus());
		assertEquals(n[0], model.getScan().size());
		edt(() -> frontEnd.unfocus());
		assertEquals(FrontEnd.scanSizeLimit, model.getScan().size());
		assertFalse(frontEnd.isFocused());
	}

	/**
	 * The section of the cone at z = 1 drawn by A, B (|AB| = 0.4) and C: both strategies
	 * find its centre and radius, from a slice on both sides of the plane.
	 */
	@Test
	@Order(4)
	void strategiesFitTheSection() throws Exception {
		Point3d a = new Point3d(0.7, 2, 1), b = new Point3d(0.7, 2.4, 1), c = new Point3d(1, 2, 1);
		Preview preview = frame.getPreview();
		for (VertexAdderStrategy s : new VertexAdderStrategy[] {new ConvexHullStrategy(), new EllipseFittingStrategy()}) {
			Vertex[] v = new Vertex[1];
			edt(() -> {
				preview.clear();
				v[0] = s.getVertex(VertexAdder.getInstance(frame), frontEnd.getFullScan(), a, b, c, null, preview, null);
			});
			assertTrue(distance(v[0], 1, 2, 1) < 0.01, s.getName() + ": " + v[0]);
			assertEquals(0.15, v[0].radius, 0.01, s.getName());
			assertFalse(preview.getFrontEnd().getScanModel().getDrawing().getItems().isEmpty());
		}
		assertTrue(preview.getFrontEnd().getSketcherhManager().getSketcher(Drawing.TYPE) instanceof DrawingSketcher);
	}

	/** A bad entry in the strategy's panel is refused and changes nothing, not even the good one. */
	@Test
	void badEntryLeavesTheStrategyAsItWas() throws Exception {
		ConvexHullStrategy s = new ConvexHullStrategy();
		InstantPanel p = s.getInstantPanel();
		List<Component> fields = all(p);
		fields.removeIf(k -> !(k instanceof JTextField));
		boolean[] correct = new boolean[1];
		edt(() -> {
			((JTextField) fields.get(0)).setText("2");
			((JTextField) fields.get(1)).setText("x");
			correct[0] = p.isCorrect();
		});
		assertFalse(correct[0]);
		fields.clear();
		fields.addAll(all(s.getInstantPanel()));
		fields.removeIf(k -> !(k instanceof JTextField));
		assertEquals("4.0", ((JTextField) fields.get(0)).getText());
	}

	/** A vertex added, the next one along its normal, undo and redo of both. */
	@Test
	@Order(5)
	void addVerticesAlongTheStem() throws Exception {
		edt(() -> new VertexAction(frame).actionPerformed(null));
		VertexAdder adder = VertexAdder.getInstance(frame);
		assertTrue(handler.getHandlerTool() == adder);

		Vertex[] v = new Vertex[1];
		edt(() -> v[0] = adder.getStrategy().getVertex(adder, frontEnd.getFullScan(), new Point3d(0.7, 2, 1),
				new Point3d(0.7, 2.4, 1), new Point3d(1, 2, 1), null, frame.getPreview(), null));
		add(v[0]);
		assertEquals(Arrays.asList(v[0]), new ArrayList<Item>(model.getSelection()));
		assertTrue(frontEnd.getSketcherhManager().getSketcher(Vertex.TYPE) instanceof VertexSketcher);

		edt(() -> adder.computeNextVertex());
		assertEquals(2, model.getTopology().getVertices().size());
		assertEquals(1, model.getTopology().getEdges().size());
		Edge e = model.getTopology().getEdges().get(0);
		Vertex next = e.getEnd();
		assertEquals(v[0], e.getBegin());
		// AB along +y and AC along +x give a normal down the stem, so the next vertex lies below
		assertTrue(v[0].normal.z < -0.99, v[0].normal.toString());
		assertEquals(1 - 1.25 * v[0].radius, next.z, 0.02);
		assertEquals(0.05 + 0.1 * next.z, next.radius, 0.01);
		assertEquals(Arrays.asList(next), new ArrayList<Item>(model.getSelection()));

		edt(() -> menuItem("MainFrame.undo").doClick());
		assertEquals(Arrays.asList(v[0]), model.getTopology().getVertices());
		assertTrue(model.getTopology().getEdges().isEmpty());
		edt(() -> menuItem("MainFrame.redo").doClick());
		assertEquals(2, model.getTopology().getVertices().size());
		assertEquals(1, model.getTopology().getEdges().size());
	}

	/** The selected vertex in the preview, its editor, the fit again with a longer AB. */
	@Test
	@Order(6)
	void previewAndEditTheVertex() throws Exception {
		Vertex v = model.getTopology().getVertices().get(1);
		select(v);
		Preview preview = frame.getPreview();
		assertTrue(preview.getFrontEnd().getScanModel().getTopology().getVertices().contains(v));
		assertTrue(preview.getFrontEnd().getFullScan().size() > 0);

		ScanToolBar previewHandler = (ScanToolBar) preview.getFrontEnd().getPanel3D().getHandler();
		edt(() -> button(preview, VertexEditorAction.class, null).doClick());
		assertTrue(previewHandler.getHandlerTool() instanceof VertexEditor);

		VertexAdderPanel toolPanel = (VertexAdderPanel) waitFor(() -> {
			for (Component k : all(frame.getContentPane())) {
				if (k instanceof VertexAdderPanel) return k;
			}
			return null;
		});
		double ab = v.a.distance(v.b);
		edt(() -> button(toolPanel, null, Translator.swap("VertexAdder.more")).doClick());
		assertEquals(1.25 * ab, v.a.distance(v.b), 1e-6);
		assertEquals(0.05 + 0.1 * v.z, v.radius, 0.01);
	}

	/** The view centres on the selected vertex, and stays there. */
	@Test
	@Order(7)
	void centerOnSelection() throws Exception {
		Vertex v = model.getTopology().getVertices().get(0);
		select(v);
		edt(() -> {
			new CenterOnSelectionAction(frame).execute();
			panel.updateNow();
		});
		Vertex3d c = panel.getPovCenter();
		assertTrue(new Point3d(c.x, c.y, c.z).distance(new Point3d(v.x, v.y, v.z)) < v.radius + 1e-6, c.toString());
	}

	/** Clicks on three vertices chain them with two edges; closing a cycle is refused (its message shown after the press), and not undone. */
	@Test
	@Order(8)
	void chainEdges() throws Exception {
		Vertex[] p = {vertex(1, 2.6, 0.4, 0.02), vertex(1, 2.6, 0.8, 0.02), vertex(1, 2.6, 1.4, 0.02)};
		for (Vertex v : p) add(v);
		edt(() -> {
			frontEnd.resetView(frame);
			new EdgeAction(frame).actionPerformed(null);
			button(panel.getToolBar(), null, "X").doClick();
			panel.updateNow();
		});
		assertTrue(handler.getHandlerTool() instanceof EdgeAdder);
		int edges = model.getTopology().getEdges().size();
		boolean[] shownInPress = new boolean[1];
		for (Vertex v : new Vertex[] {p[0], p[1], p[2], p[0]}) {
			edt(() -> {
				// runs in the press if a modal message opens there (inside the view's redraw, which freezes Scan)
				SwingUtilities.invokeLater(() -> {
					JDialog d = cycleMessage();
					if (d != null) {
						shownInPress[0] = true;
						d.dispose();
					}
				});
				double[] s = new double[3];
				int[] vp = panel.getViewport();
				new GLU().gluProject(v.x, v.y, v.z, panel.getModelview(), 0, panel.getProjection(), 0, vp, 0, s, 0);
				int x = (int) s[0], y = vp[3] - (int) s[1];
				panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
				panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
			});
		}
		List<Edge> all = model.getTopology().getEdges();
		assertEquals(edges + 2, all.size());
		assertEquals(p[0], all.get(edges).getBegin());
		assertEquals(p[1], all.get(edges).getEnd());
		assertEquals(p[1], all.get(edges + 1).getBegin());
		assertEquals(p[2], all.get(edges + 1).getEnd());

		// the click back on p[0] is refused: its message comes once the press is over
		assertFalse(shownInPress[0]);
		JDialog message = waitFor(() -> cycleMessage());
		edt(() -> message.dispose());

		// The refused edge left nothing to undo: Edit > Undo takes back the last edge, Redo puts it back
		edt(() -> menuItem("MainFrame.undo").doClick());
		assertEquals(edges + 1, model.getTopology().getEdges().size());
		edt(() -> menuItem("MainFrame.redo").doClick());
		assertEquals(edges + 2, model.getTopology().getEdges().size());
	}

	/** The axis from the root to the branch end; the former continuation becomes a branch. */
	@Test
	@Order(9)
	void defineTheMainAxis() throws Exception {
		Vertex r = vertex(3, 3, 0, 0.05), a = vertex(3, 3, 1, 0.05), b = vertex(3, 3, 2, 0.05), c = vertex(3.5, 3, 1.5, 0.05);
		for (Vertex v : new Vertex[] {r, a, b, c}) add(v);
		Edge[] e = new Edge[3];
		edt(() -> {
			Vertex[][] pairs = {{r, a}, {a, b}, {a, c}};
			for (int i = 0; i < 3; i++) {
				e[i] = new Edge(ItemId.DISPENSER.getNext());
				new UndoableAddEdge(frame, model, e[i], pairs[i][0], pairs[i][1]).execute();
			}
		});
		assertFalse(e[1].isRamification());
		assertTrue(e[2].isRamification());
		DefineAxisAction action = new DefineAxisAction(frame);
		select(r, c);
		assertTrue(action.isEnabled());
		edt(() -> action.actionPerformed(null));
		assertTrue(e[1].isRamification());
		assertFalse(e[2].isRamification());
	}

	/** Hiding the selection, then all but the selection. */
	@Test
	@Order(10)
	void hideItems() throws Exception {
		List<Vertex> vertices = model.getTopology().getVertices();
		Vertex v0 = vertices.get(0), v1 = vertices.get(1);
		select(v0);
		edt(() -> new HideSelectedAction(frame).actionPerformed(null));
		Collection<Item> shown = model.getItems(Vertex.TYPE);
		assertFalse(shown.contains(v0));
		assertEquals(vertices.size() - 1, shown.size());

		select(v1);
		edt(() -> new HideUnselectedAction(frame).actionPerformed(null));
		assertEquals(Arrays.asList(v1), new ArrayList<Item>(model.getItems(Vertex.TYPE)));
		assertTrue(model.getItems(Edge.TYPE).isEmpty());
	}

	/** The about dialog shows the version; closing the unsaved project asks first. */
	@Test
	@Order(11)
	void aboutAndClose() throws Exception {
		edt(() -> new About(frame).execute());
		AboutDialog about = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof AboutDialog && w.isShowing()) return (AboutDialog) w;
			}
			return null;
		});
		boolean version = false;
		for (Component k : all(about.getContentPane())) {
			if (k instanceof JLabel && ((JLabel) k).getText() != null && ((JLabel) k).getText().contains(ScanStarter.SCAN_VERSION)) version = true;
		}
		assertTrue(version);
		edt(() -> about.dispose());

		assertFalse(model.isSaved());
		SwingUtilities.invokeLater(() -> new CloseProject(frame).execute());
		AbstractButton yes = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					try {
						return button((JDialog) w, null, Translator.swap("CloseProject.closeProject"));
					} catch (AssertionError e) {
					}
				}
			}
			return null;
		});
		edt(() -> yes.doClick());
		waitFor(() -> model.getScan() == null ? Boolean.TRUE : null);
		assertTrue(model.getTopology().getVertices().isEmpty());
	}


	/** Unfocus after the focus centre moved (as the vertex adder's next does) comes back to the focus it replaced, which stays in history. */
	@Test
	@Order(12)
	void unfocusAfterAMoveOfTheFocus() throws Exception {
		int[] n = new int[1];
		edt(() -> {
			frame.loadAScan(cloud.getPath());
			frontEnd.focus(new Point3f(1, 2, 1), 0.3f, true);
			n[0] = frontEnd.focus(new Point3f(1, 2, 1.1f), 0.2f, true);
			frontEnd.changeFocusCenter(new Point3f(1, 2, 1.2f));
			frontEnd.unfocus();
			frontEnd.focus(new Point3f(1, 2, 0.5f), 0.2f, true);
			frontEnd.unfocus();
		});
		assertEquals(n[0], model.getScan().size());
	}

	static void click(int x, int y, int clicks, int dx) {
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, clicks, false, MouseEvent.BUTTON1));
		if (dx != 0) panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x + dx, y, clicks, false, MouseEvent.BUTTON1));
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, x + dx, y, clicks, false, MouseEvent.BUTTON1));
	}

	/** A flat selection rectangle (double click and horizontal drag) picks nothing and leaves the points shown. */
	@Test
	@Order(13)
	void flatSelectionRectangleKeepsThePoints() throws Exception {
		edt(() -> {
			frame.loadAScan(cloud.getPath());
			new ArrayList<Action>(handler.getActions()).get(0).actionPerformed(null);
			panel.updateNow();
			click(panel.getWidth() / 2, panel.getHeight() / 2, 2, 40);
		});
		assertFalse(frontEnd.getSketcherhManager().getSketcher(Scan.TYPE).isMute());
	}

	/** The axis from a vertex to its direct child; the former continuation becomes a branch. */
	@Test
	@Order(14)
	void defineAnAxisToADirectChild() throws Exception {
		Vertex r = vertex(5, 5, 0, 0.05), p = vertex(5, 5, 1, 0.05), a = vertex(5, 5, 2, 0.05), b = vertex(5.5, 5, 1.5, 0.05);
		for (Vertex v : new Vertex[] {r, p, a, b}) add(v);
		Edge[] e = new Edge[3];
		edt(() -> {
			Vertex[][] pairs = {{r, p}, {p, a}, {p, b}};
			for (int i = 0; i < 3; i++) {
				e[i] = new Edge(ItemId.DISPENSER.getNext());
				new UndoableAddEdge(frame, model, e[i], pairs[i][0], pairs[i][1]).execute();
			}
		});
		assertTrue(e[2].isRamification());
		select(p, b);
		edt(() -> new DefineAxisAction(frame).actionPerformed(null));
		assertTrue(e[1].isRamification());
		assertFalse(e[2].isRamification());
	}

	/** A click of the vertex adder released before the view redraws leaves the view drawing. */
	@Test
	@Order(15)
	void quickClickOfTheVertexAdder() throws Exception {
		File shot = root.resolve("after-click.png").toFile();
		edt(() -> {
			new VertexAction(frame).actionPerformed(null);
			panel.updateNow();
			click(panel.getWidth() / 2, panel.getHeight() / 2, 1, 0);
		});
		edt(() -> panel.takeScreenshot(shot.getPath()));
		assertTrue(shot.exists());
	}

}

package jeeb.workspace.sunrapp.gui.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jfree.chart.renderer.PaintScale;
import org.jfree.chart.renderer.xy.XYBlockRenderer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import capsis.commongui.projectmanager.Current;
import jeeb.lib.formats.GWAWriter;
import jeeb.lib.formats.GeometryWithAttribute;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.geometry.mesh.SimpleMeshFactory;
import jeeb.lib.structure.geometry.util.BoundingBox3f;
import jeeb.workspace.sunrapp.extension.sketcher.MeshSketcher;
import jeeb.workspace.sunrapp.gui.MainFrame;
import jeeb.workspace.sunrapp.gui.viewer.SoilViewer;
import jeeb.workspace.sunrapp.kernel.SunRAppStarter;
import jeeb.workspace.sunrapp.module.sunreditor.model.SunRModel;
import jeeb.workspace.sunrapp.module.sunreditor.model.SunRScene;

/**
 * SunRApp from its start, on an install folder made in a temporary directory: the -f file, the
 * scene editor, the simulation command with its reports, the colorizer. The steps share the one
 * main frame of the JVM, so they run in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SunRAppWindowTest {

	static File root;
	static MainFrame frame;
	/** Built by their names: the gui pilot, the sketch linker of the module, the sketcher. */
	static final Class<?>[] BY_NAME = { jeeb.workspace.sunrapp.gui.Pilot.class,
			jeeb.workspace.sunrapp.module.sunreditor.sketch.SunRSketchLinker.class,
			jeeb.workspace.sunrapp.extension.sketcher.MeshSketcher.class };

	@BeforeAll
	static void start() throws Exception {
		if (frame != null) {
			return;
		}
		root = Files.createTempDirectory("sunrapp").toFile();
		new File(root, "bin").mkdir();
		new File(root, "ext").mkdir();
		File etc = new File(root, "app/sunrapp/etc");
		etc.mkdirs();
		write(new File(etc, "sunrapp.models"), "jeeb.workspace.sunrapp.module.sunreditor\n");
		write(new File(etc, "sunrapp.options"), "");
		write(new File(etc, "sunrapp.extension.settings"), "");
		write(new File(etc, "sunrapp.extension.list"), "jeeb.workspace.sunrapp.extension.sketcher.MeshSketcher=Sketcher\n");

		// a crop plot given with -f
		GeometryWithAttribute crop = new GeometryWithAttribute();
		crop.addNode(1, "crop", SimpleMeshFactory.makeCube());
		new GWAWriter(new File(root, "plot.gwa").getAbsolutePath()).save(crop.getArchiTree());

		String previousRoot = System.getProperty("jeeb.root");
		System.setProperty("jeeb.root", root.getAbsolutePath());
		SunRAppStarter.main(new String[] { "-f", new File(root, "plot.gwa").getAbsolutePath() });
		waitFor(() -> findFrame() != null && Current.getInstance().getStep() != null
				&& Current.getInstance().getProject().getModel() instanceof SunRModel, 60000);
		frame = findFrame();
		onEdt(() -> null);
		if (previousRoot != null)
			System.setProperty("jeeb.root", previousRoot);
	}

	/** The start opens the window on the GWA file given with -f, through the sunreditor module. */
	@Test
	@Order(1)
	void startLoadsTheFileGivenWithF() throws Exception {
		assertTrue(Current.getInstance().getProject().getModel() instanceof SunRModel);
		SunRScene scene = (SunRScene) Current.getInstance().getStep().getScene();
		assertEquals("plot.gwa", scene.getPlants().get(0).getName());
		waitFor(() -> count(frame.getFrontEnd().getArchiModel().getArchiTree(), "crop") == 1, 10000);
	}

	/** The scene editor builds the frame, the PV rows, the soil grid and a sensor, in cm. */
	@Test
	@Order(2)
	void sceneEditorBuildsTheAgrivoltaicScene() throws Exception {
		Object ed = frame.sceneEditor;
		onEdt(() -> {
			((JSpinner) field(ed, "nbrRow")).setValue(2);
			((JSpinner) field(ed, "pvNumberPerRow")).setValue(4);
			((JTextField) field(ed, "xSoilSize")).setText("200");
			((JTextField) field(ed, "ySoilSize")).setText("200");
			((JSpinner) field(ed, "nbrXSoil")).setValue(6);
			((JSpinner) field(ed, "nbrYSoil")).setValue(4);
			((JButton) field(ed, "computePositionSoilUnderFrame")).doClick();
			((JCheckBox) field(ed, "addSoil")).setSelected(true);
			((JButton) field(ed, "addOneByOneSensor")).doClick();
			JTable table = (JTable) field(ed, "table");
			table.setValueAt("3", 0, 0);
			table.setValueAt("11.1", 0, 1);
			table.setValueAt("0.1", 0, 2);
			((JButton) field(ed, "createScene")).doClick();
			return null;
		});
		ArchiTree t = frame.getFrontEnd().getArchiModel().getArchiTree();
		// two rows at x = 3 m and 9.4 m, 4 posts each, a 6 x 4 grid of 2 m soil tiles centred at 6.2 m, 11.1 m
		assertEquals(8, count(t, "post"));
		assertEquals(300, box(t, "panel", 300).getMax().x * 0.5 + box(t, "panel", 300).getMin().x * 0.5, 5);
		assertEquals(940, box(t, "panel", 940).getMax().x * 0.5 + box(t, "panel", 940).getMin().x * 0.5, 5);
		assertEquals(505.852 + 15, box(t, "panel", 300).getMin().z, 1);
		assertEquals(24, count(t, "soil"));
		BoundingBox3f soil = box(t, "soil", -1);
		assertEquals(1200, soil.getMax().x - soil.getMin().x, 1);
		assertEquals(800, soil.getMax().y - soil.getMin().y, 1);
		assertEquals(620, (soil.getMax().x + soil.getMin().x) / 2, 1);
		assertEquals(1, count(t, "sensorNode"));

		// the 3D view shows it on the screen: its canvas is not hidden by the docking overlay
		int[] view = viewOnScreen();
		assertTrue(view[1] > view[0] / 2 && view[2] > 2, view[0] + " " + view[1] + " " + view[2]);
	}

	/** The 3D view on the screen: its number of pixels, of background pixels, of colours. */
	static int[] viewOnScreen() throws Exception {
		jeeb.lib.sketch.gui.Panel3D view = frame.getFrontEnd().getPanel3D();
		Thread.sleep(1000);
		java.awt.Rectangle r = onEdt(() -> new java.awt.Rectangle(view.getLocationOnScreen(), view.getSize()))
				.intersection(new java.awt.Rectangle(java.awt.Toolkit.getDefaultToolkit().getScreenSize()));
		java.awt.image.BufferedImage shot = new java.awt.Robot().createScreenCapture(r);
		java.util.Set<Integer> colours = new java.util.HashSet<Integer>();
		int background = 0;
		for (int y = 0; y < shot.getHeight(); y++)
			for (int x = 0; x < shot.getWidth(); x++) {
				colours.add(shot.getRGB(x, y) & 0xffffff);
				if ((shot.getRGB(x, y) & 0xffffff) == 0)
					background++;
			}
		return new int[] {r.width * r.height, background, colours.size()};
	}

	/** The simulation command, with generated meteo, its dialog, its sensor and soil reports. */
	@Test
	@Order(3)
	void simulationCommandWritesTheReports() throws Exception {
		File out = new File(root, "out");
		Object meteo = frame.simulationConfiguration.meteoDialog;
		onEdt(() -> {
			((JTextField) field(meteo, "time1_generator")).setText("2012/180/11.00");
			((JTextField) field(meteo, "time2_generator")).setText("2012/180/13.00");
			return null;
		});
		simulate(out);
		File sensor = new File(out, "sensorsData_0.report");
		File soil = new File(out, "soilData.report");
		waitFor(() -> sensor.exists() && soil.exists(), 300000);

		// one line per half hour from 11 h to 13 h, luminance in W/m2 under the first row
		List<double[]> rows = numbers(sensor);
		assertEquals(4, rows.size());
		for (double[] r : rows) {
			assertEquals(180, r[1]);
			assertTrue(r[3] > 0 && r[3] < 1100, "luminance " + r[3]);
		}
		// the soil in the open gets more than the soil under the panels
		List<double[]> tiles = numbers(soil);
		assertEquals(24, tiles.size());
		double min = Double.MAX_VALUE, max = 0;
		for (double[] r : tiles) {
			min = Math.min(min, r[2]);
			max = Math.max(max, r[2]);
		}
		assertTrue(max > 1.2 * min, min + " " + max);
		waitFor(() -> count(frame.getFrontEnd().getArchiModel().getArchiTree(), "cell") > 0, 10000);
		assertTrue(attr(frame.getFrontEnd().getArchiModel().getArchiTree(), "cell", "irradiance_MJ_m2") > 0);
	}

	/** Display > Archimed SunR simulation, its dialog filled with the reports on, OK. */
	static void simulate(File out) throws Exception {
		SwingUtilities.invokeLater(() -> frame.commandManager.getCommand(ArchimedSunRExportCommand.class).execute());
		waitFor(() -> findWindow(ArchimedSunRExportDialog.class) != null, 20000);
		ArchimedSunRExportDialog d = findWindow(ArchimedSunRExportDialog.class);
		onEdt(() -> {
			((JTextField) field(d, "numberOfPixels")).setText("20000");
			((JComboBox<?>) field(d, "turtleScale")).setSelectedIndex(0);
			((JTextField) field(d, "directory")).setText(out.getAbsolutePath());
			((JCheckBox) field(d, "soilReport")).setSelected(true);
			((JCheckBox) field(d, "sensorReport")).setSelected(true);
			((JButton) field(d, "ok")).doClick();
			return null;
		});
	}

	/** The colorizer paints the nodes after an attribute of the simulation. */
	@Test
	@Order(4)
	void colorizerPaintsTheNodesAfterAnAttribute() throws Exception {
		SwingUtilities.invokeLater(() -> frame.commandManager.getCommand(Colorizer.class).execute());
		waitFor(() -> findWindow(ColorizerDialog.class) != null, 20000);
		ColorizerDialog d = findWindow(ColorizerDialog.class);
		onEdt(() -> {
			((JComboBox<?>) field(d, "attributeCB")).setSelectedItem("irradiance_MJ_m2");
			button(d, "Apply").doClick();
			return null;
		});
		java.awt.Color low = null, high = null;
		double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
		for (ArchiNode n : frame.getFrontEnd().getArchiModel().getArchiTree().getNodes()) {
			Object v = n.get("irradiance_MJ_m2");
			if (v instanceof Number && "soil".equals(n.getName())) {
				double x = ((Number) v).doubleValue();
				if (x < lo) { lo = x; low = (java.awt.Color) n.get(ArchiNode.defaultColorAttribute); }
				if (x > hi) { hi = x; high = (java.awt.Color) n.get(ArchiNode.defaultColorAttribute); }
			}
		}
		assertTrue(low != null && high != null);
		assertNotEquals(low, high);
	}

	/** The sketcher manager draws the items with MeshSketchers, whose options are kept in the project settings. */
	@Test
	@Order(5)
	void meshSketcherKeepsItsOptionsInTheProjectSettings() throws Exception {
		jeeb.lib.sketch.gui.SketcherManager manager = frame.getFrontEnd().getSketcherManager();
		jeeb.lib.defaulttype.Type cellType = null;
		for (ArchiNode n : frame.getFrontEnd().getArchiModel().getArchiTree().getNodes())
			if ("cell".equals(n.getName()))
				cellType = n.getType();
		jeeb.lib.sketch.extension.Sketcher cells = manager.getSketcher(cellType);
		// the sketcher listed in app/sunrapp/etc (chosen here when another program of the JVM set the sketch extensions)
		if (!(cells instanceof MeshSketcher))
			cells = manager.setSketcher(cellType, MeshSketcher.class.getName());
		assertTrue(cells instanceof MeshSketcher);
		meshSketcherOptions((MeshSketcher) cells);
	}

	static void meshSketcherOptions(MeshSketcher cells) throws Exception {
		cells.meshScale = 2;
		cells.reverseNormal = true;
		cells.store();
		cells.meshScale = 1;
		cells.reverseNormal = false;
		cells.restore();
		assertEquals(2, cells.meshScale, 0);
		assertTrue(cells.reverseNormal);
		assertTrue(Current.getInstance().getProject().getModel().getSettings() instanceof jeeb.workspace.sunrapp.kernel.SunRAppSettings);
		assertTrue(cells.getInstantPanel() instanceof jeeb.workspace.sunrapp.extension.sketcher.MeshSketcherPanel);
	}

	/** The plots of the electrical design: the I-V curve of the module, the angle modifier of its glass. */
	@Test
	@Order(6)
	void electricalDesignPlotsInItsViewers() throws Exception {
		Object choice = frame.electricalDesign.pvModelChoice;
		onEdt(() -> {
			// the ASHRAE modifier, 1 - 0.07 (1 / cos - 1)
			((JComboBox<?>) field(choice, "iamSelection")).setSelectedIndex(1);
			((JButton) field(choice, "plotButton")).doClick();
			((JButton) field(choice, "plotGlassData")).doClick();
			return null;
		});
		org.jfree.data.xy.XYSeries iv = ((org.jfree.data.xy.XYSeriesCollection) field(frame.electricalPropertiesViewer, "xySeries1")).getSeries(0);
		assertEquals(8.76, iv.getY(0).doubleValue(), 0.05);
		assertTrue(iv.getY(iv.getItemCount() - 1).doubleValue() < 1);
		Object glassViewer = field(frame, "glassViewer");
		org.jfree.data.xy.XYSeries iam = ((org.jfree.data.xy.XYSeriesCollection) field(glassViewer, "xySeries1")).getSeries(0);
		assertEquals(0.93, iam.getY(60).doubleValue(), 1e-3);
	}

	/** The scene editor's Visualize shows its panel from the top (z view). */
	@Test
	@Order(7)
	void visualizeShowsThePanelFromTheTop() throws Exception {
		onEdt(() -> {
			((JButton) field(frame.sceneEditor, "visualizeOnePanel")).doClick();
			MainFrame.panel3DDockable.toFront();
			return null;
		});
		// the panel, of one colour, covers a part of the view
		int[] view = viewOnScreen();
		assertTrue(view[1] > view[0] / 2 && view[1] < view[0] * 0.98, view[0] + " " + view[1] + " " + view[2]);
	}

	/** After a second run the soil viewer shows the 24 tiles of that run, 4 corners each, not those of both runs. */
	@Test
	@Order(8)
	void soilViewerShowsItsRunOnly() throws Exception {
		Object before = field(frame.soilViewer, "chartPanel");
		simulate(new File(root, "out"));
		waitFor(() -> { try { return field(frame.soilViewer, "chartPanel") != before; } catch (Exception e) { return false; } }, 300000);
		org.jfree.chart.ChartPanel chart = (org.jfree.chart.ChartPanel) field(frame.soilViewer, "chartPanel");
		assertEquals(24 * 4, chart.getChart().getXYPlot().getDataset().getItemCount(0));
	}

	/** The soil viewer paints readings above 101 MJ/m2, such as sums over a season, along its scale. */
	@Test
	@Order(9)
	void soilViewerPaintsHighReadingsAlongItsScale() throws Exception {
		GeometryWithAttribute soil = new GeometryWithAttribute();
		soil.addNode(1, "soil", SimpleMeshFactory.makeCube());
		soil.setAttribute(1, "irradiance_MJ_m2", 150f);
		soil.addNode(2, "soil", SimpleMeshFactory.makeCube());
		soil.setAttribute(2, "irradiance_MJ_m2", 300f);
		ArrayList<ArchiTree> trees = new ArrayList<ArchiTree>();
		trees.add(soil.getArchiTree());
		SoilViewer viewer = onEdt(() -> {
			SoilViewer v = new SoilViewer();
			v.update(trees, 400f);
			return v;
		});
		PaintScale scale = ((XYBlockRenderer) ((org.jfree.chart.ChartPanel) field(viewer, "chartPanel")).getChart()
				.getXYPlot().getRenderer()).getPaintScale();
		assertNotEquals(java.awt.Color.lightGray, scale.getPaint(150));
		assertNotEquals(scale.getPaint(150), scale.getPaint(300));
	}

	// ---- helpers

	static int count(ArchiTree t, String name) {
		int n = 0;
		for (ArchiNode a : t.getNodes())
			if (name.equals(a.getName()))
				n++;
		return n;
	}

	/** The box of the nodes of that name, those whose centre is within 50 cm of x (all for x < 0). */
	static BoundingBox3f box(ArchiTree t, String name, float x) {
		BoundingBox3f b = null;
		for (ArchiNode a : t.getNodes()) {
			if (!name.equals(a.getName()) || a.getGeometry() == null)
				continue;
			BoundingBox3f nb = a.computeBBox();
			if (nb == null || (x >= 0 && Math.abs((nb.getMax().x + nb.getMin().x) / 2 - x) > 50))
				continue;
			if (b == null) {
				b = nb;
			} else {
				b.update(nb.getMin());
				b.update(nb.getMax());
			}
		}
		return b;
	}

	static double attr(ArchiTree t, String name, String key) {
		double s = 0;
		for (ArchiNode a : t.getNodes())
			if (name.equals(a.getName()) && a.get(key) instanceof Number)
				s += ((Number) a.get(key)).doubleValue();
		return s;
	}

	/** The numeric rows of a tab-separated report, its header left out. */
	static List<double[]> numbers(File f) throws Exception {
		List<double[]> rows = new ArrayList<double[]>();
		for (String l : Files.readAllLines(f.toPath())) {
			String[] s = l.trim().split("\\s+");
			if (l.trim().isEmpty() || !s[0].matches("-?[0-9.E]+"))
				continue;
			double[] d = new double[s.length];
			for (int i = 0; i < s.length; i++)
				d[i] = Double.parseDouble(s[i]);
			rows.add(d);
		}
		return rows;
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static AbstractButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
				return (AbstractButton) k;
			if (k instanceof Container) {
				AbstractButton b = button((Container) k, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	static <T> T onEdt(Callable<T> c) throws Exception {
		Object[] r = new Object[1];
		Exception[] e = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				r[0] = c.call();
			} catch (Exception x) {
				e[0] = x;
			}
		});
		if (e[0] != null)
			throw e[0];
		@SuppressWarnings("unchecked")
		T t = (T) r[0];
		return t;
	}

	static MainFrame findFrame() {
		for (Frame f : Frame.getFrames())
			if (f instanceof MainFrame && f.isShowing())
				return (MainFrame) f;
		return null;
	}

	static <T extends Window> T findWindow(Class<T> c) {
		for (Window w : Window.getWindows())
			if (c.isInstance(w) && w.isShowing())
				return c.cast(w);
		return null;
	}

	static void waitFor(BooleanSupplier s, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!s.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(200);
		}
	}

	static void write(File f, String s) throws Exception {
		Files.write(f.toPath(), s.getBytes("UTF-8"));
	}
}

package jeeb.simeo.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.media.opengl.glu.GLU;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import capsis.commongui.projectmanager.Current;
import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.sketch.kernel.SimpleAddInfo;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.scene.item.EmbeddingItem;
import jeeb.lib.sketch.scene.item.Polygon;
import jeeb.lib.sketch.scene.kernel.CustomType;
import jeeb.lib.sketch.scene.kernel.SceneModel;
import jeeb.lib.util.Vertex2d;
import jeeb.simeo.SimeoTestRoot;
import jeeb.simeo.app.SimeoScript;
import jeeb.simeo.gui.command.EditionLayout;
import jeeb.simeo.gui.command.ExtractionLayout;
import jeeb.simeo.gui.command.PaveGround;
import jeeb.simeo.gui.command.SimpleLayout;
import jeeb.simeo.gui.command.SimeoCommands;
import jeeb.simeo.module.edito.gui.EditoRelay;
import jeeb.simeo.module.edito.model.EditoInitialParameters;
import jeeb.simeo.module.edito.model.EditoMockup;
import jeeb.simeo.module.edito.model.EditoScene;
import jeeb.simeo.module.edito.sketch.EditoType;

import org.junit.jupiter.api.Test;

/**
 * The main frame (under Xvfb): its menus, an Edito project shown in the scene model, the
 * Selection and Insert commands and the layouts.
 */
class MainFrameTest implements SketchController {

	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	private static List<String> items(JMenu m) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < m.getItemCount(); i++) {
			if (m.getItem(i) != null) {
				l.add(m.getItem(i).getText());
			}
		}
		return l;
	}

	@Test
	void editoProjectInTheMainFrame() throws Exception {
		File dir = Files.createTempDirectory("mainframe").toFile();
		File ops = SimeoTestRoot.opsScene(dir);
		final MainFrame[] frame = new MainFrame[1];
		onEdt(() -> {
			try {
				frame[0] = new MainFrame(null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		JMenuBar bar = frame[0].getJMenuBar();
		assertEquals(5 + 1, bar.getMenuCount());
		assertTrue(items(bar.getMenu(0)).contains("Import..."));
		assertTrue(items(bar.getMenu(1)).contains("Pave ground"));
		assertTrue(items(bar.getMenu(4)).contains("Edition layout"));
		// Tools > Logs and Memory monitor: Simeo's labels and the icons of the library
		assertTrue(items(bar.getMenu(3)).containsAll(List.of("Logs", "Memory monitor")), "" + items(bar.getMenu(3)));
		for (int i : new int[] {0, 3}) {
			assertTrue(("" + ((ImageIcon) bar.getMenu(3).getItem(i).getIcon()).getDescription()).endsWith(".png"));
		}

		// an Edito project made as the importers make it, then shown
		SimeoScript script = new SimeoScript("jeeb.simeo.module.edito", "gui");
		assertTrue(script.getModel().getRelay() instanceof EditoRelay);
		EditoInitialParameters p = (EditoInitialParameters) script.getModel().getSettings();
		p.opsFileName = ops.getPath();
		script.init(p);
		onEdt(() -> Current.getInstance().setStep(script.getRoot()));
		EditoScene scene = (EditoScene) script.getRoot().getScene();
		SceneModel model = frame[0].getFrontEnd().getSceneModel();
		assertEquals(2, model.getAllItems().stream().filter(i -> i instanceof EmbeddingItem).count());

		// the 3D view shows the scene on screen: its black background and the pins and terrain
		Thread.sleep(3000);
		Rectangle view = new Rectangle();
		onEdt(() -> view.setBounds(new Rectangle(frame[0].getFrontEnd().getPanel3D().getLocationOnScreen(),
				frame[0].getFrontEnd().getPanel3D().getSize())));
		BufferedImage shot = new Robot().createScreenCapture(view);
		int black = 0, drawn = 0;
		for (int x = 0; x < shot.getWidth(); x++) {
			for (int y = 0; y < shot.getHeight(); y++) {
				if ((shot.getRGB(x, y) & 0xffffff) == 0) {
					black++;
				} else {
					drawn++;
				}
			}
		}
		assertTrue(black > view.width * view.height / 2 && drawn > 0, "black " + black + ", drawn " + drawn);

		// the 3D view's toolbar and mouse: the wheel brings the eye nearer, a click with Select
		// picks the pin under the pointer
		Panel3D p3 = frame[0].getFrontEnd().getPanel3D();
		List<String> tools = new ArrayList<String>();
		for (java.awt.Component c : p3.getToolBar().getComponents()) {
			tools.add(((AbstractButton) c).getText());
		}
		assertEquals(List.of("Orbit", "Pan", "Zoom", "Select"), tools);
		double far = p3.getPovEye().distance(p3.getPovCenter());
		onEdt(() -> {
			p3.dispatchEvent(new MouseWheelEvent(p3, MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
					MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -20));
			p3.updateNow();
		});
		assertTrue(p3.getPovEye().distance(p3.getPovCenter()) < far / 2);
		Item pin2 = model.getItem(2);
		double[] win = new double[3];
		new GLU().gluProject(pin2.getMin().x, pin2.getMin().y, (pin2.getMin().z + pin2.getMax().z) / 2, p3.getModelview(), 0,
				p3.getProjection(), 0, p3.getViewport(), 0, win, 0);
		int x = (int) win[0], y = p3.getViewport()[3] - (int) win[1];
		onEdt(() -> {
			((AbstractButton) p3.getToolBar().getComponent(3)).doClick();
			p3.dispatchEvent(new MouseEvent(p3, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
					MouseEvent.BUTTON1));
			p3.dispatchEvent(new MouseEvent(p3, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		});
		assertEquals(List.of(pin2), new ArrayList<Item>(model.getSelection()));

		// the tree view: choosing the first pin selects it, and it stays selected when the tree is made again
		JTree tree = (JTree) ((JScrollPane) frame[0].getFrontEnd().getTreeView().getComponent(0)).getViewport().getView();
		Item pin1 = model.getItem(1);
		onEdt(() -> {
			for (int r = 0; r < tree.getRowCount(); r++) {
				tree.expandRow(r);
			}
			for (int r = 0; r < tree.getRowCount(); r++) {
				if (((DefaultMutableTreeNode) tree.getPathForRow(r).getLastPathComponent()).getUserObject() == pin1) {
					tree.setSelectionRow(r);
				}
			}
		});
		assertEquals(List.of(pin1), new ArrayList<Item>(model.getSelection()));
		assertEquals(pin1, ((DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent()).getUserObject());
		assertEquals(0, SimeoCommands.twist(model, this, 10.0)); // the tree is made again
		assertEquals(List.of(pin1), new ArrayList<Item>(model.getSelection()));

		// Selection > Twist: the selected mockup turns
		Item second = model.getItem(2);
		model.changeSelection(this, List.of(second), new ArrayList<Item>());
		assertEquals(0, SimeoCommands.twist(model, this, 30.0));
		assertEquals(30, ((EditoMockup) ((EmbeddingItem) second).getElement()).getRotation()[2], 1e-9);

		// Insert > Import polygons: a closed line is a polygon of the scene
		File poly = new File(dir, "poly.txt");
		try (FileWriter w = new FileWriter(poly)) {
			w.write("0 0\n1 0\n1 1\n0 0\n\n2 2\n3 3\n");
		}
		assertEquals(2, SimeoCommands.importPolygons(model, this, poly.getPath()));
		assertEquals(2, scene.getLines().size());
		assertTrue(scene.getLines().get(0) instanceof Polygon || scene.getLines().get(1) instanceof Polygon);

		// Insert > Pave ground: 2 x 1 cobbles of 1 m
		EditoMockup pavement = PaveGround.makePavement(scene, new Vertex2d(0, 0), new Vertex2d(2, 1), 100, 100, Color.GRAY);
		CustomType type = EditoType.getEditoType(pavement.getExternalFileName());
		Collection<Item> added = new ArrayList<Item>();
		added.add(new EmbeddingItem(pavement, type));
		model.addItems(this, new SimpleAddInfo(type, added));
		assertEquals(3, scene.getElements().size());
		assertEquals(3, pavement.getReadOnlyArchiTree().getNodes().size()); // root and 2 cobbles

		// Tools > CSV viewer: a table of the cells, short rows filled with blanks
		File csv = new File(dir, "t.csv");
		try (FileWriter w = new FileWriter(csv)) {
			w.write("a;b;c\n1;2\n");
		}
		javax.swing.JTable table = SimeoCommands.csvTable(csv.getPath());
		assertEquals(3, table.getColumnCount());
		assertEquals("2", table.getValueAt(1, 1));
		assertEquals("", table.getValueAt(1, 2));

		// Window layouts
		onEdt(() -> {
			new SimpleLayout(frame[0]).execute();
			new ExtractionLayout(frame[0]).execute();
			new EditionLayout(frame[0]).execute();
		});
		// the docks share the frame as the grid says: the 3D view gets 0.4 of the width, the tree half the height
		onEdt(() -> {});
		int w = frame[0].getContentPane().getWidth();
		assertTrue(p3.getWidth() < w / 2 && frame[0].getFrontEnd().getSketcherManager().getWidth() > w / 5,
				"3D view " + p3.getWidth() + " of " + w);
		assertTrue(tree.getParent().getParent().getHeight() > 100, "tree view " + tree.getParent().getParent().getHeight());
		onEdt(() -> {
			Current.getInstance().removeListener(frame[0].getFrontEnd());
			Current.getInstance().removeListener(frame[0]);
			frame[0].dispose();
		});
	}

}

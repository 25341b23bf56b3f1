/*
 * Each test starts the application with a new plant of two internodes, then drives one feature
 * through its menus, commands or dialogs: geometry computation, on-the-fly geometry, geometry
 * rules, colouring, image and animation saves, a Groovy extraction column, layouts, and the About
 * and Logs windows. The shared frame and model fields are set again before every test. Swing work
 * runs on the event thread through invokeAndWait. Where a menu item or command opens a modal
 * dialog, the test queues it with XploTestApp.later and then looks for the dialog by its title, so
 * the test thread is never stuck behind it.
 */
package jeeb.xplo.gui.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import capsis.commongui.command.CommandManager;
import capsis.kernel.Step;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.NodeAttribute;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.builder.GeometryAttributeType;
import jeeb.xplo.XploTestApp;
import jeeb.xplo.extension.importer.OPFImport;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.gui.view.browser.ArchiTreeTableModel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Geometry and Tool menus, and the Groovy script, on a new plant of two internodes. */
class GeometryAndToolsTest {

	private MainFrame frame;
	private ArchiModel model;

	@BeforeEach
	void newPlantWithTwoInternodes() throws Exception {
		// The application must be running before the plant is built, and the model is read only
		// after that, so it is the front end's model that holds the two new internodes.
		frame = XploTestApp.start();
		XploTestApp.newPlantWithInternodes(2);
		model = frame.getFrontEnd().getArchiModel();
	}

	/** Sets the attribute of the nodes as the tree view does. */
	private void edit(String key, double... values) throws Exception {
		// Swing components and the table model are touched here, so the work runs on the event
		// thread, and the test waits for it to finish.
		SwingUtilities.invokeAndWait(() -> {
			// The key is added as a DOUBLE attribute only when it is missing, so edit can be
			// called again with the same key.
			if (!model.getAttributeKeys().contains(key)) {
				model.addAttribute(key, NodeAttribute.AttributeType.DOUBLE);
			}
			// The table model is built after the attribute may have been added, so its columns
			// include the key.
			ArchiTreeTableModel table = new ArchiTreeTableModel(model);
			// The table holds one column before the attribute columns, so the key at position 0 of
			// getColumns maps to table column 1.
			int column = table.getColumns().indexOf(key) + 1;
			for (int i = 0; i < values.length; i++) {
				// values[i] goes to the i-th internode. Passing more values than there are
				// internodes fails in get(i): the colorizer test passes three values only after
				// adding a third internode.
				table.setValueAt(values[i], XploTestApp.nodes("Internode").get(i), column);
			}
		});
	}

	private JMenuItem menuItem(int menu, String text) {
		JMenu m = frame.getJMenuBar().getMenu(menu);
		for (int i = 0; i < m.getItemCount(); i++) {
			// JMenu.getItem returns null for separators, hence the null check before reading the
			// text.
			if (m.getItem(i) != null && text.equals(m.getItem(i).getText())) {
				return m.getItem(i);
			}
		}
		// A missing or renamed item fails the test and names the text that was searched for.
		throw new AssertionError("no menu item " + text);
	}

	@Test
	void computeGeometry() throws Exception {
		edit(ArchiNode.defaultLengthAttribute, 7, 3);
		// The command runs on the event thread. Afterwards each internode's geometry length must
		// equal its length attribute (7 and 3) to within 1e-5.
		SwingUtilities.invokeAndWait(() -> CommandManager.getInstance().getCommand(ComputeGeometry.class).execute());
		List<ArchiNode> internodes = XploTestApp.nodes("Internode");
		assertEquals(7, internodes.get(0).getGeometry().getLength(), 1e-5);
		assertEquals(3, internodes.get(1).getGeometry().getLength(), 1e-5);
	}

	private void addInternode() throws Exception {
		XploTestApp.select(XploTestApp.nodes("Plant"));
		// The first component of the topology adder's content pane is cast to a TypePanel, and the
		// cast fails if it is anything else.
		jeeb.xplo.gui.TypePanel adder = (jeeb.xplo.gui.TypePanel) MainFrame.topoAdderDockable.getContentPane()
				.getComponent(0);
		SwingUtilities.invokeAndWait(() -> {
			// ctrlSlashPressed is called before execute, on the selected plant, inside a single
			// event-thread task.
			adder.ctrlSlashPressed();
			try {
				adder.execute();
			} catch (Exception e) {
				// Runnable cannot throw checked exceptions, so they are wrapped. invokeAndWait
				// then reports the failure to the test as an InvocationTargetException.
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	void geometryOnTheFly() throws Exception {
		// on, then off: an added node gets no geometry
		SwingUtilities.invokeAndWait(() -> frame.geomOnTheFlyMenuItem.doClick());
		SwingUtilities.invokeAndWait(() -> frame.geomOnTheFlyMenuItem.doClick());
		// The check reads the geometry adapter's state rather than the menu item's, so it shows
		// that the two clicks reached the model.
		assertTrue(!model.getGeometryAdapter().isOnTheFly());
		addInternode();
		// Index 2 is the internode added after the two built in setup.
		assertNull(XploTestApp.nodes("Internode").get(2).getGeometry());
		// on: the geometry is computed now, and for the nodes added later
		SwingUtilities.invokeAndWait(() -> frame.geomOnTheFlyMenuItem.doClick());
		// Turning the option on computes the geometry of the node that was added while it was off.
		assertNotNull(XploTestApp.nodes("Internode").get(2).getGeometry());
		addInternode();
		assertNotNull(XploTestApp.nodes("Internode").get(3).getGeometry());
		// and for an edited geometric attribute
		edit(ArchiNode.defaultLengthAttribute, 7);
		// The new length shows in the geometry without running ComputeGeometry.
		assertEquals(7, XploTestApp.nodes("Internode").get(0).getGeometry().getLength(), 1e-5);
		// This fourth click leaves the option off, as it was after the second click.
		SwingUtilities.invokeAndWait(() -> frame.geomOnTheFlyMenuItem.doClick());
	}

	@Test
	void geometryRules() throws Exception {
		// Menu 4 holds the item. The click is queued rather than waited on, because the dialog it
		// opens has to be found and filled while it is showing.
		XploTestApp.later(() -> menuItem(4, "Geometry rules").doClick());
		JDialog dlg = XploTestApp.waitForDialog("Geometry rules");
		// The dialog's text fields are taken in GeometryAttributeType order, so the LENGTH field
		// sits at the ordinal of LENGTH.
		JTextField length = XploTestApp.components(dlg, JTextField.class, t -> true)
				.get(GeometryAttributeType.LENGTH.ordinal());
		SwingUtilities.invokeAndWait(() -> length.setText("Size"));
		// The Size attribute is created and set on both internodes while the dialog is still open,
		// before Ok is pressed.
		edit("Size", 6, 6);
		XploTestApp.click(dlg, "Ok");
		DefaultGeometryBuilder b = (DefaultGeometryBuilder) model.getGeometryAdapter().getGeometryBuilder();
		assertEquals("Size", b.getGeometricalAttributeName(GeometryAttributeType.LENGTH));
		assertEquals(6, XploTestApp.nodes("Internode").get(0).getGeometry().getLength(), 1e-5);
	}

	/** Each node gets the colour of the legend's class that holds its value; the classes end at the maximum. */
	@Test
	void colorizer() throws Exception {
		addInternode();
		// With Vigor values of 1, 9 and 4 on the three internodes, the maximum is 9.
		edit("Vigor", 1, 9, 4);
		XploTestApp.later(() -> menuItem(4, "Set color").doClick());
		JDialog dlg = XploTestApp.waitForDialog("Set color");
		JComboBox<?> attribute = XploTestApp.components(dlg, JComboBox.class, b -> true).get(0);
		SwingUtilities.invokeAndWait(() -> attribute.setSelectedItem("Vigor"));
		// the legend: "[from - to[ : " and the colour button of each class
		List<javax.swing.JLabel> classes = XploTestApp.components(dlg, javax.swing.JLabel.class,
				l -> l.getText().startsWith("["));
		String last = classes.get(classes.size() - 1).getText();
		// The last class ends with "9]", so the maximum 9 falls inside it.
		assertTrue(last.endsWith(" - 9] : "), last);
		XploTestApp.click(dlg, "Apply");
		XploTestApp.click(dlg, "Close");
		for (ArchiNode n : XploTestApp.nodes("Internode")) {
			double v = ((Number) n.get("Vigor")).doubleValue();
			javax.swing.JLabel c = classes.stream().filter(l -> {
				// For a label such as "[1 - 5[ : ", substring(1) gives "1 - 5[ : ", and the split
				// gives ["1", "5"], because split drops the trailing empty string.
				String[] r = l.getText().substring(1).split(" - |[\\[\\]] : ");
				// Both bounds are inclusive, so a value on a boundary matches two classes. reduce
				// keeps the last match, so a value of 4 with the classes [1 - 4[ and [4 - 9] gets
				// the second one. If no class matches, get throws.
				return Double.parseDouble(r[0]) <= v && v <= Double.parseDouble(r[1]);
			}).reduce((a, b) -> b).get();
			// Component 1 of the label's parent is the colour button of that class.
			Color legend = c.getParent().getComponent(1).getBackground();
			Color color = (Color) n.get(ArchiNode.defaultColorAttribute);
			// Only the RGB bits are compared; the alpha bits are masked off.
			assertEquals(legend.getRGB() & 0xffffff, color.getRGB() & 0xffffff, "Vigor " + v);
		}
	}

	@Test
	void imageSave() throws Exception {
		File f = new File(XploTestApp.root, "view.png");
		java.util.concurrent.CompletableFuture<Integer> done = XploTestApp
				.execute(CommandManager.getInstance().getCommand(ImageSave.class));
		// The command's file chooser is answered with this file.
		XploTestApp.choose(f);
		assertEquals(0, done.get(30, java.util.concurrent.TimeUnit.SECONDS));
		assertTrue(ImageIO.read(f).getWidth() > 0);
	}

	/** Animation save: the view of each step shows its plant (of boxes). */
	@Test
	void animationSaveTakesAViewPerStep() throws Exception {
		File plant = new File(XploTestApp.root, "boxes.opf");
		new OPFWriterV2(plant.getPath()).save(XploTestApp.plant(0));
		// The current step is recorded before the import, so waitForNewStep can recognise the step
		// the import creates.
		Step before = capsis.commongui.projectmanager.Current.getInstance().getStep();
		OPFImport importer = new OPFImport();
		importer.setImportFiles(new File[] { plant });
		importer.execute();
		XploTestApp.waitForNewStep(before);
		File base = new File(XploTestApp.root, "anim");
		// The image name is built from the chosen base "anim" and the id of the imported step, for
		// example anim_<id>.png under XploTestApp.root.
		int step = capsis.commongui.projectmanager.Current.getInstance().getStep().getId();
		XploTestApp.execute(CommandManager.getInstance().getCommand(AnimationSave.class));
		XploTestApp.choose(base);
		File view = new File(XploTestApp.root, "anim_" + step + ".png");
		XploTestApp.waitFor(() -> {
			try {
				// Until the file exists and can be read, ImageIO.read either throws or returns
				// null. In both cases the catch turns the attempt into false, and polling goes on
				// for up to 30000 ms.
				return ImageIO.read(view).getWidth() > 0; // once written
			} catch (Exception e) {
				return false;
			}
		}, 30000);
		BufferedImage image = ImageIO.read(view);
		int lit = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// Pixels are counted when their RGB, with alpha masked off, is not black. At least
				// one such pixel means the view drew something.
				lit += (image.getRGB(x, y) & 0xffffff) != 0 ? 1 : 0;
			}
		}
		assertTrue(lit > 0);
	}

	@Test
	void groovyScriptAddsAnExtractionColumn() throws Exception {
		edit("Vigor", 1, 9);
		File script = new File(XploTestApp.root, "twice.groovy");
		// The script reads the Vigor attribute and doubles it.
		XploTestApp.write(script, "Vigor() * 2\n");
		java.util.concurrent.CompletableFuture<Integer> done = XploTestApp
				.execute(new GroovyScript(frame, model));
		XploTestApp.choose(script);
		assertEquals(0, done.get(30, java.util.concurrent.TimeUnit.SECONDS));
		jeeb.lib.sketch.extraction.Function f = frame.getFrontEnd().getExtractionView().getTableView()
				.getFilterTableModel().getColumnFunction("twice.groovy");
		assertEquals(18.0, f.getValue(XploTestApp.nodes("Internode").get(1)));
	}

	@Test
	void extractionAndEditionLayouts() throws Exception {
		// Switching layouts opens no dialog, so the click can be waited on. Menu 3 holds both
		// layouts.
		SwingUtilities.invokeAndWait(() -> menuItem(3, "Extraction layout").doClick());
		assertTrue(MainFrame.extractionDockable.isVisible());
		assertTrue(MainFrame.chartDockable.isVisible());
		SwingUtilities.invokeAndWait(() -> menuItem(3, "Edition layout").doClick());
		assertTrue(!MainFrame.extractionDockable.isVisible());
		// the scene list is one of the views (Display > Views)
		assertSame(MainFrame.sceneListViewDockable,
				frame.getControl().getSingleDockable(MainFrame.sceneListViewDockable.getUniqueId()));
	}

	@Test
	void aboutAndLogs() throws Exception {
		XploTestApp.later(() -> menuItem(6, "About Xplo").doClick());
		// The About dialog is closed with its Ok button, while the Logs dialog is disposed of
		// directly.
		XploTestApp.click(XploTestApp.waitForDialog("About Xplo"), "Ok");
		XploTestApp.later(() -> CommandManager.getInstance().getCommand(Logs.class).execute());
		XploTestApp.waitForDialog("Logs").dispose();
	}

}

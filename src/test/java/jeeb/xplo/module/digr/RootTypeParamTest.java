/*
 * The tests cover the DigR module in three ways: a New Project run through the GUI with the
 * project's model list, followed by an evolution and the cone sketcher; the title of the selective
 * editor opened from the tree view's popup; and reading and writing a root type's values at a
 * position through RootTypeParam. Before each test, the mesh file DigR reads is created as a cube
 * if it is missing, and user.home is redirected to the temporary folder. After each test,
 * user.home is restored.
 */
package jeeb.xplo.module.digr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import capsis.commongui.command.CommandManager;
import capsis.commongui.command.InitializeTask;
import capsis.commongui.command.NewProject;
import capsis.commongui.projectmanager.Current;
import capsis.kernel.GModel;
import capsis.kernel.ModelManager;
import capsis.kernel.Relay;
import capsis.kernel.Step;
import jeeb.lib.formats.AmapPatternsMeshWriter;
import jeeb.lib.sketch.extension.Sketcher;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.util.ColoredButton;
import jeeb.lib.util.autoui.AutoPanel;
import jeeb.lib.util.autoui.SimpleAutoDialog;
import jeeb.workspace.digr.DigRParam;
import jeeb.workspace.digr.DigRParam.MyCoupleDoubleDouble;
import jeeb.workspace.digr.DigRParam.RootType;
import jeeb.workspace.digr.Root;
import jeeb.workspace.digr.extension.sketcher.ConeSketcher;
import jeeb.xplo.XploTestApp;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.gui.selectiveEditor.DigRDynamEditorWithParametersClasses;
import jeeb.xplo.gui.selectiveEditor.DynamEditorClass;
import jeeb.xplo.gui.selectiveEditor.SelectiveEditorsRegistry;
import jeeb.xplo.gui.view.browser.ArchiTreeTableView;
import jeeb.xplo.module.digr.gui.RootTypeParam;
import jeeb.xplo.module.digr.model.DRInitialParameters;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Builds the editor panel: runs under xvfb-run. */
class RootTypeParamTest {

	@TempDir
	Path dir;

	/**
	 * The user.home value in place before the test, put back in restore.
	 */
	private String home;

	/**
	 * DigR reads its root mesh in the working directory (target) and writes an OPF per step in
	 * the home folder.
	 */
	@BeforeEach
	void home() throws Exception {
		// The path is relative, so it is resolved against the working directory.
		File smb = new File("data/smb/nentn105.smb");
		if (!smb.exists()) {
			smb.getParentFile().mkdirs();
			// The cube is written only when the file is absent, so an existing mesh file is kept.
			new AmapPatternsMeshWriter(smb.getPath()).save(Mesh.makeCube());
		}
		home = System.getProperty("user.home");
		System.setProperty("user.home", dir.toString());
	}

	@AfterEach
	void restore() throws Exception {
		// Restoring user.home means later tests in the same JVM see the real home folder.
		System.setProperty("user.home", home);
	}

	/**
	 * Project > New, DigR (the project's etc/xplo.models): the root system of the DigRParam every output step,
	 * and an evolution; the cone sketcher (etc/extension.xplo.list) draws its Root items.
	 */
	@Test
	void newProjectGrowsTheRootSystem() throws Exception {
		MainFrame frame = XploTestApp.start();
		// Building the manager from ../etc/xplo.models makes DigR one of the models that New
		// Project offers.
		new ModelManager("../etc/xplo.models");
		Step previous = Current.getInstance().getStep();
		XploTestApp.execute(CommandManager.getInstance().getCommand(NewProject.class));
		// The model is chosen by the text of its id card.
		XploTestApp.answer(ModelManager.getInstance().getIdCard("jeeb.xplo.module.digr").toString());
		// Ok accepts the parameters the dialog shows.
		XploTestApp.click(XploTestApp.waitForDialog("DigR parameters"), "Ok");
		Step last = XploTestApp.waitForNewStep(previous);
		// The manager is built again, this time from the model list under XploTestApp.root.
		new ModelManager(new File(XploTestApp.root, "etc/xplo.models").getPath());

		// age 10, output step 1
		assertEquals(10, last.getProject().getStepsFromRoot(last).size());
		// With age 10 and an output step of 1, the last of the 10 steps has date 10.
		assertEquals(10, last.getScene().getDate());
		Relay relay = last.getProject().getModel().getRelay();
		// Evolving from date 10 with the relay's default evolution parameters gives date 20.
		Step evolved = relay.processEvolution(last, relay.getEvolutionParameters(last));
		assertEquals(20, evolved.getScene().getDate());

		List<ArchiNode> roots = XploTestApp.nodes("First Type");
		assertTrue(roots.get(0) instanceof Root);
		assertTrue(Files.readAllLines(Paths.get("../etc/extension.xplo.list")).contains(ConeSketcher.class.getName() + "=Sketcher"));
		// The one-element array carries the sketcher out of the lambda.
		Sketcher[] cone = new Sketcher[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				// The sketcher is set on the event thread for the type of the first root. Checked
				// exceptions are wrapped because Runnable cannot throw them.
				cone[0] = frame.getFrontEnd().getSketcherManager().setSketcher(roots.get(0).getType(), ConeSketcher.class.getName());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue(cone[0].matchWith(roots));
		// The instant panel of the cone sketcher holds exactly one colour button.
		assertEquals(1, XploTestApp.components(cone[0].getInstantPanel(), ColoredButton.class, b -> true).size());
	}

	/** The tree view's popup edits the root type of the selected root, and at its position for a segment. */
	@Test
	void selectiveEditorOfTheSelectedNode() throws Exception {
		MainFrame frame = XploTestApp.start();
		if (CommandManager.getInstance() == null) new CommandManager(null, "xplo");
		GModel model = new ModelManager(null).loadModel("jeeb.xplo.module.digr");
		model.setRelay(NewProject.createRelay(model));
		DRInitialParameters p = (DRInitialParameters) model.getSettings();
		p.getParam().age = 3;
		// The project is built directly from the settings with age 3, with no dialog.
		Step last = InitializeTask.initializeProject("DR-2", p, model);
		// Making the step current on the event thread lets nodes() and the tree view see its
		// plant.
		SwingUtilities.invokeAndWait(() -> Current.getInstance().setStep(last));

		ArchiNode root = XploTestApp.nodes("First Type").get(0);
		XploTestApp.select(Collections.singleton(root));
		assertEquals("First Type", editorTitle(frame));
		// Linked component 1 of the root is a segment, so the editor title adds its position.
		XploTestApp.select(Collections.singleton(root.getLinkedComponents().get(1)));
		assertTrue(editorTitle(frame).startsWith("First Type // Position : "));
	}

	/** Right click in the tree view, then the popup's edit item: the title of the editor (closed). */
	private static String editorTitle(MainFrame frame) throws Exception {
		ArchiTreeTableView view = frame.getFrontEnd().getTreeTableView();
		JTable table = XploTestApp.components(view, JTable.class, t -> true).get(0);
		SwingUtilities.invokeAndWait(() -> view.mouseReleased(
				new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3)));
		// The first element of the menu selection path is the popup that the release opened.
		JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		List<JMenuItem> edit = XploTestApp.components(popup, JMenuItem.class, i -> i.isVisible());
		// The popup is hidden before the item is clicked, and the click is queued because it opens
		// a dialog.
		SwingUtilities.invokeAndWait(() -> popup.setVisible(false));
		XploTestApp.later(edit.get(0)::doClick);
		JDialog[] d = new JDialog[1];
		XploTestApp.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				// Every showing SimpleAutoDialog is checked, and the last one found is kept.
				// Polling stops when one is found or after 30000 ms.
				if (w instanceof SimpleAutoDialog && w.isShowing()) d[0] = (JDialog) w;
			}
			return d[0] != null;
		}, 30000);
		SwingUtilities.invokeAndWait(() -> d[0].dispose());
		// The title is still readable after dispose.
		return d[0].getTitle();
	}

	/** The selective editor reads a root type's values at a position and stores the changed ones there. */
	@Test
	void editsTheValuesAtAPosition() throws Exception {
		DigRParam param = new DigRParam();
		ArchiNode root = new ArchiNode(new ArchiType("Root", 1));
		root.set("Name", "First Type");
		ArchiNode segment = new ArchiNode(new ArchiType("Segment", 2));
		root.addComponent(segment);
		// The segment's Length of 4.0 is the position at which the editor reads and writes values.
		segment.set("Length", 4.0);

		// The registry picks the editor for the segment given parameters that wrap param.
		DynamEditorClass editor = SelectiveEditorsRegistry.getInstance().getEditor(segment, new DRInitialParameters(param));
		assertTrue(editor instanceof DigRDynamEditorWithParametersClasses);
		RootType type = ((DigRDynamEditorWithParametersClasses) editor).extractRootType("First Type");
		// A point is added to the growthSpeed list before the values are read.
		type.growthSpeed.add(new MyCoupleDoubleDouble(10, 3));

		// The values of the type are read at position 4.0.
		RootTypeParam values = new RootTypeParam(type, 4.0);
		assertEquals(1.8, values.growthSpeed, 1e-9);
		assertEquals(1, values.ramificationSets.size());
		assertEquals(1.0, values.ramificationSets.get(0).interRamifDistance, 1e-9);
		// Building an AutoPanel on the values checks that the class can be shown by the auto UI
		// without an error.
		new AutoPanel<RootTypeParam>(values);

		values.growthSpeed = 5;
		values.ramificationSets.get(0).interRamifDistance = 2;
		// The changed values are written back into the type at position 4.0.
		values.updateParentClass();

		assertEquals(3, type.growthSpeed.size());
		// The growthSpeed list now holds a point at position 4.0 with value 5, at index 1 of its
		// three points.
		assertEquals(4.0, type.growthSpeed.get(1).position, 1e-9);
		assertEquals(5.0, type.growthSpeed.get(1).val, 1e-9);
		// Changing interRamifDistance adds a second point to its list.
		assertEquals(2, type.ramificationSets.get(0).interRamifDistance.size());
		// the values left as they were add no point
		assertEquals(1, type.deathProba.size());
		assertEquals(1, type.diameterIncreaseRatio.size());
	}
}

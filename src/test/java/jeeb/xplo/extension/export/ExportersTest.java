/*
 * Exercises each exporter of Project > Export end to end on one current plant, reading back each
 * written file with a loader or by counting text in it. Before all tests the plant of XploTestApp
 * is written to OPF and imported, so that it becomes the current step. The export helper runs the
 * Export command, answers its exporter prompt with the class's simple name, fills the path field
 * of the chosen dialog tab and presses Ok. The tests only export and never edit that shared step.
 */
package jeeb.xplo.extension.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import capsis.commongui.command.CommandManager;
import capsis.commongui.projectmanager.Current;
import capsis.kernel.Step;
import jeeb.lib.formats.ElasticLineLoader;
import jeeb.lib.formats.MTGLoader;
import jeeb.lib.formats.OPFLoaderV1;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiTree;
import jeeb.xplo.XploTestApp;
import jeeb.xplo.extension.importer.OPFImport;
import jeeb.xplo.gui.command.Export;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Project > Export with each exporter, the current plant into one file. */
class ExportersTest {

	/**
	 * Runs once for the whole class, so every test exports the same imported step.
	 */
	@BeforeAll
	static void openAPlant() throws Exception {
		XploTestApp.start();
		File f = new File(XploTestApp.root, "export-source.opf");
		new OPFWriterV2(f.getPath()).save(XploTestApp.plant(0));
		// Taken before the import so that waitForNewStep can tell the imported step from the one
		// already current.
		Step before = Current.getInstance().getStep();
		OPFImport importer = new OPFImport();
		importer.setImportFiles(new File[] { f });
		importer.execute();
		XploTestApp.waitForNewStep(before);
	}

	/** Exports the current plant with the exporter (its dialog has the given title) into the file. */
	private static void export(Class<?> exporter, String title, File file) throws Exception {
		// Tab 0 is the single-file export, so the path field takes a file name.
		export(exporter, title, 0, file);
	}

	/** The same in the tab of the dialog (0 one file, 2 the scenario: a folder per step). */
	private static void export(Class<?> exporter, String title, int tab, File file) throws Exception {
		// The command runs through XploTestApp.execute, which returns a future, so this thread
		// stays free to answer the prompts and the dialog that follow.
		java.util.concurrent.CompletableFuture<Integer> done = XploTestApp
				.execute(CommandManager.getInstance().getCommand(Export.class));
		// The exporter is picked by its simple class name, for example "OBJExport".
		XploTestApp.answer(exporter.getSimpleName());
		JDialog dlg = XploTestApp.waitForDialog(title);
		JTabbedPane tabs = XploTestApp.components(dlg, JTabbedPane.class, t -> true).get(0);
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tab));
		// The tab is selected first because only a showing text field is taken, and that is the
		// path field of the selected tab.
		JTextField path = XploTestApp.components(dlg, JTextField.class, t -> t.isShowing()).get(0);
		SwingUtilities.invokeAndWait(() -> path.setText(file.getPath()));
		XploTestApp.click(dlg, "Ok");
		// The future must complete with 0; get waits at most 30 seconds and otherwise throws,
		// which fails the test.
		assertEquals(0, done.get(30, java.util.concurrent.TimeUnit.SECONDS));
	}

	/**
	 * Counts the nodes whose type name is exactly "Internode".
	 */
	private static long internodes(ArchiTree tree) {
		return tree.getNodes().stream().filter(n -> n.getType().getName().equals("Internode")).count();
	}

	@Test
	void opfExport() throws Exception {
		File f = new File(XploTestApp.root, "out.opf");
		export(OPFExport.class, OPFExport.NAME, f);
		String opf = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		// Splitting on the class attribute gives one more part than there are matches, so "a X b X
		// c" gives 3 parts and 2 internodes.
		assertEquals(2, opf.split("class=\"Internode\"").length - 1);
		// the file reads back as a plant
		ArchiTree back = new OPFLoaderV1(f.getPath()).load();
		assertEquals("Plant", back.getRoot().getType().getName());
		assertEquals(2, internodes(back));
	}

	@Test
	void mtgExport() throws Exception {
		File f = new File(XploTestApp.root, "out.mtg");
		export(MTGExport.class, MTGExport.NAME, f);
		assertEquals(2, internodes(new MTGLoader(f.getPath()).load()));
	}

	@Test
	void ligExport() throws Exception {
		File f = new File(XploTestApp.root, "out.lig");
		export(LIGExport.class, LIGExport.NAME, f);
		// the .dta file beside it gives the types and meshes
		assertEquals(2, new ElasticLineLoader(f.getPath(), null).load().getNodes().stream()
				.filter(n -> n.getMesh() != null && n.getType().getName().equals("Internode")).count());
	}

	/** The scenario tab writes the plant of each step into a folder named by the step id. */
	@Test
	void scenarioExports() throws Exception {
		// The exporters, titles and extensions are parallel arrays, so index i must refer to the
		// same exporter in all three.
		Class<?>[] exporters = { LIGExport.class, MTGExport.class, OPFExport.class, OBJExport.class };
		String[] titles = { LIGExport.NAME, MTGExport.NAME, OPFExport.NAME, OBJExport.NAME };
		String[] extensions = { ".lig", ".mtg", ".opf", ".obj" };
		for (int i = 0; i < exporters.length; i++) {
			// Each exporter gets a fresh temporary folder, so files left by an earlier exporter
			// cannot be counted for this one.
			File dir = Files.createTempDirectory(XploTestApp.root.toPath(), "scenario").toFile();
			export(exporters[i], titles[i], 2, dir);
			String extension = extensions[i];
			// The step folder is named by the current step's id; list returns null when that
			// folder is missing, which the assertion checks.
			String[] written = new File(dir, String.valueOf(Current.getInstance().getStep().getId()))
					.list((d, n) -> n.endsWith(extension));
			assertTrue(written != null && written.length == 1, exporters[i].getSimpleName());
		}
	}

	@Test
	void objExport() throws Exception {
		File f = new File(XploTestApp.root, "out.obj");
		export(OBJExport.class, OBJExport.NAME, f);
		String obj = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		// Counts group lines that start after a newline, so a group on the very first line of the
		// file would not be counted.
		assertEquals(2, obj.split("\ng ").length - 1);
		// The material file is expected beside the OBJ file, under the same base name.
		assertTrue(new File(XploTestApp.root, "out.mtl").exists());
	}

}

/*
 * Checks each importer by writing the XploTestApp plant in that importer's format, or a small text
 * file built by hand, then importing it and inspecting the front end's ArchiModel. importFile
 * drives the Import command as a user would, answering the importer prompt and the file chooser.
 * execute calls an importer object directly. Both wait for the current step to change and require
 * a PEModel project. Each test starts the app itself, then counts nodes by type name or by whether
 * they have a geometry.
 */
package jeeb.xplo.extension.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import capsis.commongui.command.CommandManager;
import capsis.commongui.projectmanager.Current;
import capsis.kernel.Step;
import jeeb.lib.formats.ElasticLineWriter;
import jeeb.lib.formats.GWAWriter;
import jeeb.lib.formats.MTGWriter;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.xplo.XploTestApp;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.gui.command.Import;
import jeeb.xplo.gui.command.ImportFromClipboard;
import jeeb.xplo.module.planteditor.model.PEModel;

import org.junit.jupiter.api.Test;

/** Project > Import with each importer, and Import from clipboard: a plant editor project. */
class ImportersTest {

	/** Imports the file with the importer of the given name, returns the new current step. */
	private static Step importFile(String importerName, File file) throws Exception {
		// Captured before the command runs, so that the step the import creates can be recognised.
		Step before = Current.getInstance().getStep();
		// Queued with XploTestApp.later, so that this thread stays free to answer the importer
		// prompt and the file chooser.
		XploTestApp.later(() -> CommandManager.getInstance().getCommand(Import.class).execute());
		XploTestApp.answer(importerName);
		XploTestApp.choose(file);
		Step step = XploTestApp.waitForNewStep(before);
		assertTrue(step.getProject().getModel() instanceof PEModel);
		return step;
	}

	/**
	 * Walks every node of the current tree and counts those whose type name matches exactly; the
	 * loop variable is an Object, so each node is cast to ArchiNode.
	 */
	private static int count(MainFrame frame, String type) {
		ArchiTree tree = frame.getFrontEnd().getArchiModel().getArchiTree();
		int n = 0;
		for (Object o : tree.getNodes()) {
			if (((jeeb.lib.structure.ArchiNode) o).getType().getName().equals(type)) {
				n++;
			}
		}
		return n;
	}

	@Test
	void opfImport() throws Exception {
		MainFrame frame = XploTestApp.start();
		File f = new File(XploTestApp.root, "plant.opf");
		new OPFWriterV2(f.getPath()).save(XploTestApp.plant(0));
		importFile("OPF Import", f);
		assertEquals(2, count(frame, "Internode"));
	}

	@Test
	void mtgImport() throws Exception {
		MainFrame frame = XploTestApp.start();
		File f = new File(XploTestApp.root, "plant.mtg");
		new MTGWriter(f.getPath()).save(XploTestApp.plant(0));
		importFile("MTG Import", f);
		assertEquals(2, count(frame, "Internode"));
	}

	@Test
	void gwaImport() throws Exception {
		MainFrame frame = XploTestApp.start();
		File f = new File(XploTestApp.root, "plant.gwa");
		new GWAWriter(f.getPath()).save(XploTestApp.plant(0));
		importFile("GWA Import", f);
		// GWA is checked by counting the scene's nodes that carry a geometry rather than by type
		// name.
		assertEquals(2, frame.getFrontEnd().getArchiModel().getScene().getNodes().stream()
				.filter(n -> n.getGeometry() != null).count());
	}

	@Test
	void ligImport() throws Exception {
		MainFrame frame = XploTestApp.start();
		File f = new File(XploTestApp.root, "plant.lig");
		new ElasticLineWriter(f.getPath(), null).save(XploTestApp.plant(0));
		importFile("LIG Import", f);
		assertEquals(2, frame.getFrontEnd().getArchiModel().getArchiTree().getNodes().stream()
				.filter(n -> n.getGeometry() != null).count());
	}

	@Test
	void opsImport() throws Exception {
		MainFrame frame = XploTestApp.start();
		new OPFWriterV2(new File(XploTestApp.root, "plant.opf").getPath()).save(XploTestApp.plant(0));
		File f = new File(XploTestApp.root, "scene.ops");
		// Two tab-separated lines, each naming the plant.opf written just above, with only the
		// fourth field differing (0 and 10), so the scene is expected to hold two copies of the
		// plant.
		XploTestApp.write(f, "50\t1\tplant.opf\t0\t0\t0\t1\t0\t0\t0\n50\t2\tplant.opf\t10\t0\t0\t1\t0\t0\t0\n");
		importFile("OPS Import", f);
		assertEquals(2, frame.getFrontEnd().getArchiModel().getScene().getNodes(ArchiType.PLANT).size());
		// Four internodes is two per plant for the two plants of the scene.
		assertEquals(4, frame.getFrontEnd().getArchiModel().getScene().getNodes().stream()
				.filter(n -> n.getType().getName().equals("Internode")).count());
	}

	@Test
	void importFromClipboardReadsTheFormatOfTheText() throws Exception {
		MainFrame frame = XploTestApp.start();
		File f = new File(XploTestApp.root, "clip.opf");
		new OPFWriterV2(f.getPath()).save(XploTestApp.plant(0));
		String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		// The system clipboard is filled on the event thread with the full OPF text.
		SwingUtilities.invokeAndWait(() -> Toolkit.getDefaultToolkit().getSystemClipboard()
				.setContents(new StringSelection(text), null));

		Step before = Current.getInstance().getStep();
		// This command opens no prompt, so it runs directly with invokeAndWait.
		SwingUtilities.invokeAndWait(() -> CommandManager.getInstance().getCommand(ImportFromClipboard.class).execute());
		XploTestApp.waitForNewStep(before);
		assertEquals(2, count(frame, "Internode"));
	}

	/** Runs the importer (not in the test's extension list) on the file, waits for its project. */
	private static void execute(jeeb.lib.sketch.extension.Import importer, File file) throws Exception {
		// Captured before execute, because the new project's step is found by comparing against
		// it.
		Step before = Current.getInstance().getStep();
		importer.setImportFiles(new File[] { file });
		importer.execute();
		assertTrue(XploTestApp.waitForNewStep(before).getProject().getModel() instanceof PEModel);
	}

	@Test
	void abtImportReadsAnOpfFile() throws Exception {
		MainFrame frame = XploTestApp.start();
		File f = new File(XploTestApp.root, "abt.txt");
		// OPF content is written under a .txt name, so ABTImport has to read OPF whatever the
		// extension.
		new OPFWriterV2(f.getPath()).save(XploTestApp.plant(0));
		execute(new ABTImport(), f);
		assertEquals(2, count(frame, "Internode"));
	}

	/** A DART scene, which nothing reads into a plant, fails the import instead of passing for a started project. */
	@Test
	void failedImportIsReported() throws Exception {
		XploTestApp.start();
		File f = new File(XploTestApp.root, "scene.lie");
		XploTestApp.write(f, "# DART scene\n");
		DARTImport importer = new DARTImport();
		importer.setImportFiles(new File[] { f });
		// Only the message is checked, so any exception type passes as long as the text is exactly
		// this one.
		assertEquals("No loader for the LIE format", assertThrows(Exception.class, importer::execute).getMessage());
	}

	@Test
	void simpleTreeImport() throws Exception {
		MainFrame frame = XploTestApp.start();
		File f = new File(XploTestApp.root, "cylinders.csv");
		// A header and three cylinders, where cylinders 1 and 2 both have parent 0; the test
		// expects three segments on two axes.
		XploTestApp.write(f, "ID,parentID,startX,startY,startZ,endX,endY,endZ,radius\n"
				+ "0,-1,0,0,0,0,0,1,0.1\n1,0,0,0,1,0,0,2,0.05\n2,0,0,0,1,1,0,1,0.02\n");
		execute(new SimpleTreeImport(), f);
		assertEquals(3, count(frame, "Segment"));
		assertEquals(2, count(frame, "Axis"));
	}

}

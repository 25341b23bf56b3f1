/*
 * Exercises Project > Import with an .ops file and then with two .opf files of the same plant.
 * Each test first creates a CommandManager. Each test then reads the imported scene from Current's
 * step, because execute leaves the new project there. Both imports must return 0 and give a
 * report.
 */
package jeeb.simeo.module.edito.extension.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import capsis.commongui.command.CommandManager;
import capsis.commongui.projectmanager.Current;
import jeeb.simeo.SimeoTestRoot;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.simeo.module.edito.model.EditoMockup;
import jeeb.simeo.module.edito.model.EditoScene;

import org.junit.jupiter.api.Test;

/** Project > Import of an .ops file and of .opf / .gwa files. */
class EditoOpsImportTest {

	@Test
	void importsAnOpsFileAsTheCurrentProject() throws Exception {
		// The CommandManager is created for its side effect before the import and is not kept.
		new CommandManager(null, "simeo");
		File ops = SimeoTestRoot.opsScene(Files.createTempDirectory("import").toFile());
		EditoOpsImport i = new EditoOpsImport();
		i.setImportFiles(new File[] {ops});
		assertEquals(0, i.execute());
		// The scene is read from the current step, since execute returns only a status code.
		EditoScene scene = (EditoScene) Current.getInstance().getStep().getScene();
		assertEquals(2, scene.getElements().size());
		assertNotNull(i.getReport());
	}

	@Test
	void importsOpfFilesOnAGrid() throws Exception {
		new CommandManager(null, "simeo");
		File dir = Files.createTempDirectory("opfimport").toFile();
		File[] files = {new File(dir, "a.opf"), new File(dir, "b.opf")};
		for (File f : files) {
			new OPFWriterV2(f.getPath()).save(SimeoTestRoot.plant());
		}
		EditoOpfImport i = new EditoOpfImport();
		i.setImportFiles(files);
		assertEquals(0, i.execute());
		EditoScene scene = (EditoScene) Current.getInstance().getStep().getScene();
		List<EditoMockup> mockups = scene.getElements();
		assertEquals(2, mockups.size());
		assertTrue(mockups.get(0).isOpf());
		// The second of the two .opf files is placed at y = 10.
		assertEquals(10, mockups.get(1).getXYZ()[1], 1e-9);
		// the mockup is 120 cm high
		assertEquals(1.2, mockups.get(1).getRelativeMinMax()[1].z, 1e-6);
		assertNotNull(i.getReport());
	}

}

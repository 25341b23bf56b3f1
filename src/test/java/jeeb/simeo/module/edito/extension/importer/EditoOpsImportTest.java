package jeeb.simeo.module.edito.extension.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.nio.file.Files;

import capsis.commongui.command.CommandManager;
import capsis.commongui.projectmanager.Current;
import jeeb.simeo.SimeoTestRoot;
import jeeb.simeo.module.edito.model.EditoScene;

import org.junit.jupiter.api.Test;

/** Project > Import of an .ops file and of .opf / .gwa files. */
class EditoOpsImportTest {

	@Test
	void importsAnOpsFileAsTheCurrentProject() throws Exception {
		new CommandManager(null, "simeo");
		File ops = SimeoTestRoot.opsScene(Files.createTempDirectory("import").toFile());
		EditoOpsImport i = new EditoOpsImport();
		i.setImportFiles(new File[] {ops});
		assertEquals(0, i.execute());
		EditoScene scene = (EditoScene) Current.getInstance().getStep().getScene();
		assertEquals(2, scene.getElements().size());
		assertNotNull(i.getReport());
	}

}

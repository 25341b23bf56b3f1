/*
 * Builds an Edito scene from an ops file that lists a pin and a .lig mockup, with the .lig's .inf
 * and .dta files beside it. It checks that PlantxtractExport accepts the scene and that the .lig
 * element finds its companion files by extension. It also checks that execute copies the .lig into
 * the chosen directory. The test fills the export's elements and directory fields by hand before
 * calling execute.
 */
package jeeb.simeo.extension.export.plantxtract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jeeb.lib.sketch.scene.item.FileElement;
import jeeb.lib.sketch.scene.item.SketchSceneElement;
import jeeb.lib.sketch.scene.item.SketchSceneElements;
import jeeb.simeo.SimeoTestRoot;
import jeeb.simeo.app.SimeoScript;
import jeeb.simeo.module.edito.model.EditoInitialParameters;
import jeeb.simeo.module.edito.model.EditoScene;

import org.junit.jupiter.api.Test;

/** An Edito scene of a pin and a .lig mockup: the Plantxtract export matches it and copies the .lig. */
class PlantxtractExportTest {

	@Test
	void ligMockupIsExported() throws Exception {
		File dir = Files.createTempDirectory("plantxtract").toFile();
		File ops = SimeoTestRoot.opsScene(dir);
		// This overwrites the ops file that opsScene wrote, and its second line adds tree1.lig as
		// element 2.
		Files.write(ops.toPath(), "1\t1\tpin.gwa\t1\t2\t0\t1\t0\t0\t0\n1\t2\ttree1.lig\t5\t5\t0\t1\t0\t0\t0\n".getBytes());
		Files.write(new File(dir, "tree1.lig").toPath(), new byte[80]); // a header, no element
		// The .inf and .dta files share the .lig's base name, which the getFile checks below
		// depend on.
		Files.write(new File(dir, "tree1.inf").toPath(), "inf\n".getBytes());
		Files.write(new File(dir, "tree1.dta").toPath(), "0\n".getBytes());
		SimeoScript script = new SimeoScript("jeeb.simeo.module.edito");
		EditoInitialParameters p = (EditoInitialParameters) script.getModel().getSettings();
		p.opsFileName = ops.getPath();
		script.init(p);
		EditoScene scene = (EditoScene) script.getRoot().getScene();

		assertTrue(PlantxtractExport.matchWith(scene));
		List<FileElement> ligs = SketchSceneElements.getFileElements(scene, ".lig");
		assertEquals(1, ligs.size());
		// getFile gives the full path of the companion file with the given extension.
		assertEquals(new File(dir, "tree1.inf").getPath(), ligs.get(0).getFile(".inf"));
		assertEquals(new File(dir, "tree1.dta").getPath(), ligs.get(0).getFile(".dta"));

		// as the dialog hands them on: the .lig elements and the directory
		PlantxtractExport export = new PlantxtractExport();
		export.init(scene);
		// The list is replaced, and each FileElement is cast back to SketchSceneElement because
		// that is the type the list holds.
		export.elements = new ArrayList<SketchSceneElement>();
		for (FileElement fe : ligs) {
			export.elements.add((SketchSceneElement) fe);
		}
		// The out directory is not created here, so the file check below also expects execute to
		// create it.
		export.directory = new File(dir, "out").getPath();
		assertEquals(0, export.execute());
		assertTrue(new File(dir, "out/tree1.lig").exists());
	}

}

/*
 * Exports the pin scene as a point cloud at a 10 cm resolution and checks that pointCloud.txt has
 * lines. It then builds a flat bare-soil scene with no mockups and expects execute to return a
 * non-zero code.
 */
package jeeb.simeo.module.edito.extension.export.pointcloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jeeb.simeo.SimeoTestRoot;
import jeeb.simeo.app.SimeoScript;
import jeeb.simeo.module.edito.model.EditoInitialParameters;
import jeeb.simeo.module.edito.model.EditoScene;

import org.junit.jupiter.api.Test;

/** The point cloud of the mockups, and its failure on a scene without mockups. */
class PointCloudExportTest {

	@Test
	void writesThePointsAndReportsAFailure() throws Exception {
		File dir = Files.createTempDirectory("pointcloud").toFile();
		SimeoScript script = new SimeoScript("jeeb.simeo.module.edito");
		EditoInitialParameters p = (EditoInitialParameters) script.getModel().getSettings();
		p.opsFileName = SimeoTestRoot.opsScene(dir).getPath();
		script.init(p);
		EditoScene scene = (EditoScene) script.getRoot().getScene();

		PointCloudExport export = new PointCloudExport();
		export.init(scene);
		export.dirName = dir.getPath();
		export.resolution_cm = 10;
		assertEquals(0, export.execute());
		// fileName is not set here, yet the output is read from pointCloud.txt.
		List<String> points = Files.readAllLines(new File(dir, "pointCloud.txt").toPath());
		assertNotEquals(0, points.size());

		// no mockups: an error, not a success
		EditoInitialParameters bare = new EditoInitialParameters();
		bare.initBareSoil = true;
		bare.flatPlane = true;
		// The bare scene is built from the same model without any ops file, and getInitScene hands
		// it to the second export.
		bare.buildInitScene(script.getModel());
		PointCloudExport empty = new PointCloudExport();
		empty.init(bare.getInitScene());
		empty.dirName = dir.getPath();
		// A separate file name keeps the failing run away from pointCloud.txt in the shared
		// directory.
		empty.fileName = "empty.txt";
		assertNotEquals(0, empty.execute());
	}

}

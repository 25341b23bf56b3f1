package jeeb.simeo.extension.export.archimed2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import jeeb.simeo.SimeoTestRoot;
import jeeb.simeo.app.SimeoScript;
import jeeb.simeo.module.edito.model.EditoInitialParameters;
import jeeb.simeo.module.edito.model.EditoScene;

import org.junit.jupiter.api.Test;

/** A lidar shot on the pins with the parameters of a config file. */
class LidarExportScriptStarterTest {

	@Test
	void lidarImagesOfThePins() throws Exception {
		File dir = Files.createTempDirectory("lidar").toFile();
		SimeoScript script = new SimeoScript("jeeb.simeo.module.edito");
		EditoInitialParameters p = (EditoInitialParameters) script.getModel().getSettings();
		p.opsFileName = SimeoTestRoot.opsScene(dir).getPath();
		script.init(p);
		File out = new File(dir, "lidar");
		File config = new File(dir, "lidar.config");
		try (FileWriter w = new FileWriter(config)) {
			w.write("interceptionModel = TranslucentModel:0\nscatteringModel = LambertianModel:0.3;0.1\n"
					+ "edgeMin = (0, 0, 0)\nedgeMax = (1000, 1000, 0)\ntarget_xyz = (5, 5, 0)\nemitterTargetDistance_m = 100\n"
					+ "emitterAzimuth_deg = 40\nemitterElevation_deg = 65\nemitterParallelRays = true\nemitterConic = false\n"
					+ "emitterSpotRadius_m = 8\nemitterPower_w = 100\nemitterNumberOfRays = 2000\nsensorGain = 1\n"
					+ "sensorFOVRadius_m = 10\nsensorResolution_m = 1\nthresholdCoefficientForRediffusion_0_1 = 0.01\n"
					+ "maxLengthForAnOpticalPath_m = 1000\nxSpacePartitioning = 5\nySpacePartitioning = 5\nzSpacePartitioning = 5\n"
					+ "exportDir = " + out.getPath() + "\n");
		}
		assertEquals(0, new LidarExportScriptStarter((EditoScene) script.getRoot().getScene(), config.getPath()).execute());
		assertTrue(out.isDirectory() && out.list().length > 0, "no lidar output");
	}

}

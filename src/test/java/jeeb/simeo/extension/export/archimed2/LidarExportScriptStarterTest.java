/*
 * Runs a lidar export on the pin scene from SimeoTestRoot.opsScene in two ways: once through
 * LidarExportScriptStarter, which reads a key = value config file, and once through LidarExport's
 * setters directly. Both tests build the scene the same way. They load the Edito module in a
 * SimeoScript, point its initial parameters at the ops file, call init and then read the root
 * scene. The second test also checks that the first column of lidar.csv steps by whole multiples
 * of 100.
 */
package jeeb.simeo.extension.export.archimed2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import javax.vecmath.Point2f;

import jeeb.lib.archimed2.raytracing.scatteringmodel.Lambertian;
import jeeb.lib.util.Vertex3d;
import jeeb.simeo.SimeoTestRoot;
import jeeb.simeo.app.SimeoScript;
import jeeb.simeo.module.edito.model.EditoInitialParameters;
import jeeb.simeo.module.edito.model.EditoScene;
import jeeb.workspace.archimedes.raytracing.RadiativeModel;

import org.junit.jupiter.api.Test;

/** A lidar shot on the pins with the parameters of a config file. */
class LidarExportScriptStarterTest {

	@Test
	void lidarImagesOfThePins() throws Exception {
		// Each run gets its own temporary directory, which holds the ops scene, the config and the
		// export output.
		File dir = Files.createTempDirectory("lidar").toFile();
		SimeoScript script = new SimeoScript("jeeb.simeo.module.edito");
		EditoInitialParameters p = (EditoInitialParameters) script.getModel().getSettings();
		p.opsFileName = SimeoTestRoot.opsScene(dir).getPath();
		// opsFileName is set before init, which builds the root step from these parameters.
		script.init(p);
		File out = new File(dir, "lidar");
		File config = new File(dir, "lidar.config");
		try (FileWriter w = new FileWriter(config)) {
			// The config has one setting per line, and exportDir names the subdirectory that the
			// last assertion inspects.
			w.write("interceptionModel = TranslucentModel:0\nscatteringModel = LambertianModel:0.3;0.1\n"
					+ "edgeMin = (0, 0, 0)\nedgeMax = (1000, 1000, 0)\ntarget_xyz = (5, 5, 0)\nemitterTargetDistance_m = 100\n"
					+ "emitterAzimuth_deg = 40\nemitterElevation_deg = 65\nemitterParallelRays = true\nemitterConic = false\n"
					+ "emitterSpotRadius_m = 8\nemitterPower_w = 100\nemitterNumberOfRays = 2000\nsensorGain = 1\n"
					+ "sensorFOVRadius_m = 10\nsensorResolution_m = 1\nthresholdCoefficientForRediffusion_0_1 = 0.01\n"
					+ "maxLengthForAnOpticalPath_m = 1000\nxSpacePartitioning = 5\nySpacePartitioning = 5\nzSpacePartitioning = 5\n"
					+ "exportDir = " + out.getPath() + "\n");
		}
		// execute signals success by returning 0.
		assertEquals(0, new LidarExportScriptStarter((EditoScene) script.getRoot().getScene(), config.getPath()).execute());
		// The test passes only if the export directory exists and holds at least one entry.
		assertTrue(out.isDirectory() && out.list().length > 0, "no lidar output");
	}

	/** A sensor resolution of 1 m gives return bins (path lengths in cm) 100 apart. */
	@Test
	void returnBinsFollowTheSensorResolution() throws Exception {
		File dir = Files.createTempDirectory("lidarbins").toFile();
		SimeoScript script = new SimeoScript("jeeb.simeo.module.edito");
		EditoInitialParameters p = (EditoInitialParameters) script.getModel().getSettings();
		p.opsFileName = SimeoTestRoot.opsScene(dir).getPath();
		script.init(p);
		LidarExport export = new LidarExport();
		export.init((EditoScene) script.getRoot().getScene());
		export.setArtNodes(export.createNodeList(new RadiativeModel(new Lambertian(0.3f, 0.1f), null), export.mockups));
		export.setEdges(new Point2f(0, 0), new Point2f(1000, 1000));
		// These values match the config keys of the first test in the same order: target (5, 5,
		// 0), distance 100, azimuth 40, elevation 65, parallel, not conic, spot radius 8, power
		// 100, 2000 rays, gain 1, FOV radius 10 and resolution 1.
		export.setLidarParams(new Vertex3d(5, 5, 0), 100, 40, 65, true, false, 8, 100, 2000, 1, 10, 1);
		// These follow the config in the same way: rediffusion threshold 0.01, maximum path 1000
		// and 5 × 5 × 5 space partitioning.
		export.setArtParams(0.01, 1000, 5, 5, 5);
		export.setExportDir(new File(dir, "lidar").getPath());
		assertEquals(0, export.execute());
		List<String> lines = Files.readAllLines(new File(dir, "lidar/lidar.csv").toPath());
		// Index 5 is taken as the first bin, so more than 6 lines means at least two bins.
		assertTrue(lines.size() > 6, "fewer than two bins");
		double first = Double.parseDouble(lines.get(5).split("\t")[0]);
		for (String l : lines.subList(6, lines.size())) {
			// For example, a first value of 1230 and a later one of 1530 give (1530 - 1230) / 100
			// = 3 bins, a whole number.
			double bins = (Double.parseDouble(l.split("\t")[0]) - first) / 100;
			// The 1e-4 tolerance absorbs rounding in the printed path lengths.
			assertEquals(Math.rint(bins), bins, 1e-4, l);
		}
	}
}

/*
 * Builds an Edito scene from the two-pin .ops file of SimeoTestRoot and gives each candidate mesh
 * type a Lambertian model. It then sets the sun period, latitude, ray count and space partition,
 * and runs the export. It checks that the export file has one line plus four rows, and that the
 * energy stored on the first mockup's nodes is positive.
 */
package jeeb.simeo.extension.export.archimed2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jeeb.workspace.archimedes.raytracing.RadiativeModel;
import jeeb.lib.archimed2.raytracing.scatteringmodel.Lambertian;
import jeeb.lib.archimed2.util.Time;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.simeo.SimeoTestRoot;
import jeeb.simeo.app.SimeoScript;
import jeeb.simeo.module.edito.model.EditoInitialParameters;
import jeeb.simeo.module.edito.model.EditoScene;

import org.junit.jupiter.api.Test;

/** The Archimed2 radiative balance of the meshes of an Edito scene. */
class Archimed2ExportTest {

	@Test
	void balanceOfThePins() throws Exception {
		SimeoScript script = new SimeoScript("jeeb.simeo.module.edito");
		EditoInitialParameters p = (EditoInitialParameters) script.getModel().getSettings();
		p.opsFileName = SimeoTestRoot.opsScene(Files.createTempDirectory("archimed2").toFile()).getPath();
		script.init(p);

		Archimed2Export export = new Archimed2Export();
		export.init((EditoScene) script.getRoot().getScene());
		Map<ArchiType, int[]> types = export.createCandidateTypes(export.mockups);
		assertEquals(2, types.size()); // PinStem and PinHead, one node each per pin
		Map<ArchiType, RadiativeModel> models = new HashMap<ArchiType, RadiativeModel>();
		for (ArchiType t : types.keySet()) {
			// The first element of each array is checked as the node count of that type over both
			// pins.
			assertEquals(2, types.get(t)[0]);
			models.put(t, new RadiativeModel(new Lambertian(0.3f, 0.1f), null));
		}
		export.latitude_rad = (float) Math.toRadians(43.6);
		export.clearness = 0.75f;
		export.time1 = new Time("2012/172/6.00");
		export.time2 = new Time("2012/172/18.00");
		export.numberOfRaysPerDirection = 200;
		export.xSpacePartitioning = export.ySpacePartitioning = export.zSpacePartitioning = 5;
		// The node list is built from the filled models map, so each candidate type has a model
		// before execute.
		export.setArtNodes(export.createNodeList(models, export.mockups));
		assertEquals(0, export.execute());

		List<String> out = Files.readAllLines(export.getExportFile().toPath());
		// One first line, then one row per mesh node: 2 pins times 2 meshes gives 4.
		assertEquals(1 + 4, out.size());
		double total = 0;
		for (ArchiNode n : export.mockups.get(0).getReadOnlyArchiTree().getNodes()) {
			Object e = n.get(Archimed2Export.ENERGY);
			// Only nodes that received an ENERGY value are summed; the others return null.
			if (e != null) {
				total += ((Number) e).doubleValue();
			}
		}
		assertTrue(total > 0, "energy " + total);
	}

}

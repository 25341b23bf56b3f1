package jeeb.simeo.module.edito.model;

import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.MethodProvider;
import capsis.kernel.Step;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jeeb.lib.formats.OPSLoader;
import jeeb.lib.formats.OPSPlantRecord;
import jeeb.lib.formats.OPSScene;
import jeeb.lib.formats.OPSTerrainRecord;
import jeeb.lib.util.Log;
import jeeb.lib.util.Vertex3d;
import jeeb.lib.util.heightmap.HeightMap;

/**
 * The model of the Edito module: a scene editor; the scenes are made on a bare soil or loaded
 * from an .ops file.
 */
public class EditoModel extends GModel {

	public EditoModel() {
		setSettings(new EditoInitialParameters());
	}

	@Override
	protected MethodProvider createMethodProvider() {
		return null;
	}

	@Override
	public EditoInitialParameters getSettings() {
		return (EditoInitialParameters) settings;
	}

	/**
	 * Loads the first scene of the .ops file: a mockup per plant line (its plant file is taken
	 * beside the .ops file when relative) and the terrain line, else a terrain around the plants.
	 */
	public EditoScene loadOpsScene(EditoInitialParameters ip, String opsFileName) throws Exception {
		OPSLoader loader = new OPSLoader(opsFileName);
		if (loader.getSceneNumber() == 0) {
			throw new Exception("No plant found in the ops file: " + opsFileName);
		}
		OPSScene opsScene = loader.getSceneMap().values().iterator().next();
		EditoScene scene = new EditoScene(opsScene.date, ip, ip.mockupIds, ip.maxMeshPointsPerMockup);

		int maxId = ip.mockupIds.getCurrentValue();
		for (OPSPlantRecord r : opsScene.plantRecords) {
			maxId = Math.max(maxId, r.plantId);
		}
		ip.mockupIds.setCurrentValue(maxId);

		Set<Integer> usedIds = new HashSet<Integer>();
		double xMin = Double.MAX_VALUE, yMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE, yMax = -Double.MAX_VALUE;
		double zMin = Double.MAX_VALUE;
		for (OPSPlantRecord r : opsScene.plantRecords) {
			EditoMockup m = EditoMockup.createMockup(opsScene.getAbsoluteFileName(r.plantFileName));
			// the plant id of the file, unless an earlier plant took it
			m.setId(usedIds.add(r.plantId) ? r.plantId : ip.mockupIds.getNext());
			m.setXYZ(r.x, r.y, r.z);
			m.setRotation(r.inclinationAzimut, r.inclinationAngle, r.stemTwist);
			m.setScale(r.scale);
			scene.addMockup(m, null, null);
			xMin = Math.min(xMin, r.x);
			yMin = Math.min(yMin, r.y);
			xMax = Math.max(xMax, r.x);
			yMax = Math.max(yMax, r.y);
			zMin = Math.min(zMin, r.z);
		}

		OPSTerrainRecord t = loader.getTerrainRecord();
		Vertex3d v0;
		double xSize, ySize;
		if (t != null) {
			v0 = new Vertex3d(t.xOrigin, t.yOrigin, t.zOrigin);
			xSize = t.xSize;
			ySize = t.ySize;
		} else {
			v0 = new Vertex3d(xMin - 1, yMin - 1, zMin);
			xSize = xMax - xMin + 2;
			ySize = yMax - yMin + 2;
		}
		List<Vertex3d> vertices = new ArrayList<Vertex3d>();
		vertices.add(new Vertex3d(v0.x, v0.y, v0.z));
		vertices.add(new Vertex3d(v0.x + xSize, v0.y, v0.z));
		vertices.add(new Vertex3d(v0.x + xSize, v0.y + ySize, v0.z));
		vertices.add(new Vertex3d(v0.x, v0.y + ySize, v0.z));
		scene.setTerrainVertices(vertices);
		scene.setHeightMap(new HeightMap(v0, v0.z, xSize, ySize));

		Log.println("EditoModel.loadOpsScene (): loaded " + scene.getElements().size() + " mockups from " + opsFileName);
		return scene;
	}

	/** Makes numberOfSteps new steps, each one a copy of the previous scene at the next date. */
	@Override
	public Step processEvolution(Step stp, EvolutionParameters p) throws Exception {
		int n = ((EditoEvolutionParameters) p).numberOfSteps;
		Step step = stp;
		for (int i = 0; i < n; i++) {
			EditoScene s = (EditoScene) step.getScene().copy();
			s.setDate(s.getDate() + 1);
			step = getProject().processNewStep(step, s, "Evolution");
		}
		return step;
	}

}

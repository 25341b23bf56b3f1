package jeeb.simeo.module.amapsim.model;

import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.MethodProvider;
import capsis.kernel.Step;

import java.util.HashMap;
import java.util.Map;

/**
 * The model of the amapsim module: trees simulated by gaspp from FPA files; an evolution
 * simulates the trees again at a target age.
 */
public class SimModel extends GModel {

	private Map<Integer, String> dirMap = new HashMap<Integer, String>();

	public SimModel() {
		setSettings(new SimInitialParameters());
	}

	@Override
	protected MethodProvider createMethodProvider() {
		return null;
	}

	@Override
	public SimInitialParameters getSettings() {
		return (SimInitialParameters) settings;
	}

	/** The gaspp output path of each tree, by tree id. */
	public Map<Integer, String> getDirMap() {
		return dirMap;
	}

	/** A new step at the target age, each tree simulated again at this age. */
	@Override
	public Step processEvolution(Step stp, EvolutionParameters p) throws Exception {
		int targetAge = ((SimEvolutionParameters) p).targetAge;
		SimScene previous = (SimScene) stp.getScene();
		SimScene scene = (SimScene) previous.copy();
		scene.setDate(targetAge);
		scene.getTrees().clear();
		SimInitialParameters s = getSettings();
		for (SimItem t : previous.getTrees()) {
			SimItem n = new SimItem(t.getFpaFilePath(), targetAge, t.getSeed());
			n.setItemId(t.getItemId());
			n.setXYZ(t.getX(), t.getY(), t.getZ());
			scene.addTree(n, s.gasppCreatesLig, s.gasppCreatesOpf, s.gasppCreatesMtg, null, null);
		}
		return getProject().processNewStep(stp, scene, "Evolution");
	}

}

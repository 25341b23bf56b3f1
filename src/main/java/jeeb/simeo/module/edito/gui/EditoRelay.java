package jeeb.simeo.module.edito.gui;

import capsis.commongui.DefaultRelay;
import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.Step;

import jeeb.simeo.module.edito.model.EditoEvolutionParameters;
import jeeb.simeo.module.edito.model.EditoModel;
import jeeb.simeo.module.edito.sketch.EditoSketchLinker;

/**
 * The relay of the Edito module for the gui pilot: its initial parameters come from the
 * initial dialog, its sketch linker is an EditoSketchLinker.
 */
public class EditoRelay extends DefaultRelay {

	private transient EditoSketchLinker sketchLinker;

	public EditoRelay(GModel model) {
		super(model);
	}

	/** One step a evolution. */
	@Override
	public EvolutionParameters getEvolutionParameters(Step stp) throws Exception {
		return new EditoEvolutionParameters(1);
	}

	@Override
	public EditoSketchLinker getSketchLinker() {
		if (sketchLinker == null) {
			sketchLinker = new EditoSketchLinker((EditoModel) model);
		}
		return sketchLinker;
	}

}

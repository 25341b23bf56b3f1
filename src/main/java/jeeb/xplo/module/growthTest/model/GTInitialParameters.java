package jeeb.xplo.module.growthTest.model;

import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;

import java.io.Serializable;

import jeeb.lib.util.autoui.annotations.AutoUI;
import jeeb.lib.util.autoui.annotations.Editor;
import jeeb.xplo.kernel.XploSettings;

/**
 * A wrapper for the initial parameters of the growth model.
 *
 */
@AutoUI (
		title = "GTInitialParameters.initializeScenario", 
		translation = "GTInitialParameters.Labels"
		)
public class GTInitialParameters extends XploSettings implements Serializable, InitialParameters {
	
	// Not serialized with the parameters; buildInitScene computes it again.
	private transient GScene initScene;
	
	@Editor
	public int age = 40;
	@Editor
	public double outputStep = 1.;

	/**	Implement a starter that managed both initial parameters
	*		and initial scene for the model.
	*/
	public GTInitialParameters () {
	}
	
	public GScene getInitScene () {
		return initScene;
	}
	
	@Override
	public void buildInitScene (GModel model) throws Exception {
		
		// Must come first: computeInitialScene reads getSettings().outputStep.
		model.setSettings(this);
		
		// Initial scene/trees
		initScene = ((GTModel) model).computeInitialScene (this);
	}
	

}

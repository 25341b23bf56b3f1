package jeeb.xplo.module.sunflower.model;

import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;

import java.io.Serializable;

import jeeb.lib.util.autoui.annotations.AutoUI;
import jeeb.lib.util.autoui.annotations.Editor;
import jeeb.lib.util.autoui.editors.FilenameEditor;
import jeeb.xplo.kernel.XploSettings;

@AutoUI(title = "SFSettings.initializeScenario", translation = "SFSettings.Labels")
public class SFSettings extends XploSettings implements Serializable, InitialParameters {

	@Editor()
	public int thermicalTime;

	@Editor()
	public double computeDegreeStep;  

	@Editor(editorClass = FilenameEditor.class)
	public String paramFileName; // ParamFileName name

	/**
	 * Not serialized, and null until buildInitScene runs.
	 */
	private transient GScene initScene; // associated initial scene, built
	// by buildInitScene (
	// update it if initScene
	// content changes! )

	// Constructor
	public SFSettings() {
		// At 1, the loop in SFModel.processEvolution adds no step.
		this.thermicalTime = 1;  // total thermal time (degrees) of the evolution
		this.computeDegreeStep = 10; // degrees added by step
	}

	
	// InitialParameters implementation
	@Override
	public GScene getInitScene() {
		return initScene;
	}

	@Override
	public void buildInitScene(GModel model) throws Exception {
		// The model must be an SFModel; any other model throws ClassCastException.
		initScene = ((SFModel) model).computeInitialScene(thermicalTime);
	}

}

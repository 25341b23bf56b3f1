package jeeb.xplo.module.archibacktrack.model;

import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;

import jeeb.lib.util.autoui.annotations.AutoUI;
import jeeb.lib.util.autoui.annotations.Editor;
import jeeb.lib.util.autoui.editors.FilenameEditor;
import jeeb.xplo.kernel.XploSettings;

/**
 * 
 * ABTInitialParameters are all the settings necessary to initialize the model simulation.
 * 
 *
 */
@AutoUI(title="ABTInitialParameters.parameters", translation="archibacktrack.ABTLabels")
public class ABTInitialParameters extends XploSettings implements InitialParameters, EvolutionParameters {

	
	// Settings parameters
	// -------------------
	@Editor(label="ABTInitialParameters.mtgFileName", editorClass=FilenameEditor.class)
	public String mtgFileName = "";


	//no @Control for transient attributes!
	private transient GScene initScene;

	
	/**
	 * Constructor
	 */
	public ABTInitialParameters() {
	}



	/**
	 * InitialParameters API
	 */
	@Override
	public GScene getInitScene() {
		// Null until buildInitScene has succeeded; it is transient and not kept across
		// serialization.
		return initScene;
	}

	/**
	 * The model must be an ABTModel. Besides building the scene, this loads the file and fills the
	 * model's dates, which initializeModel relies on.
	 */
	@Override
	public void buildInitScene(GModel model) throws Exception {
        // From Model...
		initScene = ((ABTModel) model).computeInitialScene();
	}

}

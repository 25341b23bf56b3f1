/*
 * Holds the user-editable scenario settings, namely the parameter folder, the age and the output
 * step. buildInitScene registers these settings on the model and stores the initial scene that
 * GIModel computes from them.
 */
package jeeb.xplo.module.groimp.model;

import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;

import java.io.Serializable;

import jeeb.lib.util.autoui.annotations.AutoUI;
import jeeb.lib.util.autoui.annotations.Editor;
import jeeb.lib.util.autoui.editors.FolderEditor;
import jeeb.xplo.kernel.XploSettings;

@AutoUI(title="Groimp.initializeScenario", translation="groimp.GILabels")
public class GIInitialParameters extends XploSettings implements Serializable,
		InitialParameters {

	@Editor(label = "Groimp.chooseParameterFolder", editorClass = FolderEditor.class)
	String parameterFolder;

	@Editor(label = "Groimp.age", min = 0, max = 9999)
	int age = 5;

	@Editor(label = "Groimp.outputStep", min = 1, max = 9999)
	int outputStep = 1;

	/**
	 * Transient, so the scene is not serialized with the settings; it stays null until
	 * buildInitScene has run.
	 */
	private transient GScene initScene;

	public GIInitialParameters() {
		// empty constructor for the autoui
	}

	@Override
	public void buildInitScene(GModel model) throws Exception {
		// Settings are registered before computeInitScene so the model can read them; a model that
		// is not a GIModel makes the cast throw ClassCastException.
		model.setSettings(this);
		initScene = ((GIModel) model).computeInitScene();
	}

	@Override
	public GScene getInitScene() {
		return initScene;
	}

}

package jeeb.xplo.module.federe.model;

import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;

import java.io.Serializable;

import jeeb.lib.util.autoui.annotations.AutoUI;
import jeeb.lib.util.autoui.annotations.Editor;
import jeeb.lib.util.autoui.editors.FilenameEditor;
import jeeb.xplo.kernel.XploSettings;

@AutoUI(title = "FDInitialParameters.parameters", translation = "federe.FDLabels")
public class FDInitialParameters extends XploSettings implements Serializable, InitialParameters {

	/*
	 * Initial parameters, edited in a dialog
	 * 
	 */

	@Editor(label = "FDInitialParameters.mtgFileName", editorClass = FilenameEditor.class)
	public String mtgFileName = "";

	@Editor(label = "FDInitialParameters.densityFileName", editorClass = FilenameEditor.class)
	public String densityFileName = "";

	/**
	 * Marked transient, so the scene is not serialized with the parameters. getInitScene returns
	 * null until buildInitScene has run.
	 */
	private transient GScene initScene;

	@Override
	public GScene getInitScene() {
		return initScene;
	}

	@Override
	public void buildInitScene(GModel m) throws Exception {
		initScene = ((FDModel) m).computeInitialScene();
	}

}

/*
 * Holds the XPalm settings, which are edited through annotated fields, and the initial scene built
 * from them. buildInitScene must run before getInitScene, which returns null until then.
 */
package jeeb.xplo.module.xpalm.model;

import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;

import java.io.Serializable;

import jeeb.lib.util.autoui.annotations.AutoUI;
import jeeb.lib.util.autoui.annotations.Editor;
import jeeb.lib.util.autoui.editors.FilenameEditor;
import jeeb.xplo.kernel.XploSettings;

/**
 * Settings of XPModel, also its initial parameters: the plant, plot and weather files, the number
 * of days to simulate and the days between two steps.
 */
@AutoUI(title = "XPInitialParameters.title", translation = "jeeb.xplo.module.xpalm.XPLabels")
public class XPInitialParameters extends XploSettings implements Serializable, InitialParameters {

	@Editor(editorClass = FilenameEditor.class)
	public String plantParamFileName = "./data/xpalm/XPalmParameters.txt";
	@Editor(editorClass = FilenameEditor.class)
	public String plotParamFileName = "./data/xpalm/XPalmParameters.txt";
	@Editor(editorClass = FilenameEditor.class)
	public String meteoFileName = "./data/xpalm/LIBO_meteo_09_2011.txt";
	/**
	 * With 0, processEvolution's loop never runs and the evolution adds no step.
	 */
	@Editor(min = 0)
	public int numberOfDays = 365;
	/**
	 * At least 1 so that processEvolution's day always advances; with 365 days and 30, steps fall
	 * on days 30, 60 … 360, then 365.
	 */
	@Editor(min = 1)
	public int outputStep = 30;

	/**
	 * Transient, so it is not saved with the settings; buildInitScene rebuilds it from XPModel.
	 */
	private transient GScene initScene;

	@Override
	public GScene getInitScene() {
		return initScene;
	}

	@Override
	public void buildInitScene(GModel model) throws Exception {
		initScene = ((XPModel) model).computeInitialScene();
	}
}

/*
 * Holds the values edited in the initialisation dialog and serves as both initial and evolution
 * parameters for the model. buildInitScene installs this object as the model's settings before
 * asking the model for the initial scene, because computeInitialScene reads every value back
 * through getSettings. The scene it returns is kept only in memory, and it is null when gaspp or
 * the file load fails.
 */
package jeeb.xplo.module.amapsim.model;

import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;

import java.io.Serializable;

import jeeb.lib.util.autoui.annotations.AutoUI;
import jeeb.lib.util.autoui.annotations.Editor;
import jeeb.lib.util.autoui.editors.FilenameEditor;
import jeeb.xplo.kernel.XploSettings;

@AutoUI(title = "AmapSimSettings.initializeScenario", translation = "AmapSimSettings.Labels")
public class AmapSimInitialParameters extends XploSettings implements Serializable, InitialParameters, EvolutionParameters {


	// Initialisation panel -----------------------------------------------------------------------------------------------
	
	@Editor
	public int age = 10;

	@Editor
	public double OutputStep = 1.0d;
	
	/**
	 * The seed is part of every output file name, so a run loads the files whose names carry the
	 * same seed.
	 */
	@Editor
	public int Seed=0;
	
	@Editor(label="Geometrical Simplification",min=0)
	public int GeomSimplif=0;
	
	@Editor(label="Topological Simplification",min=0,max=3)
	public int TopoSimplif=0;
	
	@Editor(label="Time Threshold for Topological simplification")
	public double TopoThreshold=0.0d;
	
	@Editor(editorClass = FilenameEditor.class, label="AmapSim Parameter File")
	public String paramFileName="";
	
	/**
	 * The parameter file of a plugin is passed to gaspp only when that plugin's file is also set.
	 */
	@Editor(group="plugin1", editorClass = FilenameEditor.class, label="Plugin File")
	public String pluginFileName1="";
	
	@Editor(group="plugin1", editorClass = FilenameEditor.class, label="Parameter Plugin File")
	public String pluginParameterFileName1="";
	
	@Editor(group="plugin2", editorClass = FilenameEditor.class, label="Plugin File")
	public String pluginFileName2="";
	
	@Editor(group="plugin2", editorClass = FilenameEditor.class, label="Parameter Plugin File")
	public String pluginParameterFileName2="";


	// other fields -------------------------------------------------------------------------------------------------------
	
	private transient GScene initScene;

	@Override
	public GScene getInitScene() {
		return initScene;
	}

	@Override
	public void buildInitScene(GModel m) throws Exception {
		m.setSettings(this);
		initScene = ((AmapSimModel)m).computeInitialScene();
	}
}

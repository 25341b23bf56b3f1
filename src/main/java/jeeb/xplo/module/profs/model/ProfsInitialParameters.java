/*
 * Holds the settings for one simulation: species, seed, two stress sensitivities, a growth flag
 * and fifteen yearly climates. The constructor fills the climate list with years 1 to 15, the
 * fixed size the editor allows. buildInitScene hands these settings to the model, which runs the
 * simulator and returns the initial scene. getInitScene then returns that scene, or null before
 * the call or after a failed run.
 */
package jeeb.xplo.module.profs.model;

import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;

import java.io.Serializable;
import java.util.ArrayList;

import jeeb.lib.util.autoui.annotations.AutoUI;
import jeeb.lib.util.autoui.annotations.Editor;
import jeeb.xplo.kernel.XploSettings;

@AutoUI(title = "ProfsSettings.initializeScenario", translation = "AmapSimSettings.Labels")
public class ProfsInitialParameters extends XploSettings
		implements Serializable, InitialParameters, EvolutionParameters {
	@AutoUI
	public class Climate implements Serializable {
		@Editor
		Temperature temperature = Temperature.MOYENNE;
		@Editor
		Pluie pluie = Pluie.MOYEN;
		int annee;

		public Climate(int year) {
			annee = year;
		}

		public String toString() {
			return "annee " + annee + "   \t\t t:" + temperature + "   \t\t p:" + pluie;
		}

	}

	@Editor
	public Species species = Species.pin_d_alep;
	@Editor(min = 0.0)
	public int Seed = 0;
	/**
	 * Must keep 15 entries: computeInitialScene reads indices 0 to 14, so a shorter list throws.
	 */
	@Editor(elementClass = Climate.class, minListSize = 15, maxListSize = 15, adaptListContent = false)
	public ArrayList<Climate> climate = new ArrayList<Climate>(15);

	@Editor(label = "sensibilite au stress hydrique", min = 1, max = 100)
	public int waterSensitivity = 50;
	@Editor(label = "sensibilite au stress de temperature", min = 1, max = 100)
	public int tempSensitivity = 50;
	public boolean growth = true;

	public ProfsInitialParameters() {
		for (int i = 0; i < 15; i++) {
			climate.add(new Climate(i + 1));
		}
	}
	/**
	 * Transient, so the built scene is not kept when the settings are serialized.
	 */
	private transient GScene initScene;

	public GScene getInitScene() {
		return initScene;
	}

	@Override
	public void buildInitScene(GModel model) throws Exception {
		// Must come first, because computeInitialScene reads the model's settings rather than this
		// object.
		model.setSettings(this);
		initScene = ((ProfsModel) model).computeInitialScene();
	}
}

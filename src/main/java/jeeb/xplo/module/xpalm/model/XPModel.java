package jeeb.xplo.module.xpalm.model;

import capsis.kernel.GModel;
import capsis.kernel.InitialParameters;
import capsis.kernel.MethodProvider;
import capsis.kernel.Project;
import capsis.kernel.Step;

import javax.vecmath.Point3f;

import jeeb.lib.util.DeepCopy;
import jeeb.lib.util.ProgressDispatcher;
import jeeb.workspace.xpalm.XPEngine;
import jeeb.workspace.xpalm.XPMeteo;
import jeeb.workspace.xpalm.XPPlant;
import jeeb.workspace.xpalm.XPPlantParameters;
import jeeb.workspace.xpalm.XPPlot;
import jeeb.workspace.xpalm.XPPlotParameters;

/**
 * Model of one XPalm plant in its plot. The initial scene holds the plant initialized on the
 * weather; each evolution grows a copy of a scene's plant day by day through XPEngine and adds a
 * step every outputStep days.
 */
public class XPModel extends GModel {

	/** Read from the settings' files when first needed; not serialized. */
	private transient XPPlotParameters plotParameters;
	private transient XPMeteo meteo;

	public XPModel() throws Exception {
		setSettings(new XPInitialParameters());
	}

	@Override
	protected MethodProvider createMethodProvider() {
		return null;
	}

	public XPScene computeInitialScene() throws Exception {
		// The files may have changed in the settings since the last project.
		plotParameters = null;
		XPPlant plant = new XPPlant(1, new XPPlantParameters(getSettings().plantParamFileName), new Point3f(0, 0, 0));
		plant.init(getMeteo());
		plant.computeGeometry();

		XPScene scene = new XPScene(plant);
		scene.setDate(0);
		return scene;
	}

	private XPMeteo getMeteo() throws Exception {
		if (plotParameters == null) {
			plotParameters = new XPPlotParameters(getSettings().plotParamFileName);
			meteo = new XPMeteo(getSettings().meteoFileName, plotParameters);
		}
		return meteo;
	}

	@Override
	public Step initializeModel(InitialParameters p) throws Exception {
		super.initializeModel(p);
		Step rootStep = p.getInitScene().getStep();
		rootStep.getProject().setName("XPalm : " + getSettings().plantParamFileName);
		try {
			Step step1 = processEvolution(rootStep, getSettings().numberOfDays);
			Project project = rootStep.getProject();
			project.setVisibilityFrequency(1);
			return step1;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Grows a copy of the plant of stp for numberOfDays days from the date of its scene, adding a
	 * step every outputStep days and one for the last day.
	 */
	public Step processEvolution(Step stp, int numberOfDays) throws Exception {
		int day = stp.getScene().getDate();
		int lastDay = day + numberOfDays;
		Step currentStep = stp;

		XPPlant refPlant = (XPPlant) DeepCopy.copy(((XPScene) stp.getScene()).getPlant(0));
		XPMeteo meteo = getMeteo();
		XPPlot plot = new XPPlot(plotParameters);
		plot.addPlant(refPlant);
		XPEngine engine = new XPEngine(plot, meteo);

		ProgressDispatcher.setMinMax(day, lastDay);
		while (day < lastDay) {
			if (Thread.currentThread().isInterrupted()) {
				return currentStep;
			}
			int nextDay = Math.min(day + getSettings().outputStep, lastDay);
			engine.compute(day, nextDay);
			day = nextDay;

			refPlant.computeGeometry();
			XPScene newScene = new XPScene((XPPlant) DeepCopy.copy(refPlant));
			newScene.setDate(day);
			ProgressDispatcher.setValue(day);
			currentStep = currentStep.getProject().processNewStep(currentStep, newScene,
					"Evolution for " + numberOfDays + " days");
		}
		return currentStep;
	}

	@Override
	public XPInitialParameters getSettings() {
		return (XPInitialParameters) settings;
	}
}

package jeeb.simeo.app;

import capsis.commongui.command.InitializeTask;
import capsis.commongui.command.NewProject;
import capsis.commongui.DefaultRelay;
import capsis.kernel.GModel;
import capsis.kernel.InitialParameters;
import capsis.kernel.ModelManager;
import capsis.kernel.Relay;
import capsis.kernel.Step;

/**
 * Runs a module of Simeo from a script or an importer: loads the model of the module, makes a
 * project with given initial parameters, gives its root step, closes it. With a pilot name
 * (e.g. "gui"), the model gets the relay of the module for this pilot.
 */
public class SimeoScript {

	private static int projectCounter;

	private GModel model;
	private Step root;

	public SimeoScript(String modelPackage) throws Exception {
		model = ModelManager.getInstance().loadModel(modelPackage);
		model.setRelay(NewProject.createRelay(model));
	}

	public SimeoScript(String modelPackage, String pilotName) throws Exception {
		model = ModelManager.getInstance().loadModel(modelPackage);
		String className = DefaultRelay.getModulePackage(model) + "." + pilotName + "."
				+ DefaultRelay.getModulePrefix(model) + "Relay";
		try {
			model.setRelay((Relay) Class.forName(className).getConstructor(GModel.class).newInstance(model));
		} catch (ClassNotFoundException e) {
			model.setRelay(NewProject.createRelay(model));
		}
	}

	public GModel getModel() {
		return model;
	}

	/** Makes a new project from the parameters (its initial scene is built again). */
	public void init(InitialParameters parameters) throws Exception {
		parameters.buildInitScene(model);
		Step last = InitializeTask.initializeProject("Script-" + (++projectCounter), parameters, model);
		root = last.getProject().getRoot();
	}

	public Step getRoot() {
		return root;
	}

	public void closeProject() {
		root = null;
	}

}

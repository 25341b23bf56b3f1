package jeeb.xplo.kernel;

import capsis.commongui.command.InitializeTask;
import capsis.commongui.command.NewProject;
import capsis.kernel.GModel;
import capsis.kernel.InitialParameters;
import capsis.kernel.ModelManager;
import capsis.kernel.Step;

/**
 * Runs a module of Xplo without its GUI, for the scripts: loads the model of the module, makes
 * a project with given initial parameters, gives its root step, closes it.
 */
public class XploScript {

	private GModel model;
	private Step root;
	private int projectCounter;

	public XploScript(String modelPackage) throws Exception {
		model = ModelManager.getInstance().loadModel(modelPackage);
		model.setRelay(NewProject.createRelay(model));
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

	/** The root step of the project made by init, null if none. */
	public Step getRoot() {
		return root;
	}

	public void closeProject() {
		root = null;
	}

}

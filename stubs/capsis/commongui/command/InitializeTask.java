// A small replacement of the platform's InitializeTask class, written for this project.
package capsis.commongui.command;

import javax.swing.JFrame;

import capsis.commongui.projectmanager.Current;
import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;
import capsis.kernel.Project;
import capsis.kernel.Step;

import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.lib.util.task.Task;

/**
 * Starts a new project: its root step holds the initial scene of the parameters, then the
 * model (through its relay if it has one) is initialized and may add steps. The last step made
 * becomes the current step.
 */
public class InitializeTask extends Task<Step, Void> {

	private String projectName;
	private InitialParameters initialParameters;
	private GModel model;
	private JFrame frame;
	private Exception exception;

	public InitializeTask(String taskName, String projectName, InitialParameters initialParameters,
			GModel model, JFrame frame) {
		super(taskName);
		this.projectName = projectName;
		this.initialParameters = initialParameters;
		this.model = model;
		this.frame = frame;
		setIndeterminate();
	}

	@Override
	protected Step doInWorker() {
		try {
			return initializeProject(projectName, initialParameters, model);
		} catch (Exception e) {
			exception = e;
			return null;
		}
	}

	/** Makes the project and its first steps, returns the last step made. */
	public static Step initializeProject(String projectName, InitialParameters p, GModel model) throws Exception {
		if (p.getInitScene() == null) {
			p.buildInitScene(model);
		}
		GScene initScene = p.getInitScene();
		if (initScene == null) {
			throw new Exception("The initial parameters gave no initial scene");
		}
		Project project = new Project(projectName, model);
		Step root = project.processNewStep(null, initScene, "initial scene");
		Step last = model.getRelay() != null ? model.getRelay().initializeModel(p) : model.initializeModel(p);
		return last != null ? last : root;
	}

	@Override
	protected void doInEDTafterWorker() {
		if (exception != null) {
			Log.println(Log.ERROR, "InitializeTask", "Could not initialize project " + projectName, exception);
			MessageDialog.print(frame, Translator.swap("NewProject.couldNotInitializeProject"), exception);
			return;
		}
		Step last = null;
		try {
			last = get();
		} catch (Exception e) {
			// doInWorker catches its exceptions
		}
		Current.getInstance().setStep(last);
		if (CommandManager.getInstance() != null) {
			CommandManager.getInstance().setCommandsEnabled(CommandManager.Level.PROJECT, true);
		}
		StatusDispatcher.print(Translator.swap("NewProject.projectInitialized") + " " + projectName);
	}

}

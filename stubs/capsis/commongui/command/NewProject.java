// A small replacement of the platform's NewProject class, written for this project.
package capsis.commongui.command;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import capsis.commongui.DefaultRelay;
import capsis.kernel.Engine;
import capsis.kernel.GModel;
import capsis.kernel.InitialParameters;
import capsis.kernel.ModelManager;
import capsis.kernel.Relay;

import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;
import jeeb.lib.util.task.TaskManager;

/**
 * Project > New: the user picks a module of the models file, its relay asks the initial
 * parameters, then an InitializeTask makes the project.
 */
public class NewProject extends AbstractAction implements ActionCommand {

	private static int projectCounter;

	private JFrame frame;

	public NewProject(JFrame frame) {
		super(Translator.swap("NewProject.name"));
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	public int execute() {
		try {
			ModelManager mm = ModelManager.getInstance();
			List<String> packages = mm.getPackageNames();
			if (packages.isEmpty()) {
				MessageDialog.print(frame, Translator.swap("NewProject.noModule"));
				return 1;
			}
			String[] names = new String[packages.size()];
			for (int i = 0; i < names.length; i++) {
				try {
					names[i] = mm.getIdCard(packages.get(i)).toString();
				} catch (Exception e) {
					names[i] = packages.get(i);
				}
			}
			Object choice = JOptionPane.showInputDialog(frame, Translator.swap("NewProject.chooseAModule"),
					Translator.swap("NewProject.name"), JOptionPane.QUESTION_MESSAGE, null, names, names[0]);
			if (choice == null) {
				return 1;
			}
			String packageName = packages.get(Arrays.asList(names).indexOf(choice));

			GModel model = mm.loadModel(packageName);
			model.setRelay(createRelay(model));
			InitialParameters p = model.getRelay().getInitialParameters();
			if (p == null) {
				return 1; // cancelled
			}
			String projectName = DefaultRelay.getModulePrefix(model) + "-" + (++projectCounter);
			TaskManager.getInstance().add(new InitializeTask(
					Translator.swap("NewProject.initializingProject") + " " + projectName, projectName, p, model, frame));
			return 0;

		} catch (Exception e) {
			Log.println(Log.ERROR, "NewProject.execute ()", "Could not create a new project", e);
			MessageDialog.print(frame, Translator.swap("NewProject.couldNotInitializeProject"), e);
			return 1;
		}
	}

	/**
	 * The relay of the model for the Engine's pilot: the class pkg.&lt;pilot&gt;.&lt;Prefix&gt;Relay of
	 * its module if there is one, else the pilot's default relay.
	 */
	public static Relay createRelay(GModel model) throws Exception {
		Engine engine = Engine.getInstance();
		String pilotName = engine == null ? "gui" : engine.getPilotName();
		String className = DefaultRelay.getModulePackage(model) + "." + pilotName + "."
				+ DefaultRelay.getModulePrefix(model) + "Relay";
		Class<?> c;
		try {
			c = Class.forName(className);
		} catch (ClassNotFoundException e) {
			return engine == null ? new DefaultRelay(model) : engine.getPilot().getDefaultRelay(model);
		}
		return (Relay) c.getConstructor(GModel.class).newInstance(model);
	}

}

// A small replacement of the platform's ReinitialiseProject class, written for this project.
package capsis.commongui.command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import capsis.commongui.projectmanager.Current;
import capsis.kernel.GModel;
import capsis.kernel.InitialParameters;
import capsis.kernel.Project;

import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;
import jeeb.lib.util.task.TaskManager;

/**
 * Step popup > Reinitialise project: the relay asks the initial parameters again, starting from
 * the current ones, then the current project is made again from them under the same name.
 */
public class ReinitialiseProject extends AbstractAction implements ActionCommand {

	private JFrame frame;

	public ReinitialiseProject(JFrame frame) {
		super(Translator.swap("ReinitialiseProject.name"));
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	public int execute() {
		Project p = Current.getInstance().getProject();
		if (p == null) {
			return 1;
		}
		try {
			GModel model = p.getModel();
			InitialParameters ip = model.getRelay().getInitialParameters();
			if (ip == null) {
				return 1; // cancelled
			}
			CloseProject.close(p);
			TaskManager.getInstance().add(new InitializeTask(
					Translator.swap("NewProject.initializingProject") + " " + p.getName(), p.getName(), ip, model, frame));
			return 0;
		} catch (Exception e) {
			Log.println(Log.ERROR, "ReinitialiseProject.execute ()", "Could not reinitialise project " + p.getName(), e);
			MessageDialog.print(frame, Translator.swap("NewProject.couldNotInitializeProject"), e);
			return 1;
		}
	}

}

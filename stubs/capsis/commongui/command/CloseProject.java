// A small replacement of the platform's CloseProject class, written for this project.
package capsis.commongui.command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import capsis.commongui.projectmanager.Current;
import capsis.commongui.projectmanager.ProjectManager;
import capsis.kernel.Project;

import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Translator;

/**
 * Project > Close: closes the current project; another open project becomes current.
 */
public class CloseProject extends AbstractAction implements ActionCommand {

	public CloseProject(JFrame frame) {
		super(Translator.swap("CloseProject.name"));
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	public int execute() {
		Project p = Current.getInstance().getProject();
		if (p == null) {
			return 1;
		}
		close(p);
		return 0;
	}

	/** Removes the project from the project manager. */
	static void close(Project p) {
		if (ProjectManager.getInstance() != null) {
			ProjectManager.getInstance().closeProject(p);
		} else if (Current.getInstance().getProject() == p) {
			Current.getInstance().setStep(null);
		}
		if (Current.getInstance().getProject() == null && CommandManager.getInstance() != null) {
			CommandManager.getInstance().setCommandsEnabled(CommandManager.Level.PROJECT, false);
		}
	}

}

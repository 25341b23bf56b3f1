// A small replacement of the platform's DeleteStep class, written for this project.
package capsis.commongui.command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import capsis.commongui.projectmanager.Current;
import capsis.kernel.Step;

import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Question;
import jeeb.lib.util.Translator;

/**
 * Step popup > Delete step: removes the current step and the steps under it; its father
 * becomes current. The root step can not be deleted.
 */
public class DeleteStep extends AbstractAction implements ActionCommand {

	private JFrame frame;

	public DeleteStep(JFrame frame) {
		super(Translator.swap("DeleteStep.name"));
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	public int execute() {
		Step s = Current.getInstance().getStep();
		if (s == null) {
			return 1;
		}
		if (s.isRoot()) {
			MessageDialog.print(frame, Translator.swap("DeleteStep.rootCanNotBeDeleted"));
			return 1;
		}
		if (!Question.ask(frame, Translator.swap("DeleteStep.name"), Translator.swap("DeleteStep.confirm") + " " + s.getName())) {
			return 1;
		}
		s.getProject().removeStep(s);
		Current.getInstance().setStep(s.getFather());
		return 0;
	}

}

/*
 * Copies the scene of the current step into a new step placed right after it, then makes that new
 * step current; any failure is logged, shown in the status bar and shown in a dialog.
 */
package jeeb.lib.command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import capsis.commongui.projectmanager.Current;
import capsis.kernel.GScene;
import capsis.kernel.Step;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;

/**
 * Adds after the current step a new step holding a copy of its scene, and makes it current.
 */
public class DuplicateStepCommand extends AbstractAction implements ActionCommand {

	static {
		// Registers the label bundle when the class loads, so the constructor's Translator.swap
		// call can find its name.
		Translator.addBundle("jeeb.lib.command.CommandLabels");
	}

	private JFrame frame;

	public DuplicateStepCommand(JFrame frame) {
		super(Translator.swap("DuplicateStepCommand"));
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		execute();
	}

	@Override
	public int execute() {
		try {
			Step step = Current.getInstance().getStep();
			GScene copy = step.getScene().copy();
			// The new step is attached after the current one and named from the translated prefix
			// followed by the old step's name.
			Step newStep = step.getProject().processNewStep(step, copy,
					Translator.swap("DuplicateStepCommand.duplicateOf") + " " + step.getName());
			Current.getInstance().setStep(newStep);
			// 0 reports success and 1 reports failure to ActionCommand callers; actionPerformed
			// ignores the value.
			return 0;
		} catch (Throwable e) {
			Log.println(Log.ERROR, "DuplicateStepCommand.execute ()", "Could not duplicate the step", e);
			StatusDispatcher.print(Translator.swap("Shared.commandFailed"));
			MessageDialog.print(frame, Translator.swap("Shared.commandFailed"), e);
			return 1;
		}
	}

}

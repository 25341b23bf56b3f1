/*
 * Flips the editable flag of the sketch model linked to the current project's model, passing the
 * command itself as the SketchController making the change; any failure goes to the log, the
 * status bar and a dialog.
 */
package jeeb.lib.command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import capsis.commongui.projectmanager.Current;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchLinkable;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;

/**
 * Makes the sketch model of the current project editable, or not editable if it is.
 */
public class SwitchEditableCommand extends AbstractAction implements ActionCommand, SketchController {

	static {
		Translator.addBundle("jeeb.lib.command.CommandLabels");
	}

	private JFrame frame;

	public SwitchEditableCommand(JFrame frame) {
		super(Translator.swap("SwitchEditableCommand"));
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		execute();
	}

	@Override
	public int execute() {
		try {
			// A relay that is not a SketchLinkable throws ClassCastException here, and the catch
			// below turns that into the failure path that returns 1.
			SketchLinkable l = (SketchLinkable) Current.getInstance().getProject().getModel().getRelay();
			SketchModel model = l.getSketchLinker().getSketchModel();
			// Reads the current state and writes its negation, so each run toggles it.
			model.setEditable(this, !model.isEditable());
			return 0;
		} catch (Throwable e) {
			Log.println(Log.ERROR, "SwitchEditableCommand.execute ()", "Could not switch the editable state", e);
			StatusDispatcher.print(Translator.swap("Shared.commandFailed"));
			MessageDialog.print(frame, Translator.swap("Shared.commandFailed"), e);
			return 1;
		}
	}

}

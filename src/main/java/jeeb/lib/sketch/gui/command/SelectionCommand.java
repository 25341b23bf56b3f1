/*
 * Replaces the selection of the sketch model of the current project with the items a subclass
 * chooses, as one undoable change. execute finds the model through the project's relay, asks
 * chooseItems for the items, then hands them to the model's undo manager. It returns 0 on success
 * and 1 on cancel or failure.
 */
package jeeb.lib.sketch.gui.command;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFrame;

import capsis.commongui.projectmanager.Current;
import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchLinkable;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;

/**
 * A command selecting items of the sketch model of the current project (undoable): the items
 * chosen by the subclass replace the selection.
 */
public abstract class SelectionCommand extends AbstractAction implements ActionCommand, SketchController {

	protected JFrame frame;

	public SelectionCommand(String name, Icon icon, JFrame frame) {
		super(name, icon);
		this.frame = frame;
	}

	/** The items to select, null to cancel. */
	protected abstract Collection<Item> chooseItems(SketchModel model) throws Exception;

	@Override
	public void actionPerformed(ActionEvent e) {
		execute();
	}

	@Override
	public int execute() {
		try {
			// The relay must be a SketchLinkable; if not, the cast throws and the catch below
			// reports the failure.
			SketchLinkable l = (SketchLinkable) Current.getInstance().getProject().getModel().getRelay();
			SketchModel model = l.getSketchLinker().getSketchModel();
			Collection<Item> items = chooseItems(model);
			if (items == null) {
				return 1;
			}
			// Passing the current selection as the old value is what lets undo restore it.
			model.getUndoManager().undoableChangeSelection(this, items, model.getSelection());
			StatusDispatcher.print(items.size() + " " + Translator.swap("SelectionCommand.selected"));
			return 0;
		} catch (Throwable e) {
			Log.println(Log.ERROR, getClass().getSimpleName() + ".execute ()", "An Exception/Error occured", e);
			StatusDispatcher.print(Translator.swap("Shared.commandFailed"));
			MessageDialog.print(frame, Translator.swap("Shared.commandFailed"), e);
			return 1;
		}
	}
}

/*
 * Action that opens a selection dialog on the Sketch model linked to the relay of the current
 * project's model; subclasses choose the dialog by overriding openDialog. The name set in the
 * constructor replaces the one SelectType gave.
 */
package jeeb.xplo.gui.command;

import capsis.commongui.projectmanager.Current;

import javax.swing.JFrame;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchLinkable;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.MainFrame;

/**
 * The SelectType command, under its own label, opening a SelectTopologyDialog on the current
 * project's Sketch model.
 */
public class SelectTopology extends SelectType {

	public SelectTopology(MainFrame mainFrame, ArchiModel sketchModel) {
		super(mainFrame, sketchModel);
		putValue(NAME, Translator.swap("Filter.topologyFilter"));
	}

	/**
	 * ActionCommand interface.
	 */
	public int execute() {
		try {
			// The relay must implement SketchLinkable; otherwise the cast throws and the command
			// returns 1.
			SketchLinkable l = (SketchLinkable) Current.getInstance().getProject().getModel().getRelay();
			openDialog(frame, l.getSketchLinker().getSketchModel());
			return 0;

		} catch (Throwable e) {
			// getClass().getSimpleName() names the actual subclass, such as SelectAttribute, in
			// the log.
			Log.println(Log.ERROR, getClass().getSimpleName() + ".execute ()", "An Exception/Error occured", e);
			StatusDispatcher.print(Translator.swap("Shared.commandFailed"));
			MessageDialog.print(frame, Translator.swap("Shared.commandFailed"), e);
			return 1;
		}
	}

	protected void openDialog(JFrame frame, SketchModel sm) {
		new SelectTopologyDialog(frame, sm);
	}

}

/*
 * Action that opens a SelectTypeDialog on the sketch model reached from the current project's
 * relay, which must be a SketchLinkable. execute returns 0 once the dialog is created and 1 after
 * any Throwable. On failure it logs the error and reports it in the status bar and a message
 * dialog.
 */
package jeeb.xplo.gui.command;

import capsis.commongui.projectmanager.Current;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFrame;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchLinkable;
import jeeb.lib.sketch.kernel.SketchLinker;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.MainFrame;

/**
 * A SketchLibrary Archi command
 */
public class SelectType extends AbstractAction implements ActionCommand {

	static private String name = Translator.swap("Filter.typeFilter");
	static private Icon icon = IconLoader.getIcon("search_16x16.gif");
	/**
	 * Parent window for both the dialog and any error message.
	 */
	protected JFrame frame;

	public SelectType(MainFrame mainFrame, ArchiModel sketchModel) {

		super(name, icon);
		frame = mainFrame;
	}

	/**
	 * ActionListener interface.
	 */
	public void actionPerformed(ActionEvent e) {
		execute();
	}

	/**
	 * ActionCommand interface.
	 */
	public int execute() {

		try {

			// Find the current Sketch model
			SketchLinkable l = (SketchLinkable) Current.getInstance().getProject().getModel().getRelay();
			SketchLinker lk = l.getSketchLinker();
			SketchModel sm = lk.getSketchModel();

			// The dialog shows itself from its constructor, so no reference to it is kept here.
			new SelectTypeDialog(frame, sm);

			return 0;

		} catch (Throwable e) {
			Log.println(Log.ERROR, "SelectAttributeDialog.execute ()", "An Exception/Error occured", e);
			StatusDispatcher.print(Translator.swap("Shared.commandFailed"));
			MessageDialog.print(frame, Translator.swap("Shared.commandFailed"), e);
			return 1;
		}

	}

}

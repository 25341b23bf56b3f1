/*
 * Action that opens a SelectTraverseFunctionDialog on the sketch model of the current project.
 * execute reaches that model through the project model's relay, which must implement
 * SketchLinkable. It returns 0 once the dialog is created and 1 after any failure, which it logs
 * and reports in the status bar and a message dialog.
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
public class SelectTraverseFunction extends AbstractAction implements ActionCommand {

	/**
	 * Label and icon are static, resolved once when the class loads and shared by every instance.
	 */
	static private String name = Translator.swap("Filter.functionFilter");
	static private Icon icon = IconLoader.getIcon("search_16x16.gif");
	private JFrame frame;

	public SelectTraverseFunction(MainFrame mainFrame, ArchiModel sketchModel) {

		super(name, icon);
		frame = mainFrame;
	}

	/**
	 * ActionListener interface.
	 */
	@Override
    public void actionPerformed(ActionEvent e) {
		execute();
	}

	/**
	 * ActionCommand interface.
	 */
	@Override
    public int execute() {

		// Catching Throwable also covers a null along the Current chain or a relay that is not
		// SketchLinkable, so the command reports failure instead of throwing.
		try {

			// Find the current Sketch model
			SketchLinkable l = (SketchLinkable) Current.getInstance().getProject().getModel().getRelay();
			SketchLinker lk = l.getSketchLinker();
			SketchModel sm = lk.getSketchModel();

			new SelectTraverseFunctionDialog(frame, sm);

			return 0;

		} catch (Throwable e) {
			Log.println(Log.ERROR, "SelectTraverseFunctionDialog.execute ()", "An Exception/Error occured", e);
			StatusDispatcher.print(Translator.swap("Shared.commandFailed"));
			MessageDialog.print(frame, Translator.swap("Shared.commandFailed"), e);
			return 1;
		}

	}

}

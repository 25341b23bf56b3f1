/*
 * Lets the user pick a Groovy script file and loads it through the model's GroovyManager. A
 * function wrapping the script is added to the filter table model of the extraction view, so the
 * script yields a new column there. The chooser opens in the last used folder, stored in Settings
 * under xplo.groovy.path. Cancelling returns 1; any failure is logged, shown in a dialog and also
 * returns 1.
 */
package jeeb.xplo.gui.command;

import groovy.lang.GroovyObject;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFileChooser;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.extraction.archicontext.FunctionFactory;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.kernel.GroovyManager;

/**
 * Script > Groovy script: runs a Groovy script file on each node of the ArchiModel; its results
 * are a new column of the extraction view.
 */
public class GroovyScript extends AbstractAction implements ActionCommand {

	private static String name = Translator.swap("GroovyScript.groovyScript");
	private static Icon icon = IconLoader.getIcon("script_16x16.gif");

	private MainFrame frame;
	private ArchiModel model;

	public GroovyScript(MainFrame mainFrame, ArchiModel model) {
		super(name, icon);
		frame = mainFrame;
		this.model = model;
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	@Override
	public int execute() {
		try {
			JFileChooser chooser = new JFileChooser(Settings.getProperty("xplo.groovy.path", ""));
			if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
				return 1;
			}
			// The folder is saved only after approval, so a cancelled chooser keeps the previous
			// folder.
			Settings.setProperty("xplo.groovy.path", chooser.getSelectedFile().getParent());
			return run(chooser.getSelectedFile().getAbsolutePath());
		} catch (Throwable e) {
			Log.println(Log.ERROR, "GroovyScript.execute ()", "An Exception/Error occured", e);
			MessageDialog.print(frame, Translator.swap("Shared.commandFailed"), e);
			return 1;
		}
	}

	/** Adds the column of the script file to the extraction view. */
	public int run(String scriptPath) throws Exception {
		// Exceptions from loading the script or adding the function propagate from run; only
		// execute catches them.
		GroovyObject script = GroovyManager.getInstance(model).loadScript2(scriptPath);
		frame.getFrontEnd().getExtractionView().getTableView().getFilterTableModel()
				.addFunction(new FunctionFactory.GroovyFunction(model, script));
		// Success is reported with the full path of the script.
		StatusDispatcher.print(Translator.swap("GroovyScript.groovyScript") + " " + scriptPath);
		return 0;
	}

}

// A small replacement of the platform's OpenProject class, written for this project.
package capsis.commongui.command;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileNameExtensionFilter;

import capsis.commongui.projectmanager.Current;
import capsis.kernel.Project;

import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;

/**
 * Project > Open: reads a project file written by Save, gives its model a relay and makes its
 * last step current.
 */
public class OpenProject extends AbstractAction implements ActionCommand {

	private JFrame frame;

	public OpenProject(JFrame frame) {
		super(Translator.swap("OpenProject.name"));
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	public int execute() {
		JFileChooser chooser = new JFileChooser(Settings.getProperty("capsis.project.path", ""));
		String ext = CommandManager.getInstance() == null ? null : CommandManager.getInstance().getApplicationName();
		if (ext != null) {
			chooser.setFileFilter(new FileNameExtensionFilter("*." + ext, ext));
		}
		if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
			return 1;
		}
		File f = chooser.getSelectedFile();
		Settings.setProperty("capsis.project.path", f.getAbsolutePath());
		try {
			open(f.getAbsolutePath());
			return 0;
		} catch (Exception e) {
			Log.println(Log.ERROR, "OpenProject.execute ()", "Could not open project " + f, e);
			MessageDialog.print(frame, Translator.swap("OpenProject.couldNotOpenProject") + " " + f, e);
			return 1;
		}
	}

	/** Reads the project in the given file and makes its last step current. */
	public static Project open(String fileName) throws Exception {
		Project p = Project.load(fileName);
		p.getModel().setRelay(NewProject.createRelay(p.getModel()));
		Current.getInstance().setStep(p.getLastStep() != null ? p.getLastStep() : p.getRoot());
		if (CommandManager.getInstance() != null) {
			CommandManager.getInstance().setCommandsEnabled(CommandManager.Level.PROJECT, true);
		}
		return p;
	}

}

// A small replacement of the platform's SaveAsProject class, written for this project.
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
import jeeb.lib.util.Question;
import jeeb.lib.util.Settings;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;

/**
 * Project > Save as: writes the current project in a file chosen by the user.
 */
public class SaveAsProject extends AbstractAction implements ActionCommand {

	private JFrame frame;

	public SaveAsProject(JFrame frame) {
		super(Translator.swap("SaveAsProject.name"));
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	public int execute() {
		Project p = Current.getInstance().getProject();
		return p == null ? 1 : saveAs(frame, p);
	}

	/** Asks a file name, then writes the project in it. */
	static int saveAs(JFrame frame, Project p) {
		String ext = CommandManager.getInstance() == null ? null : CommandManager.getInstance().getApplicationName();
		JFileChooser chooser = new JFileChooser(Settings.getProperty("capsis.project.path", ""));
		if (ext != null) {
			chooser.setFileFilter(new FileNameExtensionFilter("*." + ext, ext));
		}
		chooser.setSelectedFile(new File(p.getName() + (ext == null ? "" : "." + ext)));
		if (chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION) {
			return 1;
		}
		String fileName = chooser.getSelectedFile().getAbsolutePath();
		if (ext != null && !fileName.endsWith("." + ext)) {
			fileName += "." + ext;
		}
		if (new File(fileName).exists()
				&& !Question.ask(frame, Translator.swap("SaveAsProject.name"), Translator.swap("SaveAsProject.replaceFile") + " " + fileName)) {
			return 1;
		}
		Settings.setProperty("capsis.project.path", fileName);
		return save(frame, p, fileName);
	}

	/** Writes the project in the given file. */
	static int save(JFrame frame, Project p, String fileName) {
		try {
			p.save(fileName);
			StatusDispatcher.print(Translator.swap("SaveProject.projectSaved") + " " + fileName);
			return 0;
		} catch (Exception e) {
			Log.println(Log.ERROR, "SaveAsProject.save ()", "Could not save project in " + fileName, e);
			MessageDialog.print(frame, Translator.swap("SaveProject.couldNotSaveProject") + " " + fileName, e);
			return 1;
		}
	}

}

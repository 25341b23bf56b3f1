// A small replacement of the platform's SaveProject class, written for this project.
package capsis.commongui.command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import capsis.commongui.projectmanager.Current;
import capsis.kernel.Project;

import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Translator;

/**
 * Project > Save: writes the current project in its project file, or asks one (as Save as) if
 * it has none yet.
 */
public class SaveProject extends AbstractAction implements ActionCommand {

	private JFrame frame;

	public SaveProject(JFrame frame) {
		super(Translator.swap("SaveProject.name"));
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	public int execute() {
		Project p = Current.getInstance().getProject();
		if (p == null) {
			return 1;
		}
		return p.hasProjectFile() ? SaveAsProject.save(frame, p, p.getFileName()) : SaveAsProject.saveAs(frame, p);
	}

}

/*
 * Help > About action: it shows a message dialog with the engine version and the translated Simeo
 * text; the menu action and execute run the same code, and an error is logged and reported on the
 * status bar instead of being thrown.
 */
package jeeb.simeo.gui.command;

import capsis.kernel.Engine;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Log;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.simeo.gui.MainFrame;

/**
 * Help > About: the name, version and authors of Simeo.
 */
public class About extends AbstractAction implements ActionCommand {

	private static String name = Translator.swap("About.helpAbout");
	private static Icon icon = IconLoader.getIcon("help.png");

	private MainFrame frame;

	public About(MainFrame frame) {
		super(name, icon);
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	@Override
	public int execute() {
		try {
			JOptionPane.showMessageDialog(frame, "Simeo " + Engine.getVersion() + "\n" + Translator.swap("About.simeo"),
					Translator.swap("About.helpAbout"), JOptionPane.INFORMATION_MESSAGE);
		} catch (Throwable e) {
			Log.println(Log.ERROR, "About.execute ()", "An Exception/Error occured", e);
			StatusDispatcher.print(Translator.swap("Shared.commandFailed"));
		}
		// Returns 0 even when showing the dialog failed.
		return 0;
	}

}

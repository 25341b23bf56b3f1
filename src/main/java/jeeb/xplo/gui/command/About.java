/*
 * Opens the about dialog over the main frame, labelled with a translated name and a help icon. Any
 * exception or error raised while building the dialog is caught, logged, and reported as a failed
 * command on the status bar and on standard output. The result is always 0.
 */
package jeeb.xplo.gui.command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Log;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.MainFrame;

public class About extends AbstractAction implements ActionCommand {

	private static String name = Translator.swap ("About.helpAbout");
	private static Icon icon = IconLoader.getIcon ("help.png");
	private MainFrame frame;
	
	public About (MainFrame frame) {
		super (name, icon);
		this.frame = frame;
	}

	public void actionPerformed (ActionEvent e) {execute ();}
	
	@Override
	public int execute () {
		try {
			new AboutDialog (frame);
		} catch (Throwable e) {
			Log.println (Log.ERROR, "About.execute ()", "An Exception/Error occured", e);
			StatusDispatcher.print (Translator.swap ("Shared.commandFailed"));
			System.out.println (Translator.swap ("Shared.commandFailed"));
		}
		return 0;
	}
	
}

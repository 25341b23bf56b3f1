/*
 * Opens a log browser over the given frame, showing the "xplo" log. Each execute builds a new
 * browser, selects that log and refreshes it. Failures are logged and reported in the status bar
 * and a dialog.
 */
package jeeb.xplo.gui.command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFrame;

import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Log;
import jeeb.lib.util.LogBrowser;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;

/**
 * Shows the logs
 */
public class Logs extends AbstractAction implements ActionCommand {

	static {
		// Static initialisers run in textual order, so this path is registered before the icon
		// field below looks up "logs.png".
		IconLoader.addPath("jeeb/lib/util/image");
	}
	private static String name = Translator.swap("Logs.showlogs");
	private static Icon icon = IconLoader.getIcon("logs.png");

	private JFrame frame;
	private LogBrowser browser;

	/**
	 * Constructor
	 */
	public Logs(JFrame f) {
		super(name, icon);
		frame = f;
	}

	/**
	 * Action of this command
	 */
	public void actionPerformed(ActionEvent e) {
		execute();
	}

	/**
	 * Execution of this command
	 */
	public int execute() {
		try {
			// A new browser is built on every call; the field keeps only the latest one.
			browser = new LogBrowser(frame);
			browser.selectLog("xplo");
			browser.refreshContent();

		} catch (Throwable e) {
			Log.println(Log.ERROR, "Logs.execute ()", "An Exception/Error occured", e);
			StatusDispatcher.print(Translator.swap("Shared.commandFailed"));
			MessageDialog.print(frame, Translator.swap("Shared.commandFailed"));
		}
		return 0;
	}
}

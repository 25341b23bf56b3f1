/*
 * Opens a memory monitor window over the given frame. Constructing the monitor is the whole
 * effect, and the instance is not kept. Failures are logged and reported in the status bar and a
 * dialog.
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
import jeeb.lib.util.MemoryMonitor;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;

/**
 * Shows memory monitor
 */
public class MemoryMonitorCommand extends AbstractAction implements ActionCommand {

	static {
		// Runs before the static fields below, so "chartcurveicon.png" is looked up with this path
		// registered.
		IconLoader.addPath("jeeb/lib/util/image");
	}
	private static String name = Translator.swap("MemoryMonitorCommand.showMemoryMonitorCommand");
	private static Icon icon = IconLoader.getIcon("chartcurveicon.png");

	private JFrame frame;
	private LogBrowser browser;

	/**
	 * Constructor
	 */
	public MemoryMonitorCommand(JFrame f) {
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
			new MemoryMonitor(frame);

		} catch (Throwable e) {
			Log.println(Log.ERROR, "MemoryMonitorCommand.execute ()", "An Exception/Error occured", e);
			StatusDispatcher.print(Translator.swap("Shared.commandFailed"));
			MessageDialog.print(frame, Translator.swap("Shared.commandFailed"));
		}
		// Returns 0 even when opening the monitor failed.
		return 0;
	}
}

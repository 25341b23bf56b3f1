package jeeb.simeo.gui.command;

import jeeb.simeo.gui.MainFrame;

/**
 * Tools > Logs: shows the logs (the Xplo command of the same name).
 */
public class Logs extends jeeb.xplo.gui.command.Logs {

	public Logs(MainFrame frame) {
		super(frame);
	}

}

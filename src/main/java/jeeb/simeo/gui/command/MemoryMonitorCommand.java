package jeeb.simeo.gui.command;

import jeeb.simeo.gui.MainFrame;

/**
 * Tools > Memory monitor (the Xplo command of the same name).
 */
public class MemoryMonitorCommand extends jeeb.xplo.gui.command.MemoryMonitorCommand {

	public MemoryMonitorCommand(MainFrame frame) {
		super(frame);
	}

}

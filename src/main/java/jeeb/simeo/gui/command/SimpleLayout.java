/*
 * Switches the main frame to its simple layout; there is no input and it always returns 0.
 */
package jeeb.simeo.gui.command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Translator;
import jeeb.simeo.gui.MainFrame;

/**
 * Window > Simple layout: switches the main frame to the simple layout.
 */
public class SimpleLayout extends AbstractAction implements ActionCommand {

	private static String name = Translator.swap("Display.simple");

	private MainFrame frame;

	public SimpleLayout(MainFrame mainFrame) {
		super(name, null);
		frame = mainFrame;
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	@Override
	public int execute() {
		frame.loadSimpleLayout();
		return 0;
	}

}

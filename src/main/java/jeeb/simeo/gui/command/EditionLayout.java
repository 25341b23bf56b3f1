/*
 * Window menu action that switches the main frame to its edition layout through loadEditionLayout;
 * execute always returns 0.
 */
package jeeb.simeo.gui.command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Translator;
import jeeb.simeo.gui.MainFrame;

/**
 * Window > Edition layout: switches the main frame to the edition layout.
 */
public class EditionLayout extends AbstractAction implements ActionCommand {

	private static String name = Translator.swap("Display.edition");

	private MainFrame frame;

	public EditionLayout(MainFrame mainFrame) {
		super(name, null);
		frame = mainFrame;
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	@Override
	public int execute() {
		frame.loadEditionLayout();
		return 0;
	}

}

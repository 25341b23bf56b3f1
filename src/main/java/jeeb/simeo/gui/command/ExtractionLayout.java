/*
 * Window menu action that switches the main frame to its extraction layout through
 * loadExtractionLayout; execute always returns 0.
 */
package jeeb.simeo.gui.command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Translator;
import jeeb.simeo.gui.MainFrame;

/**
 * Window > Extraction layout: switches the main frame to the extraction layout.
 */
public class ExtractionLayout extends AbstractAction implements ActionCommand {

	private static String name = Translator.swap("Display.extraction");

	private MainFrame frame;

	public ExtractionLayout(MainFrame mainFrame) {
		super(name, null);
		frame = mainFrame;
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	@Override
	public int execute() {
		frame.loadExtractionLayout();
		return 0;
	}

}

/*
 * Action with a translated label and no icon that asks the main frame to load its edition layout.
 * It returns 1, whereas About, Colorizer and Console return 0.
 */
package jeeb.xplo.gui.command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.MainFrame;

/**
 *	This command switches the main frame to the edition layout. 
 *
 */
public class EditionLayout extends AbstractAction implements ActionCommand, SketchController {

	private static String name = Translator.swap ("Display.edition");
	private MainFrame frame;
	
	public EditionLayout (MainFrame mainFrame) {
		super (name, null);
		frame = mainFrame;
	}

	public void actionPerformed (ActionEvent e) {execute ();}
	
	@Override
	public int execute () {

		frame.loadEditionLayout();
		return 1;
	}
}

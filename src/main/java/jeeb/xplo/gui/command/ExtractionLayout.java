/*
 * Action that asks the main frame to load its extraction layout. execute returns 0 and catches
 * nothing, so an exception from the frame reaches the caller.
 */
package jeeb.xplo.gui.command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.MainFrame;

/**
 *	This command switches the main frame to the extraction layout. 
 *
 */
public class ExtractionLayout extends AbstractAction implements ActionCommand, SketchController {

	private static String name = Translator.swap ("Display.extraction");
	private MainFrame frame;
	
	public ExtractionLayout (MainFrame mainFrame) {
		super (name, null);
		frame = mainFrame;
	}

	public void actionPerformed (ActionEvent e) {execute ();}
	
	@Override
	public int execute () {
		frame.loadExtractionLayout();
		return 0;
	}
}

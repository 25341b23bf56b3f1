/*
 * Opens a console window over the main frame. The window is titled with the same translated label
 * the action shows beside its script icon. Every execution creates and shows a new dialog and
 * returns 0.
 */
package jeeb.xplo.gui.command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.ConsoleDialog;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.MainFrame;

/**
 *	This is the command to open a console window.
 *
 */
public class Console extends AbstractAction implements ActionCommand {

	private static String name = Translator.swap ("Console.console");
	private static Icon icon = IconLoader.getIcon ("script_16x16.gif");

	private MainFrame frame;
	
	public Console (MainFrame mainFrame) {
		super (name, icon);
		frame = mainFrame;
		
	}
	
	public void actionPerformed (ActionEvent e) {execute ();}
	
	@Override
	public int execute () {
		ConsoleDialog console = new ConsoleDialog (frame, name);
		console.setVisible (true);
		return 0;
	}
}

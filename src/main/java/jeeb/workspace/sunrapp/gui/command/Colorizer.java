/*
 * Menu action that opens a ColorizerDialog on the stored frame and model each time it is
 * triggered, through Swing's actionPerformed or by calling execute directly.
 */
package jeeb.workspace.sunrapp.gui.command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Translator;
import jeeb.workspace.sunrapp.gui.MainFrame;

/**
 * Colorize command.
 * 
 */
public class Colorizer extends AbstractAction implements ActionCommand {

	/** The name to display in menus */
	private static String name = Translator.swap("Geometry.setColor");

	/**
	 * Both are handed unchanged to each new ColorizerDialog.
	 */
	private ArchiModel model;
	private MainFrame frame;

	/**
	 * Constructor.
	 */
	public Colorizer(MainFrame frame,ArchiModel model) {
		super(name, null);
		this.model = model;
		this.frame = frame;
		
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event) {
		execute();
	}

	/**
	 * @see jeeb.lib.util.ActionCommand#execute()
	 */
	public int execute() {
		// show the colorizer dialog
		new ColorizerDialog(frame, model);
		// Returns 0 as soon as the dialog has been created.
		return 0;
	}
}

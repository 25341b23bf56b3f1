/*
 * Opens a new non-modal ColorizerDialog over the frame for the model given at construction. The
 * action has a translated label and no icon. Each execution makes another dialog and returns 0.
 */
package jeeb.xplo.gui.command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.MainFrame;

public class Colorizer extends AbstractAction implements ActionCommand {

	private static String name = Translator.swap ("Geometry.setColor");
	private ArchiModel model;
	private MainFrame frame;

	
	public Colorizer (MainFrame frame, ArchiModel model) {
		super(name, null);   
		this.model = model;
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		execute();
	}

	@Override
	public int execute() {
		
		new ColorizerDialog(frame, model);		
		return 0;
	}

}

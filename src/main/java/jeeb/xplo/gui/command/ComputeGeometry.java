/*
 * Recomputes the current model's geometry and then its mesh. The model is fetched from the frame's
 * front end on each execution rather than stored, so a model loaded later is the one processed. It
 * returns 0.
 */
package jeeb.xplo.gui.command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.MainFrame;

public class ComputeGeometry extends AbstractAction implements ActionCommand {

	private static String name = Translator.swap ("Geometry.computeGeomtry");
	private MainFrame frame;

	
	public ComputeGeometry (MainFrame frame) {
		super(name, null);   
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		execute();
	}

	@Override
	public int execute() {
		
		ArchiModel archiModel = frame.getFrontEnd().getArchiModel();
		
		archiModel.computeGeometry();
		archiModel.computeMesh();
		
		return 0;
	}

}

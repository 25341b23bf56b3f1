/*
 * Makes sure the model has a mesh builder, then opens the mesh builder dialog on the model.
 */
package jeeb.xplo.gui.command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.MainFrame;

/**
 * Shows the mesh builder
 */
public class MeshBuilder extends AbstractAction implements ActionCommand {

	private static String name = Translator.swap("Geometry.buildMesh");
	private ArchiModel model;
	private MainFrame frame;

	/**
	 * Constructor
	 */
	public MeshBuilder(MainFrame frame, ArchiModel model_) {
		super(name, null); // No icon
		model = model_;
		this.frame = frame;
	}

	/**
	 * Action of this command
	 */
	public void actionPerformed(ActionEvent e) {
		execute();
	}

	/**
	 * Execution of this command
	 */
	public int execute() {

		// Installed only when absent, so settings from an earlier dialog are kept. The dialog
		// reads the builder with getMeshBuilder and uses it without a null check.
		if (model.getMeshBuilder() == null)
			model.getGeometryAdapter().setMeshBuilder(new jeeb.lib.structure.geometry.builder.MeshBuilder());

		new MeshBuilderDialog(frame, model);
		return 0;
	}
}

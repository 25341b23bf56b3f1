package jeeb.xplo.gui.editor;

import javax.swing.JPanel;

import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.sketch.kernel.SketchModel;

/**
 * The geometry editor tab of the Xplo facade, built on a sketch model and its 3D panel. No view
 * of the main frame shows it.
 */
public class GeometryEditorTab extends JPanel {

	private SketchModel model;
	private Panel3D panel3D;

	public GeometryEditorTab(SketchModel model, Panel3D panel3D) {
		this.model = model;
		this.panel3D = panel3D;
	}

}

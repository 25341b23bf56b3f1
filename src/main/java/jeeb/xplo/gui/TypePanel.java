package jeeb.xplo.gui;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.xplo.gui.adder.AddTopologyPanel;

/**
 * The topology adder view of the main frame: adds nodes of a chosen type to the selection.
 */
public class TypePanel extends AddTopologyPanel {

	public TypePanel(ArchiModel model) {
		super(model);
	}

}

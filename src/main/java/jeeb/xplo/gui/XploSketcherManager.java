package jeeb.xplo.gui;

import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.sketch.gui.SketcherManager;

/**
 * The render view of Xplo: the sketcher of each item type of the 3D view.
 */
public class XploSketcherManager extends SketcherManager {

	public XploSketcherManager(Panel3D panel3D) {
		super(panel3D);
	}

}

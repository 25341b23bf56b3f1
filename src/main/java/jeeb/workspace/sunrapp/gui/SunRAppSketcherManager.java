package jeeb.workspace.sunrapp.gui;

import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.sketch.gui.SketcherManager;

/**
 * The render view of SunRApp: the sketcher of each item type of the 3D view.
 */
public class SunRAppSketcherManager extends SketcherManager {

	public SunRAppSketcherManager(Panel3D panel3D) {
		super(panel3D);
	}

}

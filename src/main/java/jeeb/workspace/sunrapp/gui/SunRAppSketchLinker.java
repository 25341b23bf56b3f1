/*
 * Abstract base for the app's sketch linkers; stepChanged only prints a message to standard
 * output.
 */
package jeeb.workspace.sunrapp.gui;

import jeeb.lib.sketch.kernel.SketchLinker;
import jeeb.lib.sketch.kernel.SketchModel;

public abstract class SunRAppSketchLinker<T, U extends SketchModel> implements SketchLinker<T, U> {

	public void stepChanged () {
		System.out.println ("Save config !");
	}
}

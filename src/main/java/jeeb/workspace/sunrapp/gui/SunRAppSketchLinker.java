package jeeb.workspace.sunrapp.gui;

import jeeb.lib.sketch.kernel.SketchLinker;

/**
 * Base for sketch linkers; stepChanged only prints a message.
 */
public abstract class SunRAppSketchLinker<T, U> implements SketchLinker<T, U> {

	public void stepChanged () {
		System.out.println ("Save config !");
	}
}

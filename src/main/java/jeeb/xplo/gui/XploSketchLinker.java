package jeeb.xplo.gui;

import jeeb.lib.sketch.kernel.SketchLinker;
import jeeb.lib.sketch.kernel.SketchModel;

/**
 * Base of the sketch linkers of Xplo's modules: each links a module scene (T) to the sketch
 * model (U) that the main frame shows.
 */
public abstract class XploSketchLinker<T, U extends SketchModel> implements SketchLinker<T, U> {

}

package jeeb.lib.sketch.kernel;

/**
 * Listens to the SketchEvents sent by a SketchModel.
 */
public interface SketchListener {

	public void sketchHappening(SketchEvent e);

}

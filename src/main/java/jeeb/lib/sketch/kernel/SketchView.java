package jeeb.lib.sketch.kernel;

/**
 * A view of a SketchModel (a table, a tree...), it follows the model through its events.
 */
public interface SketchView extends SketchListener {
}

package jeeb.lib.sketch.kernel;

/**
 * Marks an object that can ask a SketchModel for changes. The controller is carried by the
 * SketchEvents that the model sends back, so a listener can tell who caused them.
 */
public interface SketchController {
}

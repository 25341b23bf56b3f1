package jeeb.lib.sketch.kernel;

/**
 * A module relay that can show its scenes in a SketchModel through a SketchLinker.
 */
public interface SketchLinkable {

	public SketchLinker getSketchLinker();

}

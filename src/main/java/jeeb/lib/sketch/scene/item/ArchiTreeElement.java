package jeeb.lib.sketch.scene.item;

/**
 * An element holding a plant architecture in memory.
 */
public interface ArchiTreeElement extends SketchSceneElement {
}

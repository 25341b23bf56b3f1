package jeeb.lib.sketch.scene.item;

import java.util.List;

/**
 * A user scene made of SketchSceneElements.
 */
public interface ElementList {

	public <T extends SketchSceneElement> List<T> getElements();

}

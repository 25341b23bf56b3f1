package jeeb.lib.sketch.kernel;

import java.util.Collection;
import java.util.Set;

import jeeb.lib.defaulttype.Type;

/**
 * Links a user scene (T) of a module and a SketchModel (U): updateSketch () fills the sketch
 * model from the scene, and the linker hears the model's events (sketchHappening ()) to bring the
 * user's changes back into the scene.
 */
public interface SketchLinker<T, U extends SketchModel> extends SketchListener, SketchController {

	/** The item types the linker can add into the sketch model. */
	public Set<Type> getAvailableTypes();

	/** Fills the sketch model with the given user scene. */
	public void updateSketch(T userScene, U sketchModel) throws Exception;

	/** Updates the sketch model for the given objects of the user scene. */
	public void updateSketch(T userScene, Collection userObjects, U sketchModel) throws Exception;

	/** The user objects changed during the last update. */
	public Collection getUpdatedUserObjects();

	/** The items changed during the last update. */
	public Collection getUpdatedItems();

	public Object getUserModel();

	public T getUserScene();

	public U getSketchModel();

	public void destroy();

}

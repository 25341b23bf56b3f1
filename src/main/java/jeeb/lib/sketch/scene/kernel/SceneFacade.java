/*
 * Binds a SceneModel to the sketch facade, so getSketchModel returns it typed, without a cast.
 */
package jeeb.lib.sketch.scene.kernel;

import java.awt.Window;

import jeeb.lib.sketch.kernel.SketchFacade;

/**
 * The facade of a SceneModel.
 */
public class SceneFacade extends SketchFacade {

	public SceneFacade(Window topWindow) throws Exception {
		super(topWindow);
		// The model is made after the super constructor and is handed this facade.
		model = new SceneModel(this);
	}

	@Override
	public SceneModel getSketchModel() {
		return (SceneModel) model;
	}

}

/*
 * Points the 3D view of a SceneModel at the middle of a grid's bounding box, through the 3D panel
 * of the model's facade.
 */
package jeeb.lib.sketch.scene.kernel;

import jeeb.lib.sketch.item.Grid;
import jeeb.lib.util.Log;
import jeeb.lib.util.Vertex3d;

/**
 * Centres the 3D view of a scene model.
 */
public class SceneCenterManager {

	private SceneModel model;

	public SceneCenterManager(SceneModel model) {
		this.model = model;
	}

	/** Looks at the centre of the grid. */
	public void centerOnTerrain(Grid grid) {
		// With a null grid or no facade yet, the call does nothing.
		if (grid == null || model.getFacade() == null) {
			return;
		}
		try {
			Vertex3d min = grid.getMin();
			Vertex3d max = grid.getMax();
			model.getFacade().getPanel3D().setPovCenter(
					new Vertex3d((min.x + max.x) / 2, (min.y + max.y) / 2, (min.z + max.z) / 2));
			model.getFacade().getPanel3D().repaint();
		} catch (Exception e) {
			Log.println(Log.ERROR, "SceneCenterManager.centerOnTerrain ()", "Could not centre the view", e);
		}
	}
}

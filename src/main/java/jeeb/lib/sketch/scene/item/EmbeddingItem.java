/*
 * Wraps a SketchSceneElement as a SceneItem. The id is taken from the element once, at
 * construction. The name, coordinates and bounding box are read from the element on each call, so
 * changes to the element show at once.
 */
package jeeb.lib.sketch.scene.item;

import jeeb.lib.sketch.scene.kernel.CustomType;
import jeeb.lib.util.Vertex3d;

/**
 * An item standing for an element of the user scene: its id, name, location and bounding box are
 * the element's.
 */
public class EmbeddingItem extends SceneItem {

	private SketchSceneElement element;

	public EmbeddingItem(SketchSceneElement element, CustomType type) {
		this.element = element;
		this.type = type;
		this.itemId = element.getId();
	}

	public SketchSceneElement getElement() {
		return element;
	}

	@Override
	public String getName() {
		return element.getName();
	}

	@Override
	public double getX() {
		return element.getXYZ()[0];
	}

	@Override
	public double getY() {
		return element.getXYZ()[1];
	}

	@Override
	public double getZ() {
		return element.getXYZ()[2];
	}

	@Override
	public void setX(double x) {
		// Each setter rewrites all three coordinates, reading the other two back from the element,
		// so only one axis changes.
		element.setXYZ(x, getY(), getZ());
	}

	@Override
	public void setY(double y) {
		element.setXYZ(getX(), y, getZ());
	}

	@Override
	public void setZ(double z) {
		element.setXYZ(getX(), getY(), z);
	}

	@Override
	public Vertex3d getMin() {
		// The absolute box is computed anew on each getMin () and getMax () call, with its min
		// corner at index 0 and its max corner at index 1.
		return SketchSceneElements.getAbsoluteBBox(element)[0];
	}

	@Override
	public Vertex3d getMax() {
		return SketchSceneElements.getAbsoluteBBox(element)[1];
	}
}

package jeeb.lib.sketch.scene.item;

import jeeb.lib.util.Vertex3d;

/**
 * An element of a user scene that a scene model shows (e.g. a plant mockup): an id, a name, a
 * location with a rotation, and a bounding box relative to the location.
 */
public interface SketchSceneElement {

	public int getId();

	public String getName();

	/** x, y, z. */
	public double[] getXYZ();

	public void setXYZ(double x, double y, double z);

	/** Rotations around x, y, z in degrees. */
	public double[] getXYZTwist();

	/** min and max of the bounding box, relative to the location. */
	public Vertex3d[] getRelativeMinMax();

}

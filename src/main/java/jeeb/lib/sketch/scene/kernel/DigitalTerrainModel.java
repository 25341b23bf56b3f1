package jeeb.lib.sketch.scene.kernel;

import java.util.List;

import jeeb.lib.sketch.item.Grid;
import jeeb.lib.util.Vertex3d;

/**
 * The ground of a scene: a grid over the bounding box of its outline, which gives the altitude
 * at any (x, y).
 */
public abstract class DigitalTerrainModel extends Grid {

	public static final ItemType TYPE = new ItemType("DigitalTerrainModel", null);

	/** The outline of the terrain. */
	protected List<Vertex3d> vertices;

	public DigitalTerrainModel(List<Vertex3d> vertices) {
		super(vertices);
		this.vertices = vertices;
		setType(TYPE);
	}

	public List<Vertex3d> getVertices() {
		return vertices;
	}

	/** The altitude at (x, y). */
	public abstract double getZ(double x, double y);

}

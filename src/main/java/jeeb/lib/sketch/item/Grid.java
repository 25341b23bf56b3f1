package jeeb.lib.sketch.item;

import java.util.List;

import jeeb.lib.sketch.scene.item.SceneItem;
import jeeb.lib.util.Vertex3d;

/**
 * A rectangular area of the ground, the bounding box in x and y of a list of vertices. It is
 * located at its centre.
 */
public class Grid extends SceneItem {

	protected double xMin;
	protected double yMin;
	protected double xMax;
	protected double yMax;

	public Grid(List<Vertex3d> vertices) {
		xMin = Double.MAX_VALUE;
		yMin = Double.MAX_VALUE;
		xMax = -Double.MAX_VALUE;
		yMax = -Double.MAX_VALUE;
		for (Vertex3d v : vertices) {
			xMin = Math.min(xMin, v.x);
			yMin = Math.min(yMin, v.y);
			xMax = Math.max(xMax, v.x);
			yMax = Math.max(yMax, v.y);
		}
		if (vertices.isEmpty()) {
			xMin = yMin = xMax = yMax = 0;
		}
		x = (xMin + xMax) / 2;
		y = (yMin + yMax) / 2;
	}

	/** The size of the grid: its larger side. */
	public double getGridSize() {
		return Math.max(xMax - xMin, yMax - yMin);
	}

	@Override
	public Vertex3d getMin() {
		return new Vertex3d(xMin, yMin, z);
	}

	@Override
	public Vertex3d getMax() {
		return new Vertex3d(xMax, yMax, z);
	}
}

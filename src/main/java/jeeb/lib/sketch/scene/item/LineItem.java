package jeeb.lib.sketch.scene.item;

import java.util.ArrayList;
import java.util.List;

import jeeb.lib.sketch.scene.kernel.DigitalTerrainModel;
import jeeb.lib.util.Vertex3d;

/**
 * An item made of a line of vertices. Its location is its first vertex: moving it in x or y
 * moves all the vertices.
 */
public abstract class LineItem extends SceneItem {

	protected List<Vertex3d> vertices;

	public LineItem(List<Vertex3d> vertices) {
		this.vertices = new ArrayList<Vertex3d>(vertices);
		if (!this.vertices.isEmpty()) {
			Vertex3d v = this.vertices.get(0);
			x = v.x;
			y = v.y;
			z = v.z;
		}
	}

	public List<Vertex3d> getVertices() {
		return vertices;
	}

	@Override
	public void setX(double x) {
		double dx = x - this.x;
		for (Vertex3d v : vertices) {
			v.x += dx;
		}
		this.x = x;
	}

	@Override
	public void setY(double y) {
		double dy = y - this.y;
		for (Vertex3d v : vertices) {
			v.y += dy;
		}
		this.y = y;
	}

	/** Puts every vertex on the terrain. */
	public void setZ(DigitalTerrainModel terrain) {
		for (Vertex3d v : vertices) {
			v.z = terrain.getZ(v.x, v.y);
		}
		if (!vertices.isEmpty()) {
			z = vertices.get(0).z;
		}
	}

	@Override
	public Vertex3d getMin() {
		Vertex3d min = new Vertex3d(x, y, z);
		for (Vertex3d v : vertices) {
			min.x = Math.min(min.x, v.x);
			min.y = Math.min(min.y, v.y);
			min.z = Math.min(min.z, v.z);
		}
		return min;
	}

	@Override
	public Vertex3d getMax() {
		Vertex3d max = new Vertex3d(x, y, z);
		for (Vertex3d v : vertices) {
			max.x = Math.max(max.x, v.x);
			max.y = Math.max(max.y, v.y);
			max.z = Math.max(max.z, v.z);
		}
		return max;
	}
}

package jeeb.lib.sketch.scene.item;

import java.util.List;

import jeeb.lib.sketch.kernel.BuiltinType;
import jeeb.lib.util.Vertex3d;

/**
 * A closed line on the ground of a scene: its last vertex joins the first one.
 */
public class Polygon extends Polyline {

	public Polygon(List<Vertex3d> vertices) {
		super(vertices);
		type = new BuiltinType("Polygon");
	}

	/** True if (x, y) is inside the polygon (even-odd rule). */
	public boolean contains(double x, double y) {
		boolean in = false;
		int n = vertices.size();
		for (int i = 0, j = n - 1; i < n; j = i++) {
			Vertex3d a = vertices.get(i);
			Vertex3d b = vertices.get(j);
			if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
				in = !in;
			}
		}
		return in;
	}
}

package jeeb.lib.sketch.scene.item;

import java.util.List;

import jeeb.lib.sketch.kernel.BuiltinType;
import jeeb.lib.util.Vertex3d;

/**
 * An open line on the ground of a scene.
 */
public class Polyline extends LineItem {

	public Polyline(List<Vertex3d> vertices) {
		super(vertices);
		type = new BuiltinType("Polyline");
	}

}

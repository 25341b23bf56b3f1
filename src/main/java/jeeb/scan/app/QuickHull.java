package jeeb.scan.app;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;
import org.apache.commons.math3.geometry.euclidean.twod.hull.MonotoneChain;

/**
 * Convex hull of points in a plane (computed by commons-math's MonotoneChain).
 */
public class QuickHull {

	/**
	 * Returns the vertices of the convex hull of the points, in counter-clockwise order.
	 */
	public static ArrayList<Vector2D> quickHull(ArrayList<Vector2D> points) {
		if (points.size() < 3) return new ArrayList<Vector2D>(points);
		return new ArrayList<Vector2D>(Arrays.asList(new MonotoneChain(false).generate(points).getVertices()));
	}

}

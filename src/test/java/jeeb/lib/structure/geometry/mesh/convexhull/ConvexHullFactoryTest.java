/*
 * Checks ConvexHullFactory.getMesh on the corners of a 1 by 2 by 3 box, with and without points
 * inside it, and on points that lie in one plane. The hull keeps only the 8 corners, in 12
 * triangles, and has the volume and area of the box. Flat input gives an empty mesh.
 */
package jeeb.lib.structure.geometry.mesh.convexhull;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import jeeb.lib.structure.geometry.mesh.Mesh;

/**
 * The hull of the corners of a box and of points inside it.
 */
public class ConvexHullFactoryTest {

	@Test
	public void theHullOfABoxAndInnerPointsIsTheBox() {
		List<Vector3d> pts = new ArrayList<Vector3d>();
		pts.add(new Vector3d(0.5, 1, 1));
		pts.add(new Vector3d(0.5, 1.5, 2));
		for (int i = 0; i < 8; i++) {
			// The bits of i pick the corner: for example, i = 5 (binary 101) gives (1, 0, 3).
			pts.add(new Vector3d(i & 1, 2 * ((i >> 1) & 1), 3 * ((i >> 2) & 1)));
		}
		pts.add(new Vector3d(0.2, 0.3, 0.4));
		Mesh hull = ConvexHullFactory.getMesh(pts);
		assertEquals(8, hull.getPoints().length);
		// 12 paths are the 6 faces of the box, each split into 2 triangles.
		assertEquals(12, hull.getPaths().length);
		assertEquals(6, hull.getVolume(), 1e-5);
		// The area adds the three face pairs: 2 × (1×2 + 1×3 + 2×3) = 22.
		assertEquals(2 * (2 + 3 + 6), hull.getArea(), 1e-5);
		// flat points make no hull
		List<Vector3d> flat = new ArrayList<Vector3d>();
		for (int i = 0; i < 5; i++) {
			// All these points have z = 0, so no hull with volume exists and the mesh has no
			// points.
			flat.add(new Vector3d(i, i * i, 0));
		}
		assertEquals(0, ConvexHullFactory.getMesh(flat).getPoints().length);
	}

	/** The corners alone, in their plain order. */
	@Test
	public void theHullOfTheCornersOfABoxIsTheBox() {
		List<Vector3d> pts = new ArrayList<Vector3d>();
		for (int i = 0; i < 8; i++) {
			pts.add(new Vector3d(i & 1, 2 * ((i >> 1) & 1), 3 * ((i >> 2) & 1)));
		}
		Mesh hull = ConvexHullFactory.getMesh(pts);
		// Without inner points the hull is still the 12 triangles of the box, whatever order the
		// corners come in.
		assertEquals(12, hull.getPaths().length);
		assertEquals(6, hull.getVolume(), 1e-5);
	}

}

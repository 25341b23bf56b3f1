/*
 * Keeps a mesh built by HullMesh.getMesh from a point set and reshapes it by rebuilding from
 * edited points. fitInBoundingBox stretches the points onto a box per axis. cutAbove and cutBelow
 * first add the points where face edges cross the cut height, then keep only the points on one
 * side and rebuild, so the new mesh reaches the cut plane.
 */
package jeeb.workspace.archimedes.geometry.shapes.shapemodeler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Point3f;

import jeeb.lib.archimed1.util.HullMesh;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.util.BoundingBox3f;

public class WrappingShape extends ShapeModel {

	Mesh mesh;
	Point3f translation = null;

	public WrappingShape(List<Point3f> points) {
		mesh = HullMesh.getMesh(points);

	}

	@Override
	public Mesh getMesh() {
		return mesh;
	}

	@Override
	public void fitInBoundingBox(BoundingBox3f bb) {
		// Each point becomes bb.min + (p - meshMin) * bbSize / meshSize on each axis; the points
		// are edited in the mesh's own array before the rebuild.
		BoundingBox3f bbMesh = mesh.getBBox3f();

		javax.vecmath.Point3f[] pts = mesh.getPoints();

		float xScale = (bb.max.x - bb.min.x) / (bbMesh.max.x - bbMesh.min.x);
		float yScale = (bb.max.y - bb.min.y) / (bbMesh.max.y - bbMesh.min.y);
		float zScale = (bb.max.z - bb.min.z) / (bbMesh.max.z - bbMesh.min.z);

		for (Point3f pt : pts) {
			pt.sub(new Point3f(bbMesh.min));
			pt.x *= xScale;
			pt.y *= yScale;
			pt.z *= zScale;
			pt.add(new Point3f(bb.min));
		}
		mesh = HullMesh.getMesh(Arrays.asList(pts));
	}

	@Override
	public void cutAbove(float cutHeight) {
		ArrayList<Point3f> newPts = addPointsAtHeight(cutHeight);
		ArrayList<Point3f> belowPts = new ArrayList<Point3f>();

		for (Point3f pt : newPts) {
			// The 0.0001 margin keeps points at the cut height, including the crossing points just
			// added.
			if (pt.z - cutHeight < 0.0001)
				belowPts.add(pt);
		}

		mesh = HullMesh.getMesh(belowPts);

	}

	@Override
	public void cutBelow(float cutHeight) {
		ArrayList<Point3f> newPts = addPointsAtHeight(cutHeight);
		ArrayList<Point3f> abovePts = new ArrayList<Point3f>();

		for (Point3f pt : newPts) {
			if (pt.z - cutHeight > -0.0001)
				abovePts.add(pt);
		}

		mesh = HullMesh.getMesh(abovePts);
	}

	/**
	 * Returns all mesh points plus, for each face whose height range contains height, the crossing
	 * point of each edge that spans it.
	 */
	public ArrayList<Point3f> addPointsAtHeight(float height) {
		int[][] paths = mesh.getPaths();
		Point3f[] points = mesh.getPoints();

		ArrayList<Point3f> newPts = new ArrayList<Point3f>();
		for (int p = 0; p < points.length; p++) {
			newPts.add(points[p]);
		}

		for (int f = 0; f < paths.length; f++) {
			Point3f[] ptsFace = new Point3f[paths[f].length];
			for (int p = 0; p < paths[f].length; p++) {
				ptsFace[p] = points[paths[f][p]];
			}

			if (testBBox(ptsFace, height)) {
				for (int p = 0; p < ptsFace.length; p++) {
					Point3f pt1 = ptsFace[p];
					Point3f pt2 = ptsFace[(p + 1) % ptsFace.length];
					Point3f newPoint = pointOnEdge(pt1, pt2, height);
					if (newPoint != null)
						newPts.add(newPoint);
				}
			}
		}
		return newPts;
	}

	/**
	 * Both tests include equality, so an edge with an end exactly at z, or lying at z, gives null;
	 * that end is already among the mesh points. Example: ends at z 0 and 4 with z 1 give slope
	 * 0.25 along x and y.
	 */
	private Point3f pointOnEdge(Point3f pt1, Point3f pt2, float z) {
		Point3f newPoint = null;
		if (pt1.z >= z && pt2.z >= z)
			return null;

		if (pt1.z <= z && pt2.z <= z)
			return null;

		float slope = (z - pt1.z) / (pt2.z - pt1.z);

		newPoint = new Point3f(pt1);
		newPoint.x += (pt2.x - pt1.x) * slope;
		newPoint.y += (pt2.y - pt1.y) * slope;
		newPoint.z = z;

		return newPoint;

	}

	/**
	 * Rejects faces lying wholly above or below z; a face that only touches z passes, even though
	 * its edges may add nothing.
	 */
	private static boolean testBBox(Point3f[] polygonPoints, float z) {
		float zMin, zMax;
		zMin = polygonPoints[0].z;
		zMax = polygonPoints[0].z;
		for (int p = 1; p < polygonPoints.length; p++) {
			zMin = Math.min(zMin, polygonPoints[p].z);
			zMax = Math.max(zMax, polygonPoints[p].z);
		}

		if (zMax < z)
			return false;
		if (zMin > z)
			return false;

		return true;
	}
}

package jeeb.lib.archimed2.geometry.utils;

import java.util.ArrayList;
import java.util.Collections;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import jeeb.lib.archimed2.geometry.Intersection;
import jeeb.lib.archimed2.geometry.LineSegment;
import jeeb.lib.archimed2.geometry.shapes.Polygon;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.structure.geometry.util.BoundingBox3d;

/**
 * Inside mesh test implementation
 * 
 * @ingroup Arch2Geometry
 *
 */
public class Inside
{
	/**
	 * Determines if a given point is inside a mesh structure (solid mesh recommended)
	 * 
	 * @param point
	 *            a point
	 * @param mesh
	 *            a mesh
	 * @return true if the point is inside a mesh structure
	 */
	public static boolean isPointInsideMesh(Point3f point, SimpleMesh mesh)
	{
		// Widened to double precision before the axis tests.
		return isInsideMesh(new Point3d(point), mesh);
	}

	/**
	 * Determines if a given point is inside a mesh structure (solid mesh recommended), by casting
	 * segments along the coordinate axes
	 * 
	 * @param point
	 *            a point
	 * @param mesh
	 *            a mesh
	 * @return true if the point is inside a mesh structure
	 */
	public static boolean isInsideMesh(Point3d point, SimpleMesh mesh)
	{
		boolean isInside;
		int inside;
		int c = 0;
		// Axis codes 0, 1 and then 2 are tried in turn until one gives a definite answer; an
		// undecided last test counts as inside.
		inside = isInsideMeshXYZ(mesh, point, c);

		if (inside == -1)
			isInside = false;
		else if (inside == 1)
			isInside = true;
		else {
			inside = isInsideMeshXYZ(mesh, point, c + 1);
			if (inside == -1)
				isInside = false;
			else if (inside == 1)
				isInside = true;
			else {
				inside = isInsideMeshXYZ(mesh, point, c + 2);
				if (inside == -1)
					isInside = false;
				else if (inside == 1)
					isInside = true;
				else if (inside == 0)
					isInside = true;
				else
					isInside = true; // just to match all code path conditions
			}
		}
		return isInside;
	}

	/**
	 * Returns -1 for outside, 1 for inside and 0 when the crossing count is odd.
	 */
	private static int isInsideMeshXYZ(SimpleMesh mesh, Point3d point, int xyz)
	{
		BoundingBox3d bb = mesh.getBBox();

		Point3d ptMax = new Point3d(point);
		double margin = 1.0;
		// The segment passes through the point and extends 1.0 beyond the mesh bounds at each end
		// along the tested axis.
		setCoordinate(ptMax, xyz, getCoordinate(new Point3d(bb.getMax()), xyz) + margin);

		Point3d ptMin = new Point3d(point);
		setCoordinate(ptMin, xyz, getCoordinate(new Point3d(bb.getMin()), xyz) - margin);

		int[][] paths = mesh.getPaths();
		Point3f[] meshPoints = mesh.getPoints();

		ArrayList<Double> xyzIntersections = new ArrayList<Double>();

		for (int f = 0; f < paths.length; f++) {
			int nbPts = paths[f].length;
			Point3f[] facePoints = new Point3f[nbPts];

			for (int p = 0; p < nbPts; p++) {
				facePoints[p] = meshPoints[paths[f][p]];
			}
			// Test if the bbox of the face contains the point
			if (testBBox(point, facePoints, xyz)) {
				LineSegment seg = new LineSegment(new Point3f(ptMin), new Point3f(ptMax));
				Polygon poly = new Polygon(facePoints);
				// At most one crossing is recorded per face.
				Intersection inter = poly.getNearestIntersection(seg);
				if (inter != null) {
					// Intersection
					Point3d intersectionPt = new Point3d(seg.getDirection());
					intersectionPt.scale(inter.getDistance());
					intersectionPt.add(new Point3d(seg.getOrigin()));
					xyzIntersections.add(getCoordinate(intersectionPt, xyz));
				}
			}
		}

		if (xyzIntersections.size() == 0)
			return -1; // no intersection: outside
		// Sort intersection values
		Collections.sort(xyzIntersections); // Ascending Order

		// If the coordinate isn't within the range of the intersections return outside
		if (getCoordinate(point, xyz) < xyzIntersections.get(0) ||
				getCoordinate(point, xyz) > xyzIntersections.get(xyzIntersections.size() - 1))
			return -1;

		// Coordinate is within ranges: check if the number of intersections is even or odd
		if (xyzIntersections.size() % 2 == 0) {
			// Even number of intersections, inside / outside condition ranges test
			for (int n = 0; n < xyzIntersections.size(); n = n + 2)
				if (getCoordinate(point, xyz) >= xyzIntersections.get(n)
						&& getCoordinate(point, xyz) <= xyzIntersections.get(n + 1))
					return 1;
			return -1;
		} else {
			// An odd count cannot be split into entry/exit pairs.
			return 0; // odd number of intersections, test is not possible
		}

	}

	private static boolean testBBox(Point3d point, Point3f[] polygonPoints, int xyz)
	{
		// Compute Bounding box
		Point3d min = new Point3d(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
		Point3d max = new Point3d(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);

		for (Point3f pt : polygonPoints) {
			min.x = Math.min(min.x, pt.x);
			min.y = Math.min(min.y, pt.y);
			min.z = Math.min(min.z, pt.z);
			max.x = Math.max(max.x, pt.x);
			max.y = Math.max(max.y, pt.y);
			max.z = Math.max(max.z, pt.z);
		}

		// Bounds are inclusive, so a point exactly on a face edge still passes.
		if (getCoordinate(point, (xyz + 1) % 3) < getCoordinate(min, (xyz + 1) % 3))
			return false;
		if (getCoordinate(point, (xyz + 2) % 3) < getCoordinate(min, (xyz + 2) % 3))
			return false;

		if (getCoordinate(point, (xyz + 1) % 3) > getCoordinate(max, (xyz + 1) % 3))
			return false;
		if (getCoordinate(point, (xyz + 2) % 3) > getCoordinate(max, (xyz + 2) % 3))
			return false;

		return true;

	}

	private static double getCoordinate(Point3d pt, int xyz)
	{
		// Any code other than 0 or 1 selects z.
		if (xyz == 0)
			return pt.x;
		else if (xyz == 1)
			return pt.y;
		else
			return pt.z;
	}

	private static void setCoordinate(Point3d pt, int coord, double value)
	{
		if (coord == 0)
			pt.x = value;
		else if (coord == 1)
			pt.y = value;
		else
			pt.z = value;
	}

	/**
	 * Determines if a point is inside a polygon
	 * 
	 * @param point
	 *            a point
	 * @param pts
	 *            the polygon vertices
	 * @return true if a point is inside a polygon
	 */

	public static boolean isPointInsidePolygon(Point3f point, Point3f[] pts)
	{
		return isPointInsidePolygon(new Point3d(point), pts);
	}

	/**
	 * Determines if a point is inside a polygon
	 * 
	 * @param point
	 *            a point
	 * @param pts
	 *            the polygon vertices
	 * @return true if a point is inside a polygon
	 */

	public static boolean isPointInsidePolygon(Point3d point, Point3f[] pts)
	{

		// Initialize the arrow
		Vector3d v1 = new Vector3d(pts[0]);
		v1.sub(point);
		v1.normalize();
		double sumAngles = 0;
		// For each point, sum up angles
		for (int p = 1; p <= pts.length; p++) {
			Vector3d v2 = new Vector3d(pts[p % pts.length]);
			v2.sub(point);
			v2.normalize();
			// Clamped at 1 so acos never gets a value above its domain; angles are unsigned, in
			// [0, PI].
			double dot = Math.min(1, v1.dot(v2)); // may lose a little precision due to float computation
			sumAngles += Math.acos(dot);
			v1 = new Vector3d(v2);
		}

		// If the sum of angles is 2PI (360°) the point is inside the polygon
		if (2 * Math.PI - sumAngles > 0.001f)
			return false;
		else
			return true;
	}

}

/*
 * Models a shape as the hull mesh of a point set, rebuilding that hull with HullMesh.getMesh
 * whenever the points change. Fitting rescales each mesh point per axis from the mesh's own
 * bounding box onto the target box, then rebuilds the hull. Cutting adds the points where face
 * edges cross the cut height, keeps the points on one side and takes their hull, so the cut face
 * lies at the cut height.
 */
package jeeb.workspace.sunrapp.geometry.shapes.shapemodeler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Point3f;

import jeeb.lib.archimed1.util.HullMesh;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.util.BoundingBox3f;

/**
 * The WrappingShape class represents a shape determined by the hull mesh of a
 * set of points
 * The shape is unique in the sense that BBox computation and cutting is not an
 * immediate matter of Xmin/Xmax computation
 */
public class WrappingShape extends ShapeModel {

	Mesh mesh;

	Point3f translation = null;

	public WrappingShape(List<Point3f> points) {
		this.mesh = HullMesh.getMesh(points);
	}

	@Override
	public Mesh getMesh() {
		return mesh;
	}

	@Override
	public void fitInBoundingBox(BoundingBox3f bb) {
		BoundingBox3f bbMesh = this.mesh.getBBox3f();
		Point3f[] pts = this.mesh.getPoints();
		// Each axis scales on its own: a mesh 2 wide fitted into a box 6 wide is stretched by 3
		// along x.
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
		this.mesh = HullMesh.getMesh(Arrays.asList(pts));
	}

	@Override
	public void cutAbove(float cutHeight) {
		ArrayList<Point3f> newPts = addPointsAtHeight(cutHeight);
		ArrayList<Point3f> belowPts = new ArrayList<Point3f>();
		// The 0.0001 tolerance keeps points lying exactly at cutHeight, including the ones just
		// inserted, so both cuts keep the new rim.
		for (Point3f pt : newPts)
			if (pt.z - cutHeight < 0.0001)
				belowPts.add(pt);
		this.mesh = HullMesh.getMesh(belowPts);
	}

	@Override
	public void cutBelow(float cutHeight) {
		ArrayList<Point3f> newPts = addPointsAtHeight(cutHeight);
		ArrayList<Point3f> abovePts = new ArrayList<Point3f>();
		for (Point3f pt : newPts)
			if (pt.z - cutHeight > -0.0001)
				abovePts.add(pt);
		this.mesh = HullMesh.getMesh(abovePts);
	}

	public ArrayList<Point3f> addPointsAtHeight(float height) {

		int[][] paths = mesh.getPaths();
		Point3f[] points = mesh.getPoints();

		ArrayList<Point3f> newPts = new ArrayList<Point3f>();

		// creating the new points list
		for (int p = 0; p < points.length; p++)
			newPts.add(points[p]);

		// Each face is walked on its own, so an edge shared by two faces adds its crossing point
		// once per face.
		for (int f = 0; f < paths.length; f++) {

			Point3f[] ptsFace = new Point3f[paths[f].length];
			for (int p = 0; p < paths[f].length; p++)
				ptsFace[p] = points[paths[f][p]];

			if (testBBox(ptsFace, height)) {

				for (int p = 0; p < ptsFace.length; p++) {

					Point3f pt1 = ptsFace[p];
					Point3f pt2 = ptsFace[(p + 1) % ptsFace.length];
					Point3f newPoint = pointOnEdge(pt1, pt2, height);
					// adding the new points created to the `newPts` list
					if (newPoint != null) {
						newPts.add(newPoint);

					}
				}
			}
		}
		return newPts;
	}

	private Point3f pointOnEdge(Point3f pt1, Point3f pt2, float z) {
		Point3f newPoint = null;
		// An edge that only touches z at an endpoint returns null, since that endpoint is already
		// in the list.
		if (pt1.z >= z && pt2.z >= z)
			return null;
		if (pt1.z <= z && pt2.z <= z)
			return null;

		// For pt1.z 0, pt2.z 2 and z 0.5, slope is 0.25 and the new point lies a quarter of the
		// way along the edge.
		float slope = (z - pt1.z) / (pt2.z - pt1.z);
		newPoint = new Point3f(pt1);
		newPoint.x += (pt2.x - pt1.x) * slope;
		newPoint.y += (pt2.y - pt1.y) * slope;
		newPoint.z = z;
		return newPoint;
	}

	private static boolean testBBox(Point3f[] polygonPoints, float z) {
		// Compute min and max of Z for the polygonPoints
		float zMin = polygonPoints[0].z, zMax = polygonPoints[0].z;
		for (int p = 1; p < polygonPoints.length; p++) {
			zMin = Math.min(zMin, polygonPoints[p].z);
			zMax = Math.max(zMax, polygonPoints[p].z);
		}

		// Bounds are inclusive, so a face whose lowest or highest vertex sits exactly at z still
		// has its edges tested.
		if (zMax < z)
			return false;
		if (zMin > z)
			return false;
		return true;
	}

}

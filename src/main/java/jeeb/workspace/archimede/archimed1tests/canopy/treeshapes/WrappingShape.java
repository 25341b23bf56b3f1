/*
 * Represents a crown as a hull mesh of a point cloud, which HullMesh rebuilds after each change.
 * fitInBoundingBox scales the points into a box, one axis at a time. Each cut adds points where
 * faces cross the cut plane, keeps the points on one side and rebuilds the hull from them. getMesh
 * and getBoundingBox only read the current mesh.
 */
package jeeb.workspace.archimede.archimed1tests.canopy.treeshapes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.util.BoundingBox3f;
import jeeb.lib.archimed1.util.HullMesh;

public class WrappingShape extends ShapeModel {
    Mesh mesh;
    Point3f translation = null;

    WrappingShape(List<Point3f> points) {
	mesh = HullMesh.getMesh(points);
    }

    /** @see jeeb.workspace.archimede.archimed1tests.canopy.treeshapes.ShapeModel#getMesh() */
    @Override
    public Mesh getMesh() {
	return mesh;
    }

    /** @see jeeb.workspace.archimede.archimed1tests.canopy.treeshapes.ShapeModel#fitInBoundingBox(jeeb.lib.structure.geometry.util.BoundingBox3f) */
    @Override
    public void fitInBoundingBox(BoundingBox3f bb) {
	BoundingBox3f bbMesh = mesh.getBBox3f();
	Point3f pts[] = mesh.getPoints();

	// Each axis maps as p=(p-meshMin)*scale+bbMin. For example, x from 0 to 10 put into 75 to 205
	// gives scale 13, so 5 becomes 140. A flat axis makes its divisor zero.
	float xScale = (bb.max.x - bb.min.x) / (bbMesh.max.x - bbMesh.min.x);
	float yScale = (bb.max.y - bb.min.y) / (bbMesh.max.y - bbMesh.min.y);
	float zScale = (bb.max.z - bb.min.z) / (bbMesh.max.z - bbMesh.min.z);

	for (Point3f pt : pts) {
	    // Points are changed in the array from getPoints, and the hull is then rebuilt from that
	    // array.
	    pt.sub(new Point3f(bbMesh.min));
	    pt.x *= xScale;
	    pt.y *= yScale;
	    pt.z *= zScale;
	    pt.add(new Point3f(bb.min));
	}

	mesh = HullMesh.getMesh(Arrays.asList(pts));

    }

    /** @see jeeb.workspace.archimede.archimed1tests.canopy.treeshapes.ShapeModel#cutAbove(float) */
    @Override
    public void cutAbove(float cutHeight) {
	ArrayList<Point3f> newPts = addPointsAtHeight(cutHeight);
	ArrayList<Point3f> belowPts = new ArrayList<Point3f>();
	for (Point3f pt : newPts) {
	    // Keeps points at or below the cut. The 0.0001 tolerance keeps the crossing points at
	    // exactly cutHeight, which form the hull's flat top.
	    if (pt.z - cutHeight < 0.0001) {
		belowPts.add(pt);
	    }
	}

	mesh = HullMesh.getMesh(belowPts);
    }

    /** @see jeeb.workspace.archimede.archimed1tests.canopy.treeshapes.ShapeModel#cutBelow(float) */
    @Override
    public void cutBelow(float cutHeight) {
	ArrayList<Point3f> newPts = addPointsAtHeight(cutHeight);
	ArrayList<Point3f> abovePts = new ArrayList<Point3f>();
	for (Point3f pt : newPts) {
	    // Keeps points at or above the cut, with the same tolerance, so the crossing points form a
	    // flat bottom.
	    if (pt.z - cutHeight > -0.0001) {
		abovePts.add(pt);
	    }
	}
	mesh = HullMesh.getMesh(abovePts);
    }

    /**
     * Add points on the edges intersecting the horizontal plane defined by height
     */
    public ArrayList<Point3f> addPointsAtHeight(float height) {
	// Get mesh pathways
	int paths[][] = mesh.getPaths();
	Point3f points[] = mesh.getPoints();
	ArrayList<Point3f> newPts = new ArrayList<Point3f>();

	// Starts from every existing point and appends the crossing points after them.
	for (int p = 0; p < points.length; p++) {
	    newPts.add(points[p]);
	}
	// Loop over faces
	for (int f = 0; f < paths.length; f++) {
	    Point3f ptsFace[] = new Point3f[paths[f].length];
	    for (int p = 0; p < paths[f].length; p++) {
		ptsFace[p] = points[paths[f][p]];
	    }

	    /* Optimization of time: rapid test to see if the face intersects with the plane if ptsFace lowest point is above
	     * height OR highest is below height */
	    if (!testBBox(ptsFace, height))
		continue;
	    // Loop over edges of the face
	    for (int p = 0; p < ptsFace.length; p++) {
		Point3f pt1 = ptsFace[p];
		Point3f pt2 = ptsFace[(p + 1) % ptsFace.length];
		// An edge shared by two faces yields the same crossing point twice, so the result can hold
		// duplicates.
		Point3f newPoint = pointOnEdge(pt1, pt2, height);

		if (newPoint != null) {
		    newPts.add(newPoint);
		}
	    }
	}
	return newPts;
    }

    /**
     * Returns null unless the edge strictly straddles z, which also keeps the divisor non-zero.
     * For example, heights 0 and 10 with z=4 give slope 0.4, a point 40% of the way along the
     * edge.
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
     * True when z lies within the face's height range, ends included, so faces wholly above or
     * below the plane are skipped.
     */
    private static boolean testBBox(Point3f[] polygonPoints, float z) {
	float zMin = polygonPoints[0].z;
	float zMax = polygonPoints[0].z;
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

    /** @see jeeb.workspace.archimede.archimed1tests.canopy.treeshapes.ShapeModel#getBoundingBox() */
    @Override
    public BoundingBox3f getBoundingBox() {
	return mesh.getBBox3f();
    }

}

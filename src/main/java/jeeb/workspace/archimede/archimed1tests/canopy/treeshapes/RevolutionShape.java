/*
 * Models a shape of revolution from a vertical profile of points running top to bottom, each
 * giving x and y radii at an altitude z. The preset methods replace the profile on this object and
 * return it for chaining, the cuts trim the profile at a height, and fitInBoundingBox rescales the
 * profile and records a horizontal offset. getMesh turns each profile point into a ring of
 * nbAzimuths points, or a single axis point when its radius is near zero, stitches neighbouring
 * slices with getConnections and then shifts the result by the offset.
 */
package jeeb.workspace.archimede.archimed1tests.canopy.treeshapes;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point2f;
import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.util.BoundingBox3f;

public class RevolutionShape extends ShapeModel {

    Point3f translation = null;
    
    // profile from top to bottom
    // x and y are the radii along each axis, z the altitude
    ArrayList<Point3f> verticalProfile;

    int nbSlices = 9;
    int nbAzimuths = 12;
    boolean reverseNormals = false;
    Mesh mesh;

    public RevolutionShape(List<Point2f> verticalProfile) {
	this.verticalProfile = new ArrayList<>();
	for(int p=0;p<verticalProfile.size();p++){
	    // A 2D profile gives a single radius, used for both x and y, and its y becomes the
	    // altitude.
	    this.verticalProfile.add(new Point3f(verticalProfile.get(p).x,verticalProfile.get(p).x,verticalProfile.get(p).y));
	}
    }

    public RevolutionShape() {
    }

    public RevolutionShape sphere() {
	return sphere(9, 12);
    }

    public RevolutionShape sphere(int nbSlices, int nbAzimuths) {
	// Zenith angles run from 0 to pi, tracing a sphere of diameter 1 from the axis at z = 1 down
	// to the axis at z = 0; nbSlices = 2 gives (0,0,1), (0.5,0.5,0.5), (0,0,0).
	double zenithStep = Math.PI / nbSlices;
	ArrayList<Point3f> verticalProfile = new ArrayList<>();
	for (int zen = 0; zen <= nbSlices; zen++) {
	    double angle = zenithStep * zen;
	    float xy = (float) (0.5 * Math.sin(angle));
	    float z = (float) (0.5 * (1f + Math.cos(angle)));
	    verticalProfile.add(new Point3f(xy, xy, z));
	}
	this.nbSlices = nbSlices;
	this.nbAzimuths = nbAzimuths;
	this.verticalProfile = verticalProfile;
	return this;
    }

    public RevolutionShape coneUp() {
	return coneUp(12);
    }

    public RevolutionShape coneUp(int nbAzimuths) {
	ArrayList<Point3f> verticalProfile = new ArrayList<>();
	// Apex on the axis at z = 1, a base of radius 1 at z = 0, then back to the axis so the base is
	// closed.
	verticalProfile.add(new Point3f(0f, 0f, 1f));
	verticalProfile.add(new Point3f(1f, 1f, 0f));
	verticalProfile.add(new Point3f(0f, 0f, 0f));
	this.nbAzimuths = nbAzimuths;
	this.verticalProfile = verticalProfile;
	return this;
    }

    public RevolutionShape coneDown() {
	return coneDown(12);
    }

    public RevolutionShape coneDown(int nbAzimuths) {
	ArrayList<Point3f> verticalProfile = new ArrayList<>();
	// The axis point at z = 1 closes a top disc of radius 1, which narrows to an apex on the axis
	// at z = 0.
	verticalProfile.add(new Point3f(0f, 0f, 1f));
	verticalProfile.add(new Point3f(1f, 1f, 1f));
	verticalProfile.add(new Point3f(0f, 0f, 0f));
	this.nbAzimuths = nbAzimuths;
	this.verticalProfile = verticalProfile;
	return this;
    }

    public RevolutionShape cylinder() {
	return cylinder(12);
    }

    public RevolutionShape cylinder(int nbAzimuths) {
	ArrayList<Point3f> verticalProfile = new ArrayList<>();
	// The axis points at both ends close the top and bottom discs of a tube of radius 1.
	verticalProfile.add(new Point3f(0f, 0f, 1f));
	verticalProfile.add(new Point3f(1f, 1f, 1f));
	verticalProfile.add(new Point3f(1f, 1f, 0f));
	verticalProfile.add(new Point3f(0f, 0f, 0f));
	this.nbAzimuths = nbAzimuths;
	this.verticalProfile = verticalProfile;
	return this;
    }

    @Override
    public void cutBelow(float cutHeight) {
	// After the crossing points are inserted, points more than a tiny tolerance below the cut are
	// dropped, so the cut points become the lowest ones.
	ArrayList<Point3f> newVerticalProfile = addPointAtCutHeight(cutHeight);
	ArrayList<Point3f> cutVerticalProfile = new ArrayList<>();
	for (int p = 0; p < newVerticalProfile.size(); p++) {
	    if (newVerticalProfile.get(p).z - cutHeight < -1e-7f) {
		continue;
	    }
	    cutVerticalProfile.add(newVerticalProfile.get(p));
	}
	verticalProfile = cutVerticalProfile;
	System.out.println(verticalProfile);
    }

    @Override
    public void cutAbove(float cutHeight) {
	ArrayList<Point3f> newVerticalProfile = addPointAtCutHeight(cutHeight);
	ArrayList<Point3f> cutVerticalProfile = new ArrayList<>();
	System.out.println("new\t" + newVerticalProfile);
	for (int p = 0; p < newVerticalProfile.size(); p++) {
	    // Points up to 1e-5 above the cut are kept as lying on it.
	    if (newVerticalProfile.get(p).z - cutHeight > 1e-5f) {
		continue;
	    }
	    cutVerticalProfile.add(newVerticalProfile.get(p));
	}
	// A point at the cut height, such as the axis point, is moved to the front so the profile
	// again runs top to bottom. For coneUp cut at 0.5 this gives (0,0,0.5), (0.5,0.5,0.5), (1,1,0),
	// (0,0,0). A cut below every point leaves the profile empty.
	Point3f lastPt = cutVerticalProfile.isEmpty() ? null : cutVerticalProfile.get(cutVerticalProfile.size() - 1);
	if (lastPt != null && Math.abs(lastPt.z - cutHeight) < 0.0001) {
	    // remove last point and put at the start
	    cutVerticalProfile.remove(cutVerticalProfile.get(cutVerticalProfile.size() - 1));
	    cutVerticalProfile.add(0, lastPt);
	}
	verticalProfile = cutVerticalProfile;
	System.out.println("cut+\t" + verticalProfile);
    }

    /**
     * Walks every segment of the profile, including the wrap from the last point back to the
     * first, and inserts the point where it crosses the cut height; coneUp cut at 0.5 gains
     * (0.5,0.5,0.5) after the apex and (0,0,0.5) on the closing axis segment.
     */
    private ArrayList<Point3f> addPointAtCutHeight(float cutHeight) {
	ArrayList<Point3f> newVerticalProfile = new ArrayList<>();
	for (int p = 0; p < verticalProfile.size(); p++) {
	    int p1 = p;
	    int p2 = (p + 1) % verticalProfile.size();
	    newVerticalProfile.add(verticalProfile.get(p1));
	    // The test is strict, so a cut exactly at a vertex or along a flat segment adds nothing
	    // there.
	    if (isBetween(cutHeight, verticalProfile.get(p1).z, verticalProfile.get(p2).z)) {
		Point3f newPoint = getInterpolatedPoint(cutHeight, verticalProfile.get(p1),
			verticalProfile.get(p2));
		newVerticalProfile.add(newPoint);
	    }
	}
	return newVerticalProfile;
    }

    private boolean isBetween(float z, float z1, float z2) {
	if (z > z1 && z < z2) {
	    return true;
	} else if (z > z2 && z < z1) {
	    return true;
	}
	return false;
    }

    /**
     * get the 3d point that intersects the segment [pt1,pt2] at altitude z
     */
    private Point3f getInterpolatedPoint(float z, Point3f pt1, Point3f pt2) {
	// pt = pt1 + (z-z1) / (z2-z1) ( pt2-pt1 )
	float scaling = (z - pt1.z) / (pt2.z - pt1.z);
	// With z = 0.5, pt1.z = 1 and pt2.z = 0, scaling is 0.5 and the result is the midpoint;
	// callers pass only z strictly between the two altitudes, so the divisor is nonzero.
	Point3f newPoint = new Point3f(pt2);
	newPoint.sub(pt1);
	newPoint.scale(scaling);
	newPoint.add(pt1);
	System.out.println(pt1);
	return newPoint;
    }

    @Override
    public void fitInBoundingBox(BoundingBox3f bb) {
	System.out.println(verticalProfile);
	// x & y max ; z min & max
	Point3f max = new Point3f(verticalProfile.get(0));
	float min_z = verticalProfile.get(0).z;
	for (int p = 1; p < verticalProfile.size(); p++) {
	    max.x = Math.max(max.x, verticalProfile.get(p).x);
	    max.y = Math.max(max.y, verticalProfile.get(p).y);
	    max.z = Math.max(max.z, verticalProfile.get(p).z);
	    min_z = Math.min(min_z, verticalProfile.get(p).z);
	}
	// The widest radius is scaled to half the box width and the profile height to the box height;
	// a cylinder of radius 1 in a box 4 wide gets xScale 2.
	double xScale = (bb.max.x - bb.min.x) / (max.x * 2f);
	double yScale = (bb.max.y - bb.min.y) / (max.y * 2f);
	double zScale = (bb.max.z - bb.min.z) / (max.z - min_z);
	// Profile points are changed in place, so the fit carries over to later cuts and meshes.
	for (int p = 0; p < verticalProfile.size(); p++) {
	    Point3f pt = verticalProfile.get(p);
	    pt.z -= min_z;
	    // into bbox range
	    pt.x *= xScale;
	    pt.y *= yScale;
	    pt.z *= zScale;
	    pt.z += bb.min.z;
	}
	// The mesh is built around the axis, so the box centre in x and y is kept for getMesh to add;
	// z stays 0 because the altitudes are already placed in the profile. A box with x from 0 to 4
	// gives offset 2, so a ring of radius 2 spans 0 to 4.
	translation = new Point3f(bb.min);
	translation.add(bb.max);
	translation.scale(0.5f);
	translation.z = 0f;

	System.out.println("fit vert profile: " + verticalProfile);
    }

    @Override
    public Mesh getMesh() {
	computeMesh();
	
	// computeMesh makes fresh points from the unshifted profile on each call, so the offset does
	// not build up across calls.
	if(translation != null){
	    for(Point3f pt : mesh.getPoints()){
		pt.add(translation);
	    }
	}
	
	return mesh;
    }

    private void computeMesh() {
	double azimuthStep = 2 * Math.PI / nbAzimuths;

	ArrayList<Point3f> meshPoints = new ArrayList<Point3f>();
	ArrayList<Integer> slice = new ArrayList<Integer>();
	ArrayList<ArrayList<Integer>> slicesIndices = new ArrayList<ArrayList<Integer>>();
	int ptIndex = 0;
	for (int n = 0; n < verticalProfile.size(); n++) {
	    Point3f point = verticalProfile.get(n);
	    System.out.println("pt: " + point);
	    slice = new ArrayList<Integer>();
	    // special case for top & bottom points
	    int nbAz = nbAzimuths;
	    // A radius under 0.001 means the point lies on the axis, so its slice is one point instead
	    // of a ring.
	    if (point.x < 0.001) {
		nbAz = 1;
	    }
	    for (int az = 0; az < nbAz; az++) {
		double azimuth = azimuthStep * az;

		float x = (float) (point.x * Math.cos(azimuth));
		float y = (float) (point.y * Math.sin(azimuth));
		Point3f pt = new Point3f(x, y, point.z);
		meshPoints.add(pt);
		// Indices are handed out in order, so each ring is a contiguous block; a 12-azimuth
		// cylinder gets axis 0, rings 1 to 12 and 13 to 24, and axis 25.
		slice.add(ptIndex);
		ptIndex++;
	    }// az

	    slicesIndices.add(slice);
	}// n

	// close top if required
	System.out.println("first x: "+verticalProfile.get(0).x);
	System.out.println("last x: "+verticalProfile.get(verticalProfile.size()-1).x);
	// When both ends are rings the profile is open, so the first ring's indices 0 to nbAzimuths -
	// 1 are appended as a last slice and the last ring is joined back to the first.
	if (verticalProfile.get(0).x > 0.001 && verticalProfile.get(verticalProfile.size()-1).x> 0.001) {
	    slice = new ArrayList<Integer>();
	    for (int az = 0; az < nbAzimuths; az++) {
		slice.add(az);
	    }// az
	    slicesIndices.add(slice);
	}

	// connect points for all slices
	int[][] connections = getConnections(slicesIndices, nbAzimuths);

	// Mesh
	Point3f[] pts = new Point3f[meshPoints.size()];
	for (int p = 0; p < pts.length; p++) {
	    pts[p] = meshPoints.get(p);
	}
	Mesh mesh = new Mesh(pts, connections);
	mesh.computeNormals();
	this.mesh = mesh;
    }

    /**
     * connect the triangles between each slices
     * 
     * @param indices point indices of each slice
     * @return the triangle connections
     */
    private static int[][] getConnections(ArrayList<ArrayList<Integer>> indices, int nbAzimuths) {
	ArrayList<Integer> face = new ArrayList<Integer>();
	ArrayList<ArrayList<Integer>> faces = new ArrayList<ArrayList<Integer>>();
	// connections
	for (int s = 0; s < indices.size() - 1; s++) {
	    // s is upper slice
	    ArrayList<Integer> upper = indices.get(s);
	    ArrayList<Integer> lower = indices.get(s + 1);
	    // A lower ring gets the triangle (upper az, lower az, lower az + 1) and an upper ring gets
	    // (upper az + 1, upper az, lower az + 1); a one-point slice has size 1, so the modulo pins
	    // it to its index and the triangles form a fan, while two adjacent one-point slices give
	    // none. The 12-azimuth cylinder yields 12 + 24 + 12 = 48 triangles.
	    for (int az = 0; az < nbAzimuths; az++) {
		// triangles are down oriented
		if (lower.size() > 1) {
		    face = new ArrayList<Integer>();
		    face.add(upper.get(az % upper.size()));
		    face.add(lower.get(az % lower.size()));
		    face.add(lower.get((az + 1) % lower.size()));
		    faces.add(face);
		}
		// triangles are up oriented
		if (upper.size() > 1) {
		    face = new ArrayList<Integer>();
		    face.add(upper.get((az + 1) % upper.size()));
		    face.add(upper.get(az % upper.size()));
		    face.add(lower.get((az + 1) % lower.size()));
		    faces.add(face);
		}
	    }
	}

	// transform arraylist to array[][]
	int[][] connections = new int[faces.size()][];
	for (int f = 0; f < faces.size(); f++) {
	    face = faces.get(f);
	    connections[f] = new int[3];
	    for (int p = 0; p < 3; p++) {
		connections[f][p] = face.get(p);
	    }
	}
	return connections;
    }

    @Override
    public BoundingBox3f getBoundingBox() {
	// Rebuilds and shifts the mesh on each call, so the box reflects the latest cuts and fit.
	mesh = getMesh();
	return mesh.getBBox3f();
    }

}

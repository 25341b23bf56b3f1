/*
 * Builds a crown mesh from a stack of horizontal elliptical slices, each given as x and y extents
 * plus a height z. cutBelow and cutAbove first add an interpolated slice at the cut height and
 * then drop the slices on one side. fitInBoundingBox rescales the slice heights into the box's z
 * range and stores the box. getMesh rebuilds the mesh from the current slices on every call: it
 * puts twelve points around each slice, closes the ends, joins neighbouring slices into triangles
 * and, once a box is stored, stretches x and y to that box. All of these methods read or replace
 * the same slice list, so each call changes what later calls see.
 */
package jeeb.workspace.archimede.archimed1tests.canopy.treeshapes;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.util.BoundingBox3f;

public class SilhouettesShape extends ShapeModel {

    /**
     * Replaced by computeMesh on every getMesh call and null before the first one.
     */
    Mesh mesh;
    /**
     * The silhouettes are given as :
     * xMin, xMax, yMin, yMax, z
     */
    ArrayList<Float[]> profiles = null;

    Point3f translation = null;
    /**
     * Set by fitInBoundingBox. While it is null, getMesh keeps x and y as the slices give them.
     */
    BoundingBox3f bbox = null;

    /**
     * Keeps the caller's list itself, so fitInBoundingBox later writes new heights into the same
     * Float arrays the caller passed.
     */
    public SilhouettesShape(ArrayList<Float[]> pointList) {
	this.profiles = pointList;

    }

    public void setProfiles(List<Float[]> profiles) {
	// The list is copied but the arrays inside it are shared. Each slice's five values are then
	// printed to standard output, tab-separated, one slice per line.
	this.profiles = new ArrayList<Float[]>(profiles);

	for (int s = 0; s < profiles.size(); s++) {
	    for (int p = 0; p < profiles.get(s).length; p++) {
		System.out.print(profiles.get(s)[p] + "\t");
	    }
	    System.out.print("\n");
	}
    }

    /** @see jeeb.workspace.archimede.archimed1tests.canopy.treeshapes.ShapeModel#cutBelow(float) */
    @Override
    public void cutBelow(float cutHeight) {
	// Works on a list that holds an extra slice wherever the cut lies strictly between two
	// neighbouring heights, so the kept part ends exactly at the cut.
	ArrayList<Float[]> newProfiles = addPointAtCutHeight(cutHeight);
	ArrayList<Float[]> cutProfiles = new ArrayList<Float[]>();
	for (int p = 0; p < newProfiles.size(); p++) {
	    // Keeps slices at or above the cut. The 1E-7 tolerance keeps the interpolated slice whose
	    // z equals cutHeight.
	    if (newProfiles.get(p)[4] - cutHeight > -1E-7f) {
		cutProfiles.add(newProfiles.get(p));
	    }
	}
	this.profiles = cutProfiles;
    }

    /** @see jeeb.workspace.archimede.archimed1tests.canopy.treeshapes.ShapeModel#cutAbove(float) */
    @Override
    public void cutAbove(float cutHeight) {
	ArrayList<Float[]> newProfiles = addPointAtCutHeight(cutHeight);
	ArrayList<Float[]> cutProfiles = new ArrayList<Float[]>();
	for (int p = 0; p < newProfiles.size(); p++) {
	    // Keeps slices at or below the cut, with the same tolerance for the slice at exactly
	    // cutHeight.
	    if (newProfiles.get(p)[4] - cutHeight < 1E-7f) {
		cutProfiles.add(newProfiles.get(p));
	    }
	}
	this.profiles = cutProfiles;
    }

    /**
     * Copies each slice and, when the cut falls strictly between it and the next one, inserts an
     * interpolated slice after it. The last slice is appended after the loop, so the list must not
     * be empty. A cut equal to an existing height adds nothing.
     */
    private ArrayList<Float[]> addPointAtCutHeight(float cutHeight) {
	ArrayList<Float[]> newProfiles = new ArrayList<Float[]>();

	for (int p = 0; p < profiles.size() - 1; p++) {
	    newProfiles.add(profiles.get(p));
	    if (isBetween(cutHeight, profiles.get(p)[4], profiles.get(p + 1)[4])) {
		Float newSlice[] = interpolate(cutHeight, profiles.get(p), profiles.get(p + 1));
		newProfiles.add(newSlice);
	    }
	}
	newProfiles.add(profiles.get(profiles.size() - 1));
	return newProfiles;
    }

    /**
     * Strict in both directions, so it works whether heights run top-down or bottom-up. It is
     * false when z equals either end or when both heights are equal.
     */
    private boolean isBetween(float z, float z1, float z2) {
	if (z > z1 && z2 > z) {
	    return true;
	}
	if (z1 > z && z > z2) {
	    return true;
	}
	return false;
    }

    private Float[] interpolate(float z, Float[] s1, Float[] s2) {
	Float slice[] = new Float[5];
	// Fraction of the way from s1 to s2. For example, z=450 between heights 500 and 400 gives
	// (450-500)/(400-500)=0.5, so every extent becomes the midpoint. isBetween guarantees the two
	// heights differ.
	float slope = (z - s1[4]) / (s2[4] - s1[4]);
	for (int p = 0; p < 4; p++) {
	    slice[p] = s1[p] + (s2[p] - s1[p]) * slope;
	}
	slice[4] = z;
	return slice;
    }

    /** @see jeeb.workspace.archimede.archimed1tests.canopy.treeshapes.ShapeModel#fitInBoundingBox(jeeb.lib.structure.geometry.util.BoundingBox3f) */
    @Override
    public void fitInBoundingBox(BoundingBox3f bb) {
	float zMinBB = bb.getMin().z;
	float zMaxBB = bb.getMax().z;
	float zMin;
	float zMax = zMin = profiles.get(0)[4];

	for (int p = 1; p < profiles.size(); p++) {
	    zMin = Math.min(zMin, profiles.get(p)[4]);
	    zMax = Math.max(zMax, profiles.get(p)[4]);
	}

	// Maps the slice height range linearly onto the box: z becomes (z-zMin)*zScale+zMinBB. For
	// example, heights 0 to 600 in a box from 30 to 230 give zScale 1/3, so 300 maps to 130. If
	// all slices share one height, the divisor is zero and the heights become NaN.
	float zScale = (zMaxBB - zMinBB) / (zMax - zMin);
	for (int p = 0; p < profiles.size(); p++) {
	    Float slice[] = profiles.get(p);
	    // Writes into the slice arrays in place. The x and y extents are left for extendMesh.
	    slice[4] = slice[4] - zMin;
	    slice[4] = slice[4] * zScale;
	    slice[4] = slice[4] + zMinBB;
	    profiles.set(p, slice);
	}
	// Stored so that the next getMesh also stretches x and y to this box.
	bbox = bb;
    }

    /**
     * Maps the mesh's own x and y range onto bbox with the same shift, scale, shift pattern that
     * fitInBoundingBox uses for z; heights are left as placed there. For example, a mesh 450 wide
     * put into a box 130 wide is scaled by about 0.289.
     */
    private void extendMesh() {
	BoundingBox3f meshBB = mesh.getBBox3f();
	Point3f scaling = new Point3f(bbox.max);
	scaling.sub(bbox.min);
	scaling.x /= meshBB.max.x - meshBB.min.x;
	scaling.y /= meshBB.max.y - meshBB.min.y;
	for (Point3f pt : mesh.getPoints()) {

	    pt.x -= meshBB.min.x;
	    pt.y -= meshBB.min.y;

	    pt.x *= scaling.x;
	    pt.y *= scaling.y;

	    pt.x += bbox.min.x;
	    pt.y += bbox.min.y;
	}
    }

    @Override
    public Mesh getMesh() {
	// Rebuilt on each call, so a mesh returned earlier does not reflect later cuts or fits.
	computeMesh();
	if (this.bbox != null)
	    extendMesh();
	return mesh;
    }

    /**
     * Each slice becomes twelve points on an ellipse around its centre, with half-widths taken
     * from its extents. A slice whose half-widths are both under 0.001 becomes a single point.
     * slicesIndices records, for each slice, the indices of its points in meshPoints, and
     * getConnections turns these into triangles.
     */
    private void computeMesh() {
	int nbAzimuths = 12;
	double azimuthStep = 2d * Math.PI / nbAzimuths;

	ArrayList<Point3f> meshPoints = new ArrayList<Point3f>();
	ArrayList<Integer> slice = new ArrayList<Integer>();
	ArrayList<ArrayList<Integer>> slicesIndices = new ArrayList<ArrayList<Integer>>();

	int ptIndex = 0;

	for (int n = 0; n < profiles.size(); n++) {
	    Float pts[] = profiles.get(n);

	    // Half-width; for example, xMin -100 and xMax 100 give 100.
	    float xScale = (pts[1] - pts[0]) / 2F;
	    float yScale = (pts[3] - pts[2]) / 2F;

	    Point3f center = new Point3f();
	    center.x = (pts[0] + pts[1]) / 2F;
	    center.y = (pts[2] + pts[3]) / 2F;
	    center.z = pts[4];

	    // A first slice that is a full ellipse gets its centre added before it as a one-point
	    // slice, so the end is closed by a fan. A first slice that is already a point needs no
	    // cap.
	    if (n == 0 && (xScale > 0.001 || yScale > 0.001)) {
		meshPoints.add(new Point3f(center));

		slice = new ArrayList<Integer>();
		slice.add(ptIndex);
		slicesIndices.add(slice);
		ptIndex++;
	    }

	    slice = new ArrayList<Integer>();

	    if (xScale < 0.001 && yScale < 0.001) {
		meshPoints.add(new Point3f(center));
		slice.add(ptIndex);
		ptIndex++;
	    } else {
		for (int az = 0; az < nbAzimuths; az++) {
		    double azimuth = azimuthStep * az;

		    float x = (float) (xScale * Math.cos(azimuth));
		    float y = (float) (yScale * Math.sin(azimuth));

		    Point3f pt = new Point3f(x, y, 0F);
		    pt.add(center);

		    meshPoints.add(pt);
		    slice.add(ptIndex);
		    ptIndex++;
		}
	    }

	    slicesIndices.add(slice);

	    // The same cap closes the last slice when it is a full ellipse.
	    if (n == profiles.size() - 1 && (xScale > 0.001 || yScale > 0.001)) {
		meshPoints.add(new Point3f(center));

		slice = new ArrayList<Integer>();
		slice.add(ptIndex);
		slicesIndices.add(slice);
		ptIndex++;
	    }
	}

	int connections[][] = getConnections(slicesIndices, nbAzimuths);

	Point3f pts[] = new Point3f[meshPoints.size()];
	for (int p = 0; p < pts.length; p++) {
	    pts[p] = meshPoints.get(p);
	}
	mesh = new Mesh(pts, connections);
	mesh.computeNormals();
    }

    /** @see jeeb.workspace.archimede.archimed1tests.canopy.treeshapes.ShapeModel#getBoundingBox() */
    @Override
    public BoundingBox3f getBoundingBox() {
	// Needs a full mesh build, including the x-y stretch when a box is stored.
	mesh = getMesh();
	return mesh.getBBox3f();
    }

    /**
     * For each pair of consecutive slices and each azimuth, adds up to two triangles. The modulo
     * makes a one-point slice reuse its single index, so a point next to a ring gives a fan of
     * twelve triangles and two rings give a band of twenty-four. Two single-point slices in a row
     * give none.
     */
    private static int[][] getConnections(ArrayList<ArrayList<Integer>> indices, int nbAzimuths) {

	ArrayList<Integer> face = new ArrayList<Integer>();
	ArrayList<ArrayList<Integer>> faces = new ArrayList<ArrayList<Integer>>();

	for (int s = 0; s < indices.size() - 1; s++) {
	    ArrayList<Integer> upper = indices.get(s);
	    ArrayList<Integer> lower = indices.get(s + 1);

	    for (int az = 0; az < nbAzimuths; az++) {

		// Triangle with one vertex on the upper slice and an edge on the lower one; skipped when
		// the lower slice is a single point.
		if (lower.size() > 1) {
		    face = new ArrayList<Integer>();
		    face.add(upper.get(az % upper.size()));
		    face.add(lower.get(az % lower.size()));
		    face.add(lower.get((az + 1) % lower.size()));
		    faces.add(face);
		}

		// Triangle with an edge on the upper slice and one vertex on the lower one; skipped when
		// the upper slice is a single point.
		if (upper.size() > 1) {
		    face = new ArrayList<Integer>();
		    face.add(upper.get((az + 1) % upper.size()));
		    face.add(upper.get(az % upper.size()));
		    face.add(lower.get((az + 1) % lower.size()));
		    faces.add(face);
		}
	    }
	}
	int connections[][] = new int[faces.size()][];
	for (int f = 0; f < faces.size(); f++) {
	    face = faces.get(f);
	    connections[f] = new int[3];
	    for (int p = 0; p < 3; p++) {
		connections[f][p] = face.get(p);
	    }

	}
	return connections;
    }
}

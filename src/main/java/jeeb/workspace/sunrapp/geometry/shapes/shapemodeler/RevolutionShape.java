/*
 * Builds a triangle mesh by sweeping a vertical profile around the z axis. Each profile point
 * holds an x radius, a y radius and a height z. The presets or a constructor fill the profile,
 * cutAbove and cutBelow trim it at a height, and fitInBoundingBox rescales its points in place.
 * extendMesh and translateMesh only record a pending scale and offset. getMesh rebuilds the mesh
 * from the profile on every call, then applies the scale and then the offset.
 */
package jeeb.workspace.sunrapp.geometry.shapes.shapemodeler;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point2f;
import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.util.BoundingBox3f;

public class RevolutionShape extends ShapeModel {

	/**
	 * Last mesh built by getMesh; it is replaced on each call.
	 */
	Mesh mesh;
	/**
	 * Offset added to every mesh point after scaling; null means none. fitInBoundingBox replaces
	 * it.
	 */
	Point3f translation = null;
	/**
	 * Accumulated x, y and z factors from extendMesh; null means unscaled.
	 */
	Point3f scale = null;

	// vertical profile
	ArrayList<Point3f> verticalProfile;

	// shape parameters:
	int nbSlices = 9;
	/**
	 * Points per ring, and the number of azimuth steps per strip in getConnections.
	 */
	int nbAzimuths = 12;

	// rendering parameters:
	boolean reverseNormals = false;

	public RevolutionShape() {
	}

	public RevolutionShape(List<Point2f> verticalProfile) {
		this.verticalProfile = new ArrayList<Point3f>();
		for (int p = 0; p < verticalProfile.size(); p++) {
			// The 2D x becomes both radii and the 2D y becomes the height, giving a circular
			// cross-section.
			this.verticalProfile.add(new Point3f(verticalProfile.get(p).x,
					verticalProfile.get(p).x, verticalProfile.get(p).y));
		}
	}

	public RevolutionShape sphere() {
		return sphere(9, 12);
	}

	public RevolutionShape sphere(int nbSlices, int nbAzimuths) {
		// Example: 9 slices give a 20 degree step and 10 profile points, from the top pole at z =
		// 1 to the bottom pole at z = 0, with radius 0.5 at the equator.
		double zenithStep = Math.PI / nbSlices;
		ArrayList<Point3f> verticalProfile = new ArrayList<Point3f>();
		for (int zen = 0; zen <= nbSlices; zen++) {
			double angle = zenithStep * zen;
			float xy = (float) (0.5 * Math.sin(angle));
			float z = (float) (0.5 * (1 + Math.cos(angle)));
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
		ArrayList<Point3f> verticalProfile = new ArrayList<Point3f>();
		// Apex on the axis at the top, a rim of radius 0.5 at z = 0, then the base centre so the
		// bottom disc is closed.
		verticalProfile.add(new Point3f(0, 0, 1));
		verticalProfile.add(new Point3f(0.5f, 0.5f, 0));
		verticalProfile.add(new Point3f(0, 0, 0));
		this.nbAzimuths = nbAzimuths;
		this.verticalProfile = verticalProfile;
		return this;
	}

	public RevolutionShape coneDown() {
		return coneDown(12);
	}

	public RevolutionShape coneDown(int nbAzimuths) {
		ArrayList<Point3f> verticalProfile = new ArrayList<Point3f>();
		// Top centre and rim at z = 1 close the top disc, and the apex is the axis point at z = 0.
		verticalProfile.add(new Point3f(0, 0, 1));
		verticalProfile.add(new Point3f(0.5f, 0.5f, 1));
		verticalProfile.add(new Point3f(0, 0, 0));
		this.nbAzimuths = nbAzimuths;
		this.verticalProfile = verticalProfile;
		return this;
	}

	public RevolutionShape cylinder() {
		return cylinder(12);
	}

	public RevolutionShape cylinder(int nbAzimuths) {
		ArrayList<Point3f> verticalProfile = new ArrayList<Point3f>();
		// Top centre, top rim, bottom rim, bottom centre, so both caps close through axis points.
		verticalProfile.add(new Point3f(0, 0, 1));
		verticalProfile.add(new Point3f(0.5f, 0.5f, 1));
		verticalProfile.add(new Point3f(0.5f, 0.5f, 0));
		verticalProfile.add(new Point3f(0, 0, 0));
		this.nbAzimuths = nbAzimuths;
		this.verticalProfile = verticalProfile;
		return this;
	}

	public ArrayList<Point3f> getProfile() {
		// Returns the live list, so edits made through it, or by fitInBoundingBox, are shared.
		return verticalProfile;
	}

	@Override
	public void cutBelow(float cutHeight) {
		// by default, bottom point is at z = 0
		// TODO: check implementation

		// add point at cut height, between each consecutive pair with x,z <
		// cutHeight,cutheight and x,z > cutheight on the given axis
		ArrayList<Point3f> newVerticalProfile = addPointAtCutHeight(cutHeight);

		// Example, a cylinder cut at 0.5: the split profile is top centre, top rim, rim at 0.5,
		// bottom rim, bottom centre, then an axis point at 0.5. The kept points end with the axis
		// point at 0.5, which closes the new bottom cap.
		ArrayList<Point3f> cutVerticalProfile = new ArrayList<Point3f>();
		for (int p = 0; p < newVerticalProfile.size(); p++) {
			// Keeps points at or above the cut. The inserted cut point lies exactly at the cut
			// height.
			if (newVerticalProfile.get(p).z - cutHeight > -0.0000001f) {
				cutVerticalProfile.add(newVerticalProfile.get(p));
			}
		}
		this.verticalProfile = cutVerticalProfile;
		System.out.println(verticalProfile);
	}

	@Override
	public void cutAbove(float cutHeight) {
		// by default, top point is at z = 1
		// TODO: check implementation

		// add point at cut height, between each consecutive pair with x,z <
		// cutHeight,cutheight and x,z > cutheight on the given axis
		ArrayList<Point3f> newVerticalProfile = addPointAtCutHeight(cutHeight);

		ArrayList<Point3f> cutVerticalProfile = new ArrayList<Point3f>();
		System.out.println("new\t" + newVerticalProfile);
		for (int p = 0; p < newVerticalProfile.size(); p++) {
			// Keeps points at or below the cut, with a small tolerance for interpolated points.
			if (newVerticalProfile.get(p).z - cutHeight < 0.00001f) {
				cutVerticalProfile.add(newVerticalProfile.get(p));
			}
		}
		// check if new point is at top
		Point3f lastPt = cutVerticalProfile.isEmpty() ? null : cutVerticalProfile.get(cutVerticalProfile.size() - 1);
		if (lastPt != null && Math.abs(lastPt.z - cutHeight) < 0.0001) {
			cutVerticalProfile.remove(cutVerticalProfile
					.get(cutVerticalProfile.size() - 1));
			cutVerticalProfile.add(0, lastPt);
		}

		this.verticalProfile = cutVerticalProfile;
		System.out.println("cut+\t" + verticalProfile);
	}

	private ArrayList<Point3f> addPointAtCutHeight(float cutHeight) {
		ArrayList<Point3f> newVerticalProfile = new ArrayList<Point3f>();
		// Walks every edge, including the closing one from the last point back to the first, so a
		// profile that starts and ends on the axis also gets an axis point at the cut. Each
		// original point is kept in order, and a new point follows it when its edge crosses the
		// cut.
		for (int p = 0; p < verticalProfile.size(); p++) {
			int p1 = p;
			int p2 = (p + 1) % verticalProfile.size();
			newVerticalProfile.add(verticalProfile.get(p1));
			// edge with extra point
			if (isBetween(cutHeight, verticalProfile.get(p1).z,
					verticalProfile.get(p2).z)) {
				Point3f newPoint = getInterpolatedPoint(cutHeight,
						verticalProfile.get(p1), verticalProfile.get(p2));
				newVerticalProfile.add(newPoint);
			}
		}
		return newVerticalProfile;
	}

	private boolean isBetween(float z, float z1, float z2) {
		// Strict comparisons mean that an edge ending exactly at the cut height, or a flat edge,
		// gets no new point. This also keeps getInterpolatedPoint from dividing by zero.
		if (z > z1 && z < z2)
			return true;
		else if (z > z2 && z < z1)
			return true;
		else
			return false;
	}

	private Point3f getInterpolatedPoint(float cutHeight, Point3f pt1,
			Point3f pt2) {
		// Fraction of the way from pt1 to pt2 where z reaches the cut. For example, z going from 1
		// to 0 with a cut at 0.5 gives 0.5.
		float scaling = (cutHeight - pt1.z) / (pt2.z - pt1.z);
		Point3f newPoint = new Point3f(pt2);
		newPoint.sub(pt1);
		newPoint.scale(scaling);
		newPoint.add(pt1);
		// Sets z exactly, so the tolerance checks in the cut methods see the point at the cut
		// height despite rounding.
		newPoint.z = cutHeight;
		System.out.println(pt1);
		return newPoint;
	}

	@Override
	public void fitInBoundingBox(BoundingBox3f bb) {
		// compute bounding box of shape
		System.out.println(verticalProfile);
		// Starts the maxima and the minimum height from the first point; an empty profile fails
		// here.
		Point3f max = new Point3f(verticalProfile.get(0));
		float min_z = verticalProfile.get(0).z;

		for (int p = 1; p < verticalProfile.size(); p++) {
			max.x = Math.max(max.x, verticalProfile.get(p).x);
			max.y = Math.max(max.y, verticalProfile.get(p).y);
			max.z = Math.max(max.z, verticalProfile.get(p).z);
			min_z = Math.min(min_z, verticalProfile.get(p).z);
		}

		// The largest x radius times two spans the box width. For example, a preset radius of 0.5
		// in a box 4 wide gives xScale 4.
		double xScale = (bb.max.x - bb.min.x) / (max.x * 2);
		double yScale = (bb.max.y - bb.min.y) / (max.y * 2);
		double zScale = (bb.max.z - bb.min.z) / (max.z - min_z);

		for (int p = 0; p < verticalProfile.size(); p++) {
			Point3f pt = verticalProfile.get(p);
			// Shifts the lowest point to zero, scales, then adds bb.min.z, so the heights fill the
			// box from bottom to top.
			pt.z -= min_z;
			pt.x = (float) (pt.x * xScale);
			pt.y = (float) (pt.y * yScale);
			pt.z = (float) (pt.z * zScale);

			pt.z += bb.min.z;
		}

		// Centre of the box in x and y. z is 0 because the heights already carry the box offset.
		// This replaces any earlier translation.
		translation = new Point3f(bb.min);
		translation.add(bb.max);
		translation.scale(0.5f);
		translation.z = 0;

		System.out.println("fit vert profile: " + verticalProfile);
	}

	/**
	 * getMesh rebuilds the mesh, so the scaling is kept in scale, which getMesh applies before the
	 * translation, and the translation made so far is scaled with the mesh.
	 */
	@Override
	public void extendMesh(float height, float width, float depth) {
		if (scale == null)
			scale = new Point3f(1, 1, 1);
		// Width scales x, depth scales y and height scales z, multiplying onto factors from
		// earlier calls.
		scale.set(scale.x * width, scale.y * depth, scale.z * height);
		if (translation != null)
			translation.set(translation.x * width, translation.y * depth, translation.z * height);
	}

	/**
	 * getMesh rebuilds the mesh, so the move is kept in translation, which getMesh adds.
	 */
	@Override
	public void translateMesh(Point3f position) {
		if (translation == null)
			translation = new Point3f();
		// Moves add up across calls.
		translation.add(position);
	}

	@Override
	public Mesh getMesh() {
		// The mesh is rebuilt from the profile each call, so the scaling and the translation are
		// applied once to fresh points.
		computeMesh();

		// Arguments follow the base order of height, width, depth, so scale.z goes to z.
		if (scale != null)
			extendMesh(mesh, scale.z, scale.x, scale.y);
		if (translation != null) {
			// Added after scaling, so the offset is not scaled again; extendMesh already scaled it
			// when it was recorded.
			for (Point3f pt : mesh.getPoints()) {
				pt.add(translation);
			}
		}
		return mesh;
	}

	// update mesh
	private void computeMesh() {
		double azimuthStep = (2 * Math.PI) / nbAzimuths;
		ArrayList<Point3f> meshPoints = new ArrayList<Point3f>();
		ArrayList<Integer> slice = new ArrayList<Integer>();
		ArrayList<ArrayList<Integer>> slicesIndices = new ArrayList<ArrayList<Integer>>();
		int ptIndex = 0;
		for (int n = 0; n < verticalProfile.size(); n++) {
			Point3f point = verticalProfile.get(n);
			System.out.println("pt: " + point);
			slice = new ArrayList<Integer>();
			int nbAz = nbAzimuths;
			// A point on the axis becomes a single point instead of a ring of identical points;
			// only x is checked.
			if (point.x < 0.001)
				nbAz = 1;
			for (int az = 0; az < nbAz; az++) {
				double azimuth = azimuthStep * az;
				float x = (float) (point.x * Math.cos(azimuth));
				// The x radius goes with cosine and the y radius with sine, so unequal radii give
				// an elliptical ring.
				float y = (float) (point.y * Math.sin(azimuth));
				Point3f pt = new Point3f(x, y, point.z);
				meshPoints.add(pt);
				slice.add(ptIndex);
				ptIndex++;
			}
			slicesIndices.add(slice);
		}
		System.out.println("first x: " + verticalProfile.get(0).x);
		System.out.println("last x: "
				+ verticalProfile.get(verticalProfile.size() - 1).x);
		// When both ends are off the axis, the first ring's indices are appended as a last slice,
		// so the surface wraps back to its start.
		if (verticalProfile.get(0).x > 0.001
				&& (verticalProfile.get(verticalProfile.size() - 1).x) > 0.001) {
			// open profile: close it back onto the first ring
			slice = new ArrayList<Integer>();
			for (int az = 0; az < nbAzimuths; az++) {
				slice.add(az);
			}
			slicesIndices.add(slice);
		}

		// Example: a cylinder with 12 azimuths gives slices of 1, 12, 12 and 1 points (26 points)
		// and 12 + 24 + 12 = 48 triangles.
		int[][] connections = getConnections(slicesIndices, nbAzimuths);

		Point3f[] pts = new Point3f[meshPoints.size()];
		for (int p = 0; p < pts.length; p++) {
			pts[p] = meshPoints.get(p);
		}

		Mesh mesh = new Mesh(pts, connections);
		mesh.computeNormals();
		this.mesh = mesh;
	}

	private static int[][] getConnections(ArrayList<ArrayList<Integer>> indices,
			int nbAzimuths) {
		ArrayList<Integer> face = new ArrayList<Integer>();
		ArrayList<ArrayList<Integer>> faces = new ArrayList<ArrayList<Integer>>();
		// Joins each slice to the next with a strip of triangles. Modulo the slice size wraps the
		// last azimuth to the first and reuses a single-point slice at every azimuth.
		for (int s = 0; s < indices.size() - 1; s++) {
			ArrayList<Integer> upper = indices.get(s);
			ArrayList<Integer> lower = indices.get(s + 1);
			for (int az = 0; az < nbAzimuths; az++) {
				// A pole slice skips the triangle that would need two of its points, so a pole
				// next to a ring gives a fan of nbAzimuths triangles.
				if (lower.size() > 1) {
					face = new ArrayList<Integer>();
					face.add(upper.get(az % upper.size()));
					face.add(lower.get(az % lower.size()));
					face.add(lower.get((az + 1) % lower.size()));
					faces.add(face);
				}
				if (upper.size() > 1) {
					face = new ArrayList<Integer>();
					face.add(upper.get((az + 1) % upper.size()));
					face.add(upper.get(az % upper.size()));
					face.add(lower.get((az + 1) % lower.size()));
					faces.add(face);
				}
			}
		}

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

}

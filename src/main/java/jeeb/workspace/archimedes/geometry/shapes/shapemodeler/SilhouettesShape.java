/*
 * Turns a stack of horizontal elliptical slices into a triangle mesh. Each profile holds the x and
 * y extent and the height of one slice. computeMesh samples every slice at nbAzimuths angles and
 * drops near-duplicate points, and getConnections stitches each slice to the next one in list
 * order. The cuts and fitInBoundingBox edit the profiles, while extendMesh and translateMesh only
 * record a scale and a translation. Every getMesh call therefore rebuilds the mesh and then
 * applies the stored box, scale and translation in that order.
 */
package jeeb.workspace.archimedes.geometry.shapes.shapemodeler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.util.BoundingBox3f;
import jeeb.workspace.archimedes.geometry.utils.MeshCleaner;

public class SilhouettesShape extends ShapeModel {

	/**
	 * Rebuilt by each computeMesh call and returned by getMesh.
	 */
	Mesh mesh;
	/**
	 * Each entry is {xMin, xMax, yMin, yMax, z}. computeMesh takes the ellipse center from the
	 * midpoints and the half-widths from half the differences, and getConnections links the
	 * entries in list order.
	 */
	ArrayList<Float[]> profiles = null;
	Point3f translation = null;
	/**
	 * Holds composed factors per axis and stays null until the first extendMesh call; x is width,
	 * y is depth and z is height.
	 */
	Point3f scale = null;
	/**
	 * Set by fitInBoundingBox; when it is non-null, getMesh stretches the rebuilt mesh onto it.
	 */
	BoundingBox3f bbox = null;
	
	/**
	 * Number of points sampled on each slice ring; 12 gives 30-degree steps.
	 */
	int nbAzimuths = 12;

	/**
	 * The given list is stored as it is, not copied.
	 */
	public SilhouettesShape(ArrayList<Float[]> pointList) {
		this.profiles = pointList;

	}

	/**
	 * The list is copied, but the arrays in it are shared, so fitInBoundingBox later changes the
	 * caller's arrays.
	 */
	public void setProfiles(List<Float[]> profiles) {
		this.profiles = new ArrayList<Float[]>(profiles);
		for (int s = 0; s < profiles.size(); s++) {
			for (int p = 0; p < profiles.get(s).length; p++)
				System.out.print(profiles.get(s)[p] + "\t");
			System.out.print("\n");
		}

	}

	public void setNbAzimuths(int nbAzim) {
		this.nbAzimuths = nbAzim;
	}

	@Override
	public void cutBelow(float cutHeight) {

		// The inserted slice makes the kept part end exactly at cutHeight rather than at the
		// nearest existing slice.
		ArrayList<Float[]> newProfiles = addPointAtCutHeight(cutHeight);

		/* cut the model */

		ArrayList<Float[]> cutProfiles = new ArrayList<Float[]>();
		// Keeps slices at or above cutHeight; the 1e-7 margin also keeps a slice lying exactly at
		// cutHeight.
		for (int p = 0; p < newProfiles.size(); p++)
			if (newProfiles.get(p)[4] - cutHeight > -0.0000001f)
				cutProfiles.add(newProfiles.get(p));

		this.profiles = cutProfiles;
	}

	@Override
	public void cutAbove(float cutHeight) {

		ArrayList<Float[]> newProfiles = addPointAtCutHeight(cutHeight);

		/* cut the model */

		ArrayList<Float[]> cutProfiles = new ArrayList<Float[]>();
		// Mirror of cutBelow: slices at or below cutHeight stay.
		for (int p = 0; p < newProfiles.size(); p++)
			if (newProfiles.get(p)[4] - cutHeight < 0.0000001f)
				cutProfiles.add(newProfiles.get(p));

		this.profiles = cutProfiles;
	}

	/**
	 * Copies the profiles and inserts an interpolated slice between each pair of neighbours whose
	 * heights strictly enclose cutHeight. A slice already at cutHeight gets no extra copy. It
	 * needs at least one profile, because the last one is always read.
	 */
	private ArrayList<Float[]> addPointAtCutHeight(float cutHeight) {
		ArrayList<Float[]> newProfiles = new ArrayList<Float[]>();
		for (int p = 0; p < this.profiles.size() - 1; p++) {
			newProfiles.add(this.profiles.get(p));
			if (this.isBetween(cutHeight, this.profiles.get(p)[4],
					this.profiles.get(p + 1)[4])) {
				Float[] newSlice = this.interpolate(cutHeight,
						this.profiles.get(p), this.profiles.get(p + 1));
				newProfiles.add(newSlice);
			}
		}
		newProfiles.add(this.profiles.get(this.profiles.size() - 1));
		return newProfiles;
	}

	/**
	 * Both comparisons are strict, so z equal to either end, or z1 equal to z2, returns false;
	 * this also keeps interpolate from dividing by zero.
	 */
	private boolean isBetween(float z, float z1, float z2) {

		if (z > z1 && z2 > z)
			return true;
		if (z1 > z && z > z2)
			return true;

		return false;

	}

	/**
	 * Blends the four extents linearly by the height fraction. Example: s1 at z 0, s2 at z 2 and z
	 * 0.5 give slope 0.25, so an xMin going from 1 to 3 becomes 1.5.
	 */
	private Float[] interpolate(float z, Float[] s1, Float[] s2) {
		Float[] slice = new Float[5];

		float slope = (z - s1[4]) / (s2[4] - s1[4]);

		for (int p = 0; p < 4; p++) {
			slice[p] = s1[p] + (s2[p] - s1[p]) * slope;
		}
		slice[4] = z;

		return slice;
	}

	@Override
	public void fitInBoundingBox(BoundingBox3f bb) {
		float zMinBB = bb.getMin().z;
		float zMaxBB = bb.getMax().z;

		float zMin, zMax;
		zMax = zMin = profiles.get(0)[4];
		for (int p = 1; p < profiles.size(); p++) {
			zMin = Math.min(zMin, profiles.get(p)[4]);
			zMax = Math.max(zMax, profiles.get(p)[4]);
		}

		// Example: profiles from z 1 to 3 and a box from 0 to 10 give zScale 5, so z 2 becomes 5.
		// If all profiles share one height, the divisor is zero.
		float zScale = (zMaxBB - zMinBB) / (zMax - zMin);

		for (int p = 0; p < profiles.size(); p++) {
			Float[] slice = profiles.get(p);
			// Edits the arrays in place; set puts the same array back.
			slice[4] -= zMin;
			slice[4] *= zScale;
			slice[4] += zMinBB;
			profiles.set(p, slice);
		}
		this.bbox = bb;

	}

	/**
	 * Needs bbox and mesh to be set. Each point p becomes bbox.min + (p - meshMin) * boxSize /
	 * meshSize on each axis, so the mesh's box matches bbox. An axis on which the mesh is flat
	 * gives a zero divisor.
	 */
	private void extendMesh() {
		BoundingBox3f meshBB = mesh.getBBox3f();
		// Maps the mesh's x, y and z extent onto the stored box.
		javax.vecmath.Point3f scaling = new Point3f(bbox.max);
		scaling.sub(bbox.min);
		scaling.x /= (meshBB.max.x - meshBB.min.x);
		scaling.y /= (meshBB.max.y - meshBB.min.y);
		scaling.z /= (meshBB.max.z - meshBB.min.z);

		for (Point3f pt : mesh.getPoints()) {
			pt.x -= meshBB.min.x;
			pt.y -= meshBB.min.y;
			pt.z -= meshBB.min.z;

			pt.x *= scaling.x;
			pt.y *= scaling.y;
			pt.z *= scaling.z;

			pt.x += bbox.min.x;
			pt.y += bbox.min.y;
			pt.z += bbox.min.z;

		}

	}

	/**
	 * getMesh rebuilds the mesh, so the scaling is kept in scale, which getMesh applies before the
	 * translation, and the translation made so far is scaled with the mesh.
	 */
	@Override
	public void extendMesh(float height, float width, float depth) {
		if (scale == null)
			scale = new Point3f(1, 1, 1);
		// Factors multiply, so a call with width 2 followed by one with width 3 gives scale.x 6.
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
		translation.add(position);
	}

	@Override
	public Mesh getMesh() {

		boolean closeProfiles = false;
		
		// The mesh is rebuilt from the profiles each time, so the stored box, scale and
		// translation act on fresh points and never pile up.
		computeMesh();

		if (bbox != null)
			extendMesh();
		if (scale != null)
			extendMesh(mesh, scale.z, scale.x, scale.y);
		if (translation != null)
			translateMesh(mesh, translation);

		return mesh;
	}

	private void computeMesh() {
		
		// Distances are measured after the x100 scaling below.
		double distMin = 0.001;
		
		int ptIndex = 0;

		double azimuthStep = 2d * Math.PI / this.nbAzimuths;
		ArrayList<Point3f> meshPoints = new ArrayList<Point3f>();
		ArrayList<Integer> slice = new ArrayList<Integer>();
		ArrayList<ArrayList<Integer>> slicesIndices = new ArrayList<ArrayList<Integer>>();
		
		for (int n = 0; n < this.profiles.size(); n++) {
			Float[] pts = this.profiles.get(n);
			// Half-widths of the ellipse; a profile with xMin equal to xMax gives a flat slice.
			float xScale = (pts[1] - pts[0]) / 2.f;
			float yScale = (pts[3] - pts[2]) / 2.f;

			Point3f center = new Point3f();
			center.x = (pts[0] + pts[1]) / 2.f;
			center.y = (pts[2] + pts[3]) / 2.f;
			center.z = pts[4];
			
			slice = new ArrayList<Integer>();
			Point3f[] ptsSlice = new Point3f[nbAzimuths];
			for (int az = 0; az < this.nbAzimuths; az++) {
				double azimuth = azimuthStep * az;

				float x = (float) (xScale * Math.cos(azimuth));
				float y = (float) (yScale * Math.sin(azimuth));
				ptsSlice[az] = new Point3f(x, y, 0.f);
				ptsSlice[az].add(center);
				// Scales x, y and the height by 100. Example: profile {0, 2, 0, 4, 1} has center
				// (1, 2, 1) and half-widths 1 and 2, so azimuth 0 gives (2, 2, 1) and then (200,
				// 200, 100).
				ptsSlice[az].scale(100f);
			}
			
			ArrayList<Point3f> slicePts = new ArrayList<Point3f>();
			// The first point of each ring is always kept, so each slice adds at least one index.
			slicePts.add(ptsSlice[0]);			
			meshPoints.add(ptsSlice[0]);
			// Indices run on across slices and match positions in meshPoints.
			slice.add(ptIndex);
			ptIndex++;
			// A point within distMin of a point already kept is dropped. A zero-size slice thus
			// keeps a single index.
			boolean duplicated = false;
			for (int az = 1; az < this.nbAzimuths; az++) {
				duplicated = false;
				for (Point3f pt : slicePts) {
					if (ptsSlice[az].distance(pt)<distMin)
						duplicated = true;
				}
				if (!duplicated) {
					slicePts.add(ptsSlice[az]);
					meshPoints.add(ptsSlice[az]);
					slice.add(ptIndex);
					ptIndex++;
				}
			}
			
			slicesIndices.add(slice);
		}

		// Passes nbAzimuths rather than the ring sizes, so rings shortened by deduplication are
		// walked with wraparound.
		int[][] connections = getConnections(slicesIndices, nbAzimuths);
		Point3f[] pts_arr = new Point3f[meshPoints.size()];
		for (int p = 0; p < pts_arr.length; p++) {
			pts_arr[p] = meshPoints.get(p);
		}
		mesh = new Mesh(pts_arr, connections);

		mesh.computeNormals();
		
		System.out.println("nb points: "+mesh.getPoints().length);
		MeshCleaner cl = new MeshCleaner(mesh);
		mesh = cl.getMesh();
		
		System.out.println("nb points: "+mesh.getPoints().length);

	}
	
	private void computeMesh(boolean closeProfiles) {
		double azimuthStep = 2d * Math.PI / this.nbAzimuths;
		ArrayList<Point3f> meshPoints = new ArrayList<Point3f>();
		ArrayList<Integer> slice = new ArrayList<Integer>();
		ArrayList<ArrayList<Integer>> slicesIndices = new ArrayList<ArrayList<Integer>>();
		
		int ptIndex = 0;
		for (int n = 0; n < this.profiles.size(); n++) {
			Float[] pts = this.profiles.get(n);
			float xScale = (pts[1] - pts[0]) / 2.f;
			float yScale = (pts[3] - pts[2]) / 2.f;

			Point3f center = new Point3f();
			center.x = (pts[0] + pts[1]) / 2.f;
			center.y = (pts[2] + pts[3]) / 2.f;
			center.z = pts[4];
			
			slice = new ArrayList<Integer>();
			for (int az = 0; az < this.nbAzimuths; az++) {
				double azimuth = azimuthStep * az;

				float x = (float) (xScale * Math.cos(azimuth));
				float y = (float) (yScale * Math.sin(azimuth));
				Point3f pt = new Point3f(x, y, 0.f);
				pt.add(center);
				meshPoints.add(pt);

				slice.add(ptIndex);
				ptIndex++;

			}

			slicesIndices.add(slice);
		}

		int[][] connections = getConnections(slicesIndices, nbAzimuths);
		Point3f[] pts_arr = new Point3f[meshPoints.size()];
		for (int p = 0; p < pts_arr.length; p++) {
			pts_arr[p] = meshPoints.get(p);
		}
		mesh = new Mesh(pts_arr, connections);

		mesh.computeNormals();
		
		System.out.println("nb points: "+mesh.getPoints().length);
		
		System.out.println("nb points: "+mesh.getPoints().length);

	}

	/**
	 * Builds up to two triangles per azimuth between ring s and ring s+1, taking indices modulo
	 * each ring's size so that a shortened ring repeats its points. A ring of one point gets no
	 * triangle that would use two of its points, so a point against a full ring gives a fan such
	 * as apex, lower[az], lower[az+1]. Fewer than two rings yield no faces.
	 */
	static private int[][] getConnections(
			ArrayList<ArrayList<Integer>> indices, int nbAzimuths) {
		ArrayList<Integer> face = new ArrayList<Integer>();
		ArrayList<ArrayList<Integer>> faces = new ArrayList<ArrayList<Integer>>();
		for (int s = 0; s < indices.size() - 1; s++) {

			ArrayList<Integer> upper = indices.get(s);
			ArrayList<Integer> lower = indices.get(s + 1);

			for (int az = 0; az < nbAzimuths; az++) {

				if (lower.size() > 1) {
					face = new ArrayList<Integer>();
					face.add(upper.get(az % upper.size()));
					face.add(lower.get(az % lower.size()));
					face.add(lower.get((az + 1) % lower.size()));
					
					
					Set<Integer> faceSet = new HashSet<Integer>(face);
					System.out.println("aray: " + face + "\tset: " + faceSet);
					
					// A face is kept only if its three indices are all different.
					if (faceSet.size() == face.size())
						faces.add(face);
					else 
						System.out.println("doublon!!!");
				}

				if (upper.size() > 1) {
					face = new ArrayList<Integer>();
					face.add(upper.get((az + 1) % upper.size()));
					face.add(upper.get(az % upper.size()));
					face.add(lower.get((az + 1) % lower.size()));
					
					Set<Integer> faceSet = new HashSet<Integer>(face);
					System.out.println("aray: " + face + "\tset: " + faceSet);
					
					if (faceSet.size() == face.size())
						faces.add(face);
					else 
						System.out.println("doublon!!!");
				}


			}

		}

		// Every kept face has exactly three indices, so each maps directly to one triangle.
		int[][] connections = new int[faces.size()][];
		for (int f = 0; f < faces.size(); f++) {
			face = faces.get(f);
			connections[f] = new int[3];
			for (int p = 0; p < 3; p++)
				connections[f][p] = face.get(p);
		}

		return connections;
	}

	@Override
	public String toString() {
		String output = "\n";
		for (int r = 0; r < profiles.size(); r++) {
			Float[] rd = profiles.get(r);
			output += rd[0] + "\t" + rd[1] + "\t" + rd[2] + "\t" + rd[3]
					+ "\t" + rd[4] + "\n";
			
		}
		return output;

	}
}

package jeeb.workspace.sunrapp.geometry.shapes.shapemodeler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.util.BoundingBox3f;
import jeeb.workspace.sunrapp.geometry.utils.MeshCleaner;

/**
 * The SilhouettesShape class represents a shape determined by a set of
 * silhouettes
 * The shape is unique in the sense that its preferred representation is an
 * horizontal profile of min and max along the X and Y axes at given heights Z
 */
public class SilhouettesShape extends ShapeModel {

	/**
	 * Mesh representing the shape
	 */
	Mesh mesh;

	/**
	 * set of silhouettes, represented as a list of Z values sorted along the Z
	 * axis, each Z value having its X min, max and Y min, max values
	 */
	ArrayList<Float[]> profiles = null;

	Point3f translation = null;
	Point3f scale = null;
	BoundingBox3f bbox = null;

	int nbAzimuths = 12;

	/**
	 * The list is stored as given, not copied, so the caller's list and its Float[] rows are
	 * shared with this shape and later edits show on both sides.
	 */
	public SilhouettesShape(ArrayList<Float[]> pointList) {
		this.profiles = pointList;
	}

	public void setProfiles(List<Float[]> profiles) {
		// Only the list is copied. The Float[] rows stay shared, so fitInBoundingBox still changes
		// the caller's arrays.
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
		// An interpolated slice is inserted first, so the new bottom lies exactly at cutHeight
		// rather than at the next stored slice above it.
		ArrayList<Float[]> newProfiles = addPointAtCutHeight(cutHeight);

		ArrayList<Float[]> cutProfiles = new ArrayList<Float[]>();
		// The 1e-7 tolerance keeps a slice whose z equals cutHeight, whether it was already there
		// or just added.
		for (int p = 0; p < newProfiles.size(); p++) {
			// pt = [xMin, xMax, yMin, yMax, z]
			if (newProfiles.get(p)[4] - cutHeight > -0.0000001f)
				cutProfiles.add(newProfiles.get(p));
		}
		this.profiles = cutProfiles;
	}

	@Override
	public void cutAbove(float cutHeight) {
		ArrayList<Float[]> newProfiles = addPointAtCutHeight(cutHeight);
		ArrayList<Float[]> cutProfiles = new ArrayList<Float[]>();
		for (int p = 0; p < newProfiles.size(); p++) {
			// pt = [xMin, xMax, yMin, yMax, z]
			if (newProfiles.get(p)[4] - cutHeight < 0.0000001f)
				cutProfiles.add(newProfiles.get(p));
		}

		this.profiles = cutProfiles;
	}

	/**
	 * Needs at least one profile, because the last row is always appended. A slice is inserted
	 * only where cutHeight lies strictly between two neighbouring z values, so an existing z never
	 * gets a duplicate.
	 */
	private ArrayList<Float[]> addPointAtCutHeight(float cutHeight) {

		ArrayList<Float[]> newProfiles = new ArrayList<Float[]>();

		// copying the profiles and inserting an interpolated one at the cut height
		for (int p = 0; p < profiles.size() - 1; p++) {
			newProfiles.add(profiles.get(p));

			if (isBetween(cutHeight, profiles.get(p)[4],
					profiles.get(p + 1)[4])) {
				Float[] newSlice = interpolate(cutHeight, profiles.get(p),
						profiles.get(p + 1));
				newProfiles.add(newSlice);
			}
		}
		newProfiles.add(profiles.get(profiles.size() - 1));
		return newProfiles;
	}

	/**
	 * Works whichever of z1 and z2 is larger. Equality with either bound returns false.
	 */
	private boolean isBetween(float z, float z1, float z2) {
		// returns true if z is between z1 and z2 (excluded)
		if (z > z1 && z2 > z)
			return true;
		if (z1 > z && z > z2)
			return true;
		return false;
	}

	/**
	 * Linear blend of the four extents. For example, s1 = [1,..,z 0] and s2 = [3,..,z 2] at z = 1
	 * give slope 0.5 and xMin 2. A zero denominator cannot occur from addPointAtCutHeight, since
	 * isBetween excludes equal z values.
	 */
	private Float[] interpolate(float z, Float[] s1, Float[] s2) {
		// If z is between s1 and s2 (defined as ([xMin, xMax, yMin, yMax, z]),
		// an interpolated profile is returned
		Float[] slice = new Float[5];
		float slope = (z - s1[4]) / (s2[4] - s1[4]);
		for (int p = 0; p < 4; p++)
			slice[p] = s1[p] + (s2[p] - s1[p]) * slope;
		slice[4] = z;
		return slice;

	}

	/**
	 * Maps profile z linearly from [zMin, zMax] onto the box's z range. For example, z 0..10 into
	 * 2..7 gives zScale 0.5, so z 4 becomes 4. The profiles need at least two distinct z values. x
	 * and y are left alone here and are mapped later by extendMesh through the stored bbox.
	 */
	@Override
	public void fitInBoundingBox(BoundingBox3f bb) {

		// z range of the BBox
		float zMinBB = bb.getMin().z;
		float zMaxBB = bb.getMax().z;

		// finding min and max z value in profiles
		float zMax, zMin;
		zMin = zMax = profiles.get(0)[4];
		for (int p = 1; p < profiles.size(); p++) {
			zMin = Math.min(zMin, profiles.get(p)[4]);
			zMax = Math.max(zMax, profiles.get(p)[4]);
		}

		// scaling profiles to fit BBox heigth
		float zScale = (zMaxBB - zMinBB) / (zMax - zMin);
		for (int p = 0; p < profiles.size(); p++) {
			Float[] slice = profiles.get(p);
			slice[4] -= zMin;
			slice[4] *= zScale;
			slice[4] += zMinBB;
			profiles.set(p, slice);
		}
		this.bbox = bb;
	}

	/**
	 * x, y and z are rescaled, from the mesh's own extent onto bbox.
	 */
	private void extendMesh() {

		// getting mesh BBox
		BoundingBox3f meshBB = this.mesh.getBBox3f();

		// setting scaling values
		Point3f scaling = new Point3f(bbox.max);
		scaling.sub(bbox.min);
		scaling.x /= meshBB.max.x - meshBB.min.x;
		scaling.y /= meshBB.max.y - meshBB.min.y;
		scaling.z /= meshBB.max.z - meshBB.min.z;

		// translation & scaling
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
		computeMesh();

		if (this.bbox != null)
			extendMesh();
		if (scale != null)
			extendMesh(mesh, scale.z, scale.x, scale.y);
		if (translation != null)
			translateMesh(mesh, translation);

		return mesh;
	}

	/**
	 * Each profile becomes an ellipse of nbAzimuths points around its box centre, with half-widths
	 * as semi-axes. For example, xMin 0 and xMax 4 give centre 2, radius 2, and a first point at x
	 * 4. All coordinates, z included, are then multiplied by 100.
	 */
	private void computeMesh() {

		double distMin = 0.001;

		double azimuthStep = 2 * Math.PI / nbAzimuths;

		ArrayList<Point3f> meshPoints = new ArrayList<Point3f>();
		ArrayList<Integer> slice = new ArrayList<Integer>();
		ArrayList<ArrayList<Integer>> slicesIndices = new ArrayList<ArrayList<Integer>>();
		int ptIndex = 0;

		for (int n = 0; n < profiles.size(); n++) {

			Float[] pts = profiles.get(n);
			float xScale = (pts[1] - pts[0]) / 2f;
			float yScale = (pts[3] - pts[2]) / 2f;

			// Generating center point
			Point3f center = new Point3f();
			center.x = (pts[0] + pts[1]) / 2f;
			center.y = (pts[2] + pts[3]) / 2f;
			center.z = pts[4];
			slice = new ArrayList<Integer>();
			Point3f ptsSlice[] = new Point3f[nbAzimuths];

			// for each azimuth create a point
			for (int az = 0; az < nbAzimuths; az++) {
				double azimuth = azimuthStep * az;
				float x = (float) (xScale * Math.cos(azimuth));
				float y = (float) (yScale * Math.sin(azimuth));
				ptsSlice[az] = new Point3f(x, y, 0);
				ptsSlice[az].add(center);
				ptsSlice[az].scale(100f);
			}

			// Filling list of points of the slice, removing double points at
			// start and end of an harmonic curve
			ArrayList<Point3f> slicePts = new ArrayList<Point3f>();
			// The first azimuth point is always kept, so every slice holds at least one index.
			slicePts.add(ptsSlice[0]);
			meshPoints.add(ptsSlice[0]);
			slice.add(ptIndex);
			ptIndex++;
			boolean duplicated = false;

			// Distances are compared after the ×100 scaling. A profile of zero width and depth
			// puts every point on its centre, so the slice keeps a single index.
			for (int az = 1; az < nbAzimuths; az++) {
				duplicated = false;

				for (Point3f pt : slicePts)
					if (ptsSlice[az].distance(pt) < distMin)
						duplicated = true;

				if (!duplicated) {
					slicePts.add(ptsSlice[az]);
					meshPoints.add(ptsSlice[az]);
					slice.add(ptIndex);
					ptIndex++;
				}
			}
			slicesIndices.add(slice);
		}

		// Face indices refer to positions in meshPoints, which run in the same order as the
		// indices in slicesIndices.
		int[][] connections = getConnections(slicesIndices, nbAzimuths);
		Point3f[] pts = new Point3f[meshPoints.size()];
		for (int p = 0; p < pts.length; p++)
			pts[p] = meshPoints.get(p);
		this.mesh = new Mesh(pts, connections);
		mesh.computeNormals();

		System.out.println("nb points: " + mesh.getPoints().length);
		MeshCleaner cl = new MeshCleaner(this.mesh);
		this.mesh = cl.getMesh();
		System.out.println("nb points: " + mesh.getPoints().length);

	}

	/**
	 * Every slice keeps all nbAzimuths points without scaling, so each index list has the same
	 * size.
	 */
	private void computeMesh(boolean closeProfiles) {

		double azimuthStep = 2 * Math.PI / nbAzimuths;

		ArrayList<Point3f> meshPoints = new ArrayList<Point3f>();
		ArrayList<Integer> slice = new ArrayList<Integer>();
		ArrayList<ArrayList<Integer>> slicesIndices = new ArrayList<ArrayList<Integer>>();
		int ptIndex = 0;

		for (int n = 0; n < profiles.size(); n++) {

			Float[] pts = profiles.get(n);
			float xScale = (pts[1] - pts[0]) / 2f;
			float yScale = (pts[3] - pts[2]) / 2f;

			// Generating center point
			Point3f center = new Point3f();
			center.x = (pts[0] + pts[1]) / 2f;
			center.y = (pts[2] + pts[3]) / 2f;
			center.z = pts[4];
			slice = new ArrayList<Integer>();

			// for each azimuth create a point
			for (int az = 0; az < nbAzimuths; az++) {
				double azimuth = azimuthStep * az;
				float x = (float) (xScale * Math.cos(azimuth));
				float y = (float) (yScale * Math.sin(azimuth));
				Point3f pt = new Point3f(x, y, 0);
				pt.add(center);
				meshPoints.add(pt);
				slice.add(ptIndex);
				ptIndex++;

			}

			slicesIndices.add(slice);
		}

		int[][] connections = getConnections(slicesIndices, nbAzimuths);
		Point3f[] pts = new Point3f[meshPoints.size()];
		for (int p = 0; p < pts.length; p++)
			pts[p] = meshPoints.get(p);
		this.mesh = new Mesh(pts, connections);
		mesh.computeNormals();

		System.out.println("nb points: " + mesh.getPoints().length);
		System.out.println("nb points: " + mesh.getPoints().length);

	}

	/**
	 * Joins each pair of consecutive slices with up to two triangles per azimuth. Indices wrap
	 * modulo the slice size, so a one-point slice becomes the apex of a fan. Triangles with a
	 * repeated index are dropped.
	 */
	private static int[][] getConnections(ArrayList<ArrayList<Integer>> indices,
			int nbAzimuths) {
		ArrayList<Integer> face = new ArrayList<Integer>();
		ArrayList<ArrayList<Integer>> faces = new ArrayList<ArrayList<Integer>>();

		for (int s = 0; s < indices.size() - 1; s++) {
			ArrayList<Integer> upper = indices.get(s);
			ArrayList<Integer> lower = indices.get(s + 1);
			for (int az = 0; az < nbAzimuths; az++) {
				// connection alike [B00, B0+1, B1+1]
				if (lower.size() > 1) {
					face = new ArrayList<Integer>();
					face.add(upper.get(az % upper.size()));
					face.add(lower.get(az % lower.size()));
					face.add(lower.get((az + 1) % lower.size()));
					Set<Integer> faceSet = new HashSet<Integer>(face);

					System.out.println("aray: " + face + "\tset: " + faceSet);
					if (faceSet.size() == face.size())
						faces.add(face);
					else
						System.out.println("doublon!!!");

				}

				if (upper.size() > 1) {
					// connection alike [B1, B1+1, B0+1]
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
			output += rd[0] + "\t" + rd[1] + "\t" + rd[2] + "\t" + rd[3] + "\t"
					+ rd[4] + "\n";
		}
		return output;
	}

}

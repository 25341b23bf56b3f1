package jeeb.lib.archimed2.geometry.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.geometry.mesh.Mesh;

/**
 * Utility class for merging Vertices of coincident points
 * 
 * @ingroup Arch2Geometry
 * 
 */
public class MeshCleaner
{
	Mesh mesh;
	static float epsilon = 0.0f;

	public MeshCleaner(Mesh mesh)
	{
		this.mesh = mesh;
	}

	public Mesh getMesh()
	{

		Point3f[] pts = mesh.getPoints();

		Vector3f[] normals = mesh.getNormals();

		HashMap<Integer, Integer> mapIndices = new HashMap<Integer, Integer>();

		// Sort the list of points

		List<IndexPoint> list = new ArrayList<IndexPoint>();

		for (int p = 0; p < pts.length; p++) {
			// normals must have at least as many entries as points.
			list.add(new IndexPoint(p, pts[p], normals[p]));
		}

		PointComparator comp = new PointComparator();
		// Sorting puts coincident points next to each other; Collections.sort is stable, so equal
		// points keep their original order.
		Collections.sort(list, comp);

		ArrayList<Point3f> newPoints = new ArrayList<Point3f>();
		ArrayList<Vector3f> newNormals = new ArrayList<Vector3f>();

		for (int i = 0; i < list.size(); i++) {

			IndexPoint ip = list.get(i);

			// Only exactly equal coordinates merge; 0.0f and -0.0f compare equal, and the kept
			// normal is that of the lowest original index.
			if (i == 0 || comp.compare(list.get(i), list.get(i - 1)) != 0) {
				newPoints.add(ip.getPoint());
				newNormals.add(ip.getNormal());
			}

			// With points A(0), B(1), A(2): sorted A0, A2, B1 maps 0 to 0, 2 to 0 and 1 to 1.
			mapIndices.put(ip.index, newPoints.size() - 1);

		}

		// Map the indices

		int[][] paths = mesh.getPaths();

		// clone copies only the outer array; rows are the same int[] objects as in paths, so each
		// entry is read just before it is overwritten.
		int[][] newPaths = mesh.getPaths().clone();

		for (int f = 0; f < paths.length; f++) {
			for (int p = 0; p < newPaths[f].length; p++) {
				// Every original index 0..pts.length-1 has a mapping; an index outside that range
				// throws on unboxing.
				newPaths[f][p] = mapIndices.get(paths[f][p]);
			}
		}

		// Creates the new mesh with the new arrays

		Point3f[] newPts = new Point3f[newPoints.size()];

		newPoints.toArray(newPts);

		Vector3f[] newNorms = new Vector3f[newNormals.size()];

		newNormals.toArray(newNorms);

		return new Mesh(newPts, newPaths, newNorms);


	}

	/**
	 * Orders by x, then y, then z; returns 0 only for identical coordinates.
	 */
	static class PointComparator implements Comparator
	{
		@Override
		public int compare(Object o1, Object o2)
		{
			IndexPoint pt1 = (IndexPoint) o1;
			IndexPoint pt2 = (IndexPoint) o2;
			// Check differences between x/x points, if different sort according to x

			if (pt1.pt.x > pt2.pt.x)
				return 1;
			else if (pt1.pt.x < pt2.pt.x)
				return -1;
			else {
				// if x/x is equal check y/y, sort according to y
				if (pt1.pt.y > pt2.pt.y)
					return 1;
				else if (pt1.pt.y < pt2.pt.y)
					return -1;
				else {
					// Check z/z value, sort according to z
					if (pt1.pt.z > pt2.pt.z)
						return 1;
					else if (pt1.pt.z < pt2.pt.z)
						return -1;
					else
						return 0;
				}
			}
		}
	}

	/**
	 * Keeps the original vertex index so paths can be remapped after sorting.
	 */
	static class IndexPoint
	{
		Point3f pt;
		Vector3f normal;
		int index;

		IndexPoint(int index, Point3f point, Vector3f normal)
		{
			this.index = index;
			this.pt = point;
			this.normal = normal;
		}

		public Point3f getPoint()
		{
			return pt;
		}

		public Vector3f getNormal()
		{
			return normal;
		}
	}
}

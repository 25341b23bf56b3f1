/*
 * Rasterises a mesh onto a ground pixel grid along a direction. projectOnGround turns each face
 * path into a Polygon3D and concatenates projectPolygon's results. projectPolygon slides every
 * vertex to the ground with projectPoint, converts x,y to pixel units relative to sceneOrigin, and
 * lets getBorderPixels record per-column row bounds for each edge. It then fills those spans with
 * Pixel entries whose val is a height taken from the plane normal returned by computeNormal.
 */
package jeeb.workspace.archimedes.mmr;

import java.util.ArrayList;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.geometry.mesh.Polygon3D;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;

/**
 * This class compute the projection of a mesh 
 * TODO : optimize 
 */

public class MeshProjection {
	
	/**
	 * One covered grid cell: column i, row j and the height val estimated there.
	 */
	public class Pixel
	{
		public int i,j;
		public float val;
		
		public Pixel(int i, int j, float val)
		{
			this.i = i;
			this.j = j;
			this.val = val;
		}
		
	}

	public MeshProjection()
	{
		
	}
	
	/**
	 * Compute the projection of a mesh in a given direction
	 */
	public ArrayList<Pixel> projectOnGround(SimpleMesh mesh, int id,
			Vector3f direction, Point3f sceneOrigin, int xTableSize,
			int yTableSize, float xPixelSize, float yPixelSize)
	{
		ArrayList<Pixel> projection = new ArrayList<Pixel>();

		// Each path lists indices into getPoints(); faces are handled in path order and their
		// pixels appended in that order, so a cell can appear more than once.
		for (int f = 0; f < mesh.getPaths().length; f++)
		{
			Point3f[] pts = new Point3f[mesh.getPaths()[f].length];
			int n = 0;
			for (int p : mesh.getPaths()[f])
			{
				pts[n] = mesh.getPoints()[p];
				n++;
			}
			Polygon3D pol = new Polygon3D(pts);

			// Project on the ground
			projection.addAll(projectPolygon(pol, direction, id,
					sceneOrigin, xTableSize, yTableSize, xPixelSize, yPixelSize));
		}

		return projection;
	}
		
	/**
	 * Compute the projection of a polygon (a pixel mapping on the ground)
	 */
	public ArrayList<Pixel> projectPolygon(Polygon3D pol, Vector3f direction,
			int id, Point3f sceneOrigin, int xTableSize, int yTableSize,
			float xPixelSize, float yPixelSize)
	{

		ArrayList<Pixel> projection = new ArrayList<Pixel>();
		
		Vector<Point3f> points = new Vector<Point3f>();
		
		for (Point3f point : pol.getPoints())
		{

			Point3f pt = projectPoint(point, direction);

			// Pixel units: a vertex at sceneOrigin.x + 2.5·xPixelSize gets x = 2.5, while z keeps
			// the vertex's original height.
			pt.x = (pt.x - sceneOrigin.x) / xPixelSize;
			pt.y = (pt.y - sceneOrigin.y) / yPixelSize;
			
			points.add(pt);
		}

		// Determine among which pixel this surface falls

		Point3f pt = points.get(0);
		
		// Floor for minima and ceil for maxima make the box enclose fractional positions, e.g. x =
		// 2.5 gives iMin 2 and iMax 3.
		int iMin = (int) Math.floor(pt.x);
		int iMax = (int) Math.ceil(pt.x);
		
		int jMin = (int) Math.floor(pt.y);
		int jMax = (int) Math.ceil(pt.y);

		float kMin = pt.z;
		float kMax = pt.z;
		
		for (int p = 1; p<points.size(); p++)
		{
			pt = points.get(p);
			
			iMin = Math.min(iMin, (int) Math.floor(pt.x));
			iMax = Math.max(iMax, (int) Math.ceil(pt.x));
			jMin = Math.min(jMin, (int) Math.floor(pt.y));
			jMax = Math.max(jMax, (int) Math.ceil(pt.y));
			
			kMin = Math.min(kMin, (int) Math.floor(pt.z));
			kMax = Math.max(kMax, (int) Math.ceil(pt.z));
		}

		// We now scan the projection

		int iLength = iMax - iMin + 1;
		// Indexed by column offset i − iMin; bounds start inverted (minY = jMax, maxY = jMin) so
		// the first edge crossing a column sets both, and a column no edge crosses emits nothing.
		int[] minY = new int[iLength];
		int[] maxY = new int[iLength];

		// init
		for (int i = iMin; i <= iMax; i++)
		{
			int ii = i - iMin;
			minY[ii] = jMax;
			maxY[ii] = jMin;
		}

		for (int p = 0; p < points.size(); p++)
		{
			getBorderPixels(points.get(p), points.get((p + 1) % points.size()), iMin, minY,
					maxY);
		}

		// Built from pixel-space vertices, so for a plane z = a + gx·x + gy·y the normal is
		// parallel to (−gx, −gy, 1) whatever its sign, and cx = −gx, cy = −gy.
		Vector3f normal = computeNormal(points);
		float cx, cy;
		
		// A near-zero normal.z (an edge-on surface, or the zero vector from computeNormal) would
		// make the ratios explode, so the x,y components scaled by direction.z are used instead.
		if (Math.abs(normal.z) > 1e-5f)
		{
			cx = normal.x / normal.z;
			cy = normal.y / normal.z;

		} else
		{	
			cx = direction.z * normal.x;
			cy = direction.z * normal.y;
		}

		// Moves vertex 0's height to the box corner (iMin, jMin): vertex (2.5, 1.0, z = 4) with
		// iMin 2, jMin 1, cx = −1, cy = 0 gives 4 − 0.5 = 3.5.
		float zPoint0 = points.get(0).getZ();
		zPoint0 += cx * (points.get(0).getX() - iMin);
		zPoint0 += cy * (points.get(0).getY() - jMin);


		// Columns stop before iMax and rows before maxY; each step subtracts cx or cy to carry the
		// corner height to the cell.
		for (int i = iMin; i < iMax; i++)
		{
			int ni = i - iMin;
			// Init
			float zi_pix = zPoint0 - cx * (ni);


			for (int j = minY[ni]; j < maxY[ni]; j++)
			{
				int nj = j - jMin;
				float zpix = zi_pix - cy * (nj);

				zpix = Math.max(kMin, zpix);
				zpix = Math.min(kMax, zpix);

				// TODO : deal with pb when a pixel projection takes more than
				// one pixel in the grid

				projection.add(new Pixel(i, j, zpix));
			}

		}

		return projection;
	}
	
	/**
	 * Compute the projection of a polygon (a pixel mapping on the ground)
	 */
	@Deprecated
	public ArrayList<Pixel> projectPolygonOld(Polygon3D pol, Vector3f direction, int id,
				Point3f sceneOrigin,
			int xTableSize, int yTableSize, float xPixelSize, float yPixelSize)
	{

		ArrayList<Pixel> projection = new ArrayList<Pixel>();
		

		Vector<Point3f> points = new Vector<Point3f>();
		

		for (Point3f point : pol.getPoints())
		{
			
			Point3f pt = projectPoint(point, direction);

			pt.x = (pt.x - sceneOrigin.x) / xPixelSize;
			pt.y = (pt.y - sceneOrigin.y) / yPixelSize;
			
			points.add(pt);
		}

		// Determine among which pixel this surface falls

		Point3f pt = points.get(0);
		
		// Unlike projectPolygon, bounds use int truncation toward zero, so x = −0.5 and x = 0.5
		// both give 0, and the column loop below includes iMax.
		int iMin = (int) pt.x;
		int iMax = (int) pt.x;
		int jMin = (int) pt.y;
		int jMax = (int) pt.y;

		float kMin = pt.z;
		float kMax = pt.z;
		
		for (int p = 1; p<points.size(); p++)
		{
			pt = points.get(p);
			
			iMin = Math.min(iMin, (int) pt.x);
			iMax = Math.max(iMax, (int) pt.x);
			jMin = Math.min(jMin, (int) pt.y);
			jMax = Math.max(jMax, (int) pt.y);
			
			kMin = Math.min(kMin, (int) pt.z);
			kMax = Math.max(kMax, (int) pt.z);
		}

		// We now scan the projection

		int iLength = iMax - iMin + 1;
		int[] minY = new int[iLength];
		int[] maxY = new int[iLength];

		// init
		for (int i = iMin; i <= iMax; i++)
		{
			int ii = i - iMin;
			minY[ii] = jMax;
			maxY[ii] = jMin;
			
		}

		for (int p = 0; p < points.size(); p++)
		{
			getBorderPixels(points.get(p), points.get((p + 1) % points.size()), iMin, minY,
					maxY);
		}

		
		Vector3f normal = computeNormal(points);
		float cx, cy;
		
		if (Math.abs(normal.z) > 1e-5f)
		{
			cx = normal.x / normal.z;
			cy = normal.y / normal.z;

		} else
		{	
			cx = direction.z * normal.x;
			cy = direction.z * normal.y;
		}

		
		float zPoint0 = points.get(0).getZ();
		zPoint0 += cx * (points.get(0).getX() - iMin);
		zPoint0 += cy * (points.get(0).getY() - jMin);

		

		for (int i = iMin; i <= iMax; i++)
		{
			int ni = i - iMin;
			// Init
			float zi_pix = zPoint0 - cx * (ni);

			for (int j = minY[ni]; j < maxY[ni]; j++)
			{

				int nj = j - jMin;

				float zpix = zi_pix - cy * (nj);

				// For safeness, keep the pixel position on the triangle

				zpix = Math.max(kMin, zpix);
				zpix = Math.min(kMax, zpix);

				projection.add(new Pixel(i, j, zpix));
			}

		}

		return projection;
	}

	/**
	 * Compute the projection on the (x,y) plan of a point using a given direction
	 */
	private static Point3f projectPoint(Point3f pt, Vector3f direction)
	{
		if (direction.getZ() == 0)
			return null;


		// Slides the point along direction until z would reach 0: pt (1, 1, 2) with direction
		// (0.5, 0, −1) gives dZ = 2 and ground position (2, 1), while the returned z stays 2.
		float dZ = -pt.z / direction.getZ();

		float X = pt.x + direction.getX() * dZ;
		float Y = pt.y + direction.getY() * dZ;
		float Z = pt.z;

		
		return new Point3f(X, Y, Z);
	}
	
	/**
	 * Widens the [minY, maxY] span of each whole column between the edge's endpoints at the edge's
	 * y there; endpoints are copied after ordering by x, and edges under 1e-6 wide are skipped.
	 * Example: (1.5, 0) to (3.2, 1.7) marks column 2 at row 0 and column 3 at row 1.
	 */
	public static void getBorderPixels(Point3f p1, Point3f p2, int iOrigin,
			int[] minY, int[] maxY)
	{
		Point3f pMin;
		Point3f pMax;
	
		
		
		if (p1.x < p2.x)
		{
			pMin = new Point3f(p1);
			pMax = new Point3f(p2);

			
		} else
		{
			pMin = new Point3f(p2);
			pMax = new Point3f(p1);

		}

		if (pMax.x - pMin.x < 1e-6)
			return;

		float slope = (pMax.y - pMin.y) / (pMax.x - pMin.x);

		int i_min = (int) Math.ceil(pMin.x);
		int i_max = (int) Math.floor(pMax.x);
		
		

		for (int i = i_min; i <= i_max; i++)
		{
			int i0 = i - iOrigin;
			float yi = pMin.y + slope * (i - pMin.x);
			// For yi ≥ 0 this is floor(yi); for negative yi truncation toward zero gives floor(yi)
			// + 1, e.g. −0.3 → −0.5 → 0.
			int j = (int) (Math.floor(yi) + 0.5);

			if ((i0 >= 0) && (i0 < minY.length))
			{
				minY[i0] = Math.min(minY[i0], j);
				maxY[i0] = Math.max(maxY[i0], j);



			}

		}

	}
	
	

	/**
	 * Returns the unit normal of the first corner (n, n+1, n+2) whose two edges are non-zero and
	 * not parallel, its sign following the vertex winding; with fewer than three points or no such
	 * corner the zero vector is returned.
	 */
	public Vector3f computeNormal(Vector<Point3f> pointList)
	{

		Vector3f normale = new Vector3f();
		Point3f trash = new Point3f(0, 0, 0);
		Vector3f vect1 = new Vector3f(trash);
		Vector3f vect2 = new Vector3f(trash);

		int n = 0;
		float norm;
		while ((n + 2) < pointList.size())
		{
			
			vect1.set(pointList.get(n + 1));
			vect1.sub(pointList.get(n));

			if (vect1.length() > 0)
			{

				vect1.normalize();

				vect2.set(pointList.get(n + 2));
				vect2.sub(pointList.get(n + 1));

				if (vect2.length() > 0)
				{
					vect2.normalize();
					normale = new Vector3f();
					normale.cross(vect1, vect2);
					norm = normale.length();

					if (norm > 0)
					{

						normale.normalize();
						return normale;
					}

				}
			}

			n++;

		}
	

		return normale;
	}
	

}

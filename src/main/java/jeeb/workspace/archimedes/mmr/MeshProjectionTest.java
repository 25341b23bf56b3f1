/*
 * Repeats MeshProjection's rasterisation of a mesh onto a ground pixel grid and also measures its
 * accuracy. projectPolygon adds each polygon's exact ground area to projectArea[0] and the area of
 * the pixels it emitted to projectArea[1]. projectOnGround hands the same array to every face, so
 * the sums cover the whole mesh and keep growing across calls unless the caller zeroes them. The
 * array needs at least two elements.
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

public class MeshProjectionTest {
	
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

	public MeshProjectionTest()
	{
			
	}
		
	/**
	 * Compute the projection of a mesh in a given direction
	 */
	public ArrayList<Pixel> projectOnGround(SimpleMesh mesh, int id,
			Vector3f direction, Point3f sceneOrigin, int xTableSize,
			int yTableSize, float xPixelSize, float yPixelSize, float[] projectArea)
	{
		ArrayList<Pixel> projection = new ArrayList<Pixel>();

		// Faces are processed in path order; all of them add to the caller's projectArea.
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
					sceneOrigin, xTableSize, yTableSize, xPixelSize, yPixelSize, projectArea));
		}

		return projection;
	}
			
	/**
	 * Compute the projection of a polygon (a pixel mapping on the ground)
	 */
	public ArrayList<Pixel> projectPolygon(Polygon3D pol, Vector3f direction,
			int id, Point3f sceneOrigin, int xTableSize, int yTableSize,
			float xPixelSize, float yPixelSize, float[] projectArea)
	{

		ArrayList<Pixel> projection = new ArrayList<Pixel>();
		
		Vector<Point3f> points = new Vector<Point3f>();
		

		// pp keeps each projected vertex in world units with z set to 0, taken before the pixel
		// scaling below, so the exact area is in the same units as pixelArea.
		Point3f[] pp = new Point3f[pol.getPoints().length];
		int n = 0;
		
		for (Point3f point : pol.getPoints())
		{
			Point3f pt = projectPoint(point, direction);
			pp[n] = new Point3f(pt.x, pt.y, 0);
			n++;
			
			pt.x = (pt.x - sceneOrigin.x) / xPixelSize;
			pt.y = (pt.y - sceneOrigin.y) / yPixelSize;
			
			
			
			points.add(pt);
		}

		// Determine among which pixel this surface falls

		Point3f pt = points.get(0);
		
		// Floor/ceil box bounds: x = 2.5 yields iMin 2 and iMax 3.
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

		// cx and cy are the plane's per-pixel height gradients with flipped sign, taken from the
		// normal of the pixel-space vertices; a near-zero normal.z switches to the x,y components
		// scaled by direction.z.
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

		int nbHits = 0;
		
		// Columns stop before iMax and rows before maxY; each emitted cell increments nbHits once.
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
				
				nbHits++;
			}

		}
		
		// Example: 0.5 × 0.5 pixels give pixelArea 0.25, so 12 hits add 3.0 to projectArea[1], to
		// be compared with the polygon's exact area in projectArea[0].
		float pixelArea = xPixelSize * yPixelSize;
		
		Polygon3D polProjected = new Polygon3D(pp);
		
		// [0]: exact projected area, [1]: area covered by the hit pixels
		projectArea[0] += polProjected.getArea();
		projectArea[1] += nbHits * pixelArea;

		return projection;
	}
		
	/**
	 * Compute the projection on the (x,y) plan of a point using a given direction
	 */
	private static Point3f projectPoint(Point3f pt, Vector3f direction)
	{
		if (direction.getZ() == 0)
			return null;


		// dZ is the distance along direction that brings z to 0; only x and y move, and z keeps
		// the original height.
		float dZ = -pt.z / direction.getZ();

		float X = pt.x + direction.getX() * dZ;
		float Y = pt.y + direction.getY() * dZ;
		float Z = pt.z;

			
		return new Point3f(X, Y, Z);
	}
		
	/**
	 * Widens the per-column row bounds along one edge, for each whole column between its
	 * endpoints; edges narrower than 1e-6 in x are skipped.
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
			// Non-negative yi gives floor(yi); negative yi truncates toward zero, e.g. −0.3
			// becomes row 0.
			int j = (int) (Math.floor(yi) + 0.5);

			if ((i0 >= 0) && (i0 < minY.length))
			{
				minY[i0] = Math.min(minY[i0], j);
				maxY[i0] = Math.max(maxY[i0], j);
			}

		}

	}
		
	public Vector3f computeNormal(Vector<Point3f> pointList)
	{

		Vector3f normale = new Vector3f();
		Point3f trash = new Point3f(0, 0, 0);
		Vector3f vect1 = new Vector3f(trash);
		Vector3f vect2 = new Vector3f(trash);

		int n = 0;
		float norm;
		// Stops at the first corner with two non-zero, non-parallel edges and returns its unit
		// normal; otherwise the zero vector is returned.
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

package jeeb.workspace.archimede.archimed1tests.mmr;

import java.util.ArrayList;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.geometry.mesh.Polygon3D;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;

/**
 * Projects mesh faces along a light direction onto a ground pixel grid. Each covered cell keeps
 * the height of the face above it.
 */
public class MeshProjection {
	
	/**
	 * One covered grid cell: column i, row j, and val, the face height at that cell. The same cell
	 * can appear once per face that covers it.
	 */
	public class Pixel {
		public int i,j;
		public float val;
		
		public Pixel(int i, int j, float val)	{
			this.i = i;
			this.j = j;
			this.val = val;
		}
		
	}
	

	
	/**
	 * Projects every face of the mesh on the ground plane.
	 * @param id
	 * @param direction
	 */
	public ArrayList<Pixel> projectOnGround(SimpleMesh mesh, int id, Vector3f direction, Point3f sceneOrigin, int xTableSize, int yTableSize, float xPixelSize, float yPixelSize) {
		ArrayList<Pixel> projection = new ArrayList<Pixel> ();
		// Each path lists point indices of one face. Faces are projected one at a time, and their
		// pixels are appended without merging.
		for(int f = 0; f < mesh.getPaths().length; f++)	{
			Point3f[] pts = new Point3f[mesh.getPaths()[f].length];
			int n = 0;
			for(int p : mesh.getPaths()[f])	{
				pts[n] = mesh.getPoints()[p];
				n++;
			}
			Polygon3D pol = new Polygon3D (pts);
			projection.addAll(projectPolygon(pol, direction, id, sceneOrigin, xTableSize, yTableSize, xPixelSize, yPixelSize));
		}
		
		return projection;
		
	}
	/**
	 * Vertices are moved into pixel units, with x and y measured from sceneOrigin and divided by
	 * the pixel size, while z stays a world height. For example, x = 2.5 with origin 0.5 and size
	 * 0.5 gives 4.0. The polygon needs at least one point, and direction.z must be nonzero because
	 * projectPoint returns null otherwise.
	 */
	public ArrayList<Pixel> projectPolygon(Polygon3D pol, Vector3f direction, int id, Point3f sceneOrigin, int xTableSize, int yTableSize, float xPixelSize, float yPixelSize)	{
		ArrayList<Pixel> projection = new ArrayList<Pixel> ();
		Vector<Point3f> points = new Vector<Point3f> ();
		for(Point3f point : pol.getPoints())	{
			Point3f pt = projectPoint(point, direction);
			pt.x = (pt.x-sceneOrigin.x)/xPixelSize;
			pt.y = (pt.y-sceneOrigin.y)/yPixelSize;
			points.add(pt);
		}
		
		// Bounding box
		Point3f pt = points.get(0);
		
		// Floor and ceil widen the box to every cell the face touches. For example, x = 3.2 gives
		// iMin 3 and iMax 4.
		int iMin = (int)Math.floor(pt.x);
		int iMax = (int)Math.ceil(pt.x);
		int jMin = (int)Math.floor(pt.y);
		int jMax = (int)Math.ceil(pt.y);
		float kMin = pt.z;
		float kMax = pt.z;
		for(int p = 1; p < points.size(); p++)	{
			pt = points.get(p);
			iMin = Math.min(iMin, (int)Math.floor(pt.x));
			iMax = Math.max(iMax, (int)Math.ceil(pt.x));
			jMin = Math.min(jMin, (int)Math.floor(pt.y));
			jMax = Math.max(jMax, (int)Math.ceil(pt.y));
			kMin = Math.min(kMin, pt.z);
			kMax = Math.max(kMax, pt.z);
		}
		// Number of columns from iMin to iMax inclusive. It sizes the per-column row limits.
		int iLength = iMax-iMin+1;
		int[] minY = new int[iLength];
		int[] maxY = new int[iLength];
		// Limits start inverted (min = jMax, max = jMin), so the first border crossing in a column
		// sets both through min/max. A column that no edge crosses keeps an empty row range.
		for(int i = iMin; i <= iMax; i++)	{
			int ii = i - iMin;
			minY[ii] = jMax;
			maxY[ii] = jMin;
		}
		// The modulo pairs the last vertex with the first, which closes the outline.
		for(int p = 0; p < points.size(); p++) {
			getBorderPixels(points.get(p), points.get((p+1)%points.size()), iMin, minY, maxY);
		}
		// Find normal plane forthe Polygon -> get it from the 3 first for points of the polygon 
		Vector3f normal = computeNormal(points);
		float cx,cy; // @p X,Y coordinates of the normal direction
		// From the plane equation, z = z0 - cx*(x - x0) - cy*(y - y0), with cx and cy as height
		// change per pixel. For example, normal (0.5, 0, 1) gives cx = 0.5. A zero normal from a
		// degenerate face falls into the else branch and yields cx = cy = 0, i.e. a flat face at
		// the first vertex height.
		if(Math.abs(normal.z) > 1e-5f) {
			cx = normal.x / normal.z;
			cy = normal.y / normal.z;
		}
		else	{
			cx = direction.z * normal.x;
			cy = direction.z * normal.y;
		}
		
		// get surface point heights
		float zPoint0 = points.get(0).getZ();
		// Moves the reference height to cell (iMin, jMin). For example, z0 = 2, cx = 0.5 and x0 =
		// iMin + 2 give zPoint0 = 3, and column ni = 1 then starts at 2.5.
		zPoint0 += cx * (points.get(0).getX() - iMin);
		zPoint0 += cy * (points.get(0).getY() - jMin);
		
		// Cell i covers [i, i+1). Because iMax is a ceiling, column iMax starts at or beyond the
		// rightmost vertex.
		for(int i = iMin; i < iMax; i++)	{
			int ni = i - iMin;
			float zi_pix = zPoint0 - cx * ni;// height for all points on the front face of the column
			
			// Rows are half-open. A column whose crossings all fall in one row yields no pixel.
			for(int j = minY[ni]; j < maxY[ni]; j++)	{
				int nj = j - jMin;
				
				float zpix  = zi_pix - cy * nj;
				// height of the polygon at the considered border pixel
				zpix = Math.max(kMin, zpix);
				zpix = Math.min(kMax, zpix);
				// create and store pixel
				projection.add(new Pixel(i, j, zpix));
			}

		}
		
		
				
		return projection;
		
	}
	
	/** OLD VERSION
	 * Projects the polygon on the xOy plane. Computes all pixels information for the projected polygon.
	 * @param pol	the polygon to project on the ground plane
	 * @return	the pixels covered by the projected polygon
	 */
	@Deprecated
	public ArrayList<Pixel> projectPolygonOld(Polygon3D pol, Vector3f direction, int id, Point3f sceneOrigin, int xTableSize, int yTableSize, float xPixelSize, float yPixelSize)	{
		ArrayList<Pixel> projection = new ArrayList<Pixel> ();
		Vector<Point3f> points = new Vector<Point3f> ();
		for(Point3f point : pol.getPoints())	{
			Point3f pt = projectPoint(point, direction);
			pt.x = (pt.x-sceneOrigin.x)/xPixelSize;
			pt.y = (pt.y-sceneOrigin.y)/yPixelSize;
			points.add(pt);
		}
		
		// Bounding box
		Point3f pt = points.get(0);
		
		// Casting truncates toward zero, so negative coordinates round up. For example, -0.5
		// becomes 0.
		int iMin = (int)pt.x;
		int iMax = (int)pt.x;
		int jMin = (int)pt.y;
		int jMax = (int)pt.y;
		float kMin = pt.z;
		float kMax = pt.z;
		for(int p = 1; p < points.size(); p++)	{
			pt = points.get(p);
			iMin = Math.min(iMin, (int)pt.x);
			iMax = Math.max(iMax, (int)pt.x);
			jMin = Math.min(jMin, (int)pt.y);
			jMax = Math.max(jMax, (int)pt.y);
			kMin = Math.min(kMin, (int)pt.z);
			kMax = Math.max(kMax, (int)pt.z);
		}
		int iLength = iMax-iMin+1;
		int[] minY = new int[iLength];
		int[] maxY = new int[iLength];
		for(int i = iMin; i <= iMax; i++)	{
			int ii = i - iMin;
			minY[ii] = jMax;
			maxY[ii] = jMin;
		}
		for(int p = 0; p < points.size(); p++) {
			getBorderPixels(points.get(p), points.get((p+1)%points.size()), iMin, minY, maxY);
		}
		// Find normal plane forthe Polygon -> get it from the 3 first for points of the polygon 
		Vector3f normal = computeNormal(points);
		float cx,cy; // @p X,Y coordinates of the normal direction
		if(Math.abs(normal.z) > 1e-5f) {
			cx = normal.x / normal.z;
			cy = normal.y / normal.z;
		}
		else	{
			cx = direction.z * normal.x;
			cy = direction.z * normal.y;
		}
		
		// get surface point heights
		float zPoint0 = points.get(0).getZ();
		zPoint0 += cx * (points.get(0).getX() - iMin);
		zPoint0 += cy * (points.get(0).getY() - jMin);
		
		// Unlike projectPolygon, this includes column iMax.
		for(int i = iMin; i <= iMax; i++)	{
			int ni = i - iMin;
			float zi_pix = zPoint0 - cx * ni;// height for all points on the front face of the column
			
			for(int j = minY[ni]; j < maxY[ni]; j++)	{
				int nj = j - jMin;
				
				float zpix  = zi_pix - cy * nj;
				// height of the polygon at the considered border pixel
				zpix = Math.max(kMin, zpix);
				zpix = Math.min(kMax, zpix);
				// create and store pixel
				projection.add(new Pixel(i, j, zpix));
			}


			
		}
		return projection;
	}
	/**
	 * @param pt	a 3D point
	 * @return		the point projected along the direction on the ground plane, keeping its height;
	 * 				null if the direction is horizontal
	 */
	private static Point3f projectPoint(Point3f pt, Vector3f direction)	{
		// A horizontal direction never reaches the ground plane.
		if(direction.getZ() == 0) return null;
		// dZ is the step along direction that brings z to 0. For example, point (1, 0, 2) with
		// direction (0.5, 0, 1) gives dZ = -2 and X = 0. Z keeps the original height so pixels can
		// be stacked by height.
		float dZ = -pt.z / direction.getZ();
		float X = pt.x + direction.getX() * dZ;
		float Y = pt.y + direction.getY() * dZ;
		float Z = pt.z ;
		return new Point3f(X, Y, Z);
	}
	
	/**
	 * Get the integer coordinates of the pixels lying on the borderlines of the projected
	 * polygon.
	 * @param p1	first end point of a border segment of the projected polygon
	 * @param p2	second end point of a border segment of the projected polygon
	 * @param iOrigin	pixel column matching index 0 of minY and maxY
	 * @param minY	Integer array containing on each place the min Y pixel coordinate of the border
	 * 				of the projected polygon. index = column coordinate - iOrigin
	 * @param maxY	Integer array containing on each place the max Y pixel coordinate of the border
	 * 				of the projected polygon. index = column coordinate - iOrigin
	 */
	public static void getBorderPixels(Point3f p1, Point3f p2, int iOrigin, int[] minY, int[] maxY)	{
		// Copies sorted by x let the loop walk left to right and leave the caller's points
		// unchanged.
		Point3f pMin, pMax;
		if(p1.x < p2.x)	{
			pMin = new Point3f(p1);
			pMax = new Point3f(p2);
		}
		else	{
			pMin = new Point3f(p2);
			pMax = new Point3f(p1);
		}
		// Edges under 1e-6 wide in x are skipped, which also avoids dividing by a near-zero width.
		if((pMax.x - pMin.x) < 1e-6) return;// vertical lines
		
		float slope = (pMax.y - pMin.y)/(pMax.x - pMin.x);
		// Only whole-number columns inside the edge span are sampled. For example, x from 1.3 to
		// 3.7 samples columns 2 and 3, and an edge with no integer x in its span records nothing.
		int i_min = (int)Math.ceil(pMin.x);
		int i_max = (int)Math.floor(pMax.x);
		
		for(int i = i_min; i <= i_max; i++)	{
			int i0 = i - iOrigin;
			float yi = pMin.y + slope * (i - pMin.x);
			// For example, yi = 2.7 gives row 2.
			int j = (int) (Math.floor(yi)+0.5);
			// Crossings outside the arrays are ignored instead of throwing.
			if(i0 >= 0 && i0 < minY.length)	{
				minY[i0] = Math.min(minY[i0], j);
				maxY[i0] = Math.max(maxY[i0], j);
			}
		}
		
	}
	
	
	/**
	 * Returns the unit normal of the first pair of consecutive non-zero, non-parallel edges,
	 * oriented by vertex order. With fewer than 3 points or all points collinear, it returns the
	 * zero vector.
	 */
	public Vector3f computeNormal(Vector<Point3f> pointList)	{
		Vector3f normale = new Vector3f();
		
		Point3f trash = new Point3f(0,0,0);
		Vector3f vect1 = new Vector3f(trash);
		Vector3f vect2 = new Vector3f(trash);
		for(int n = 0; n + 2 < pointList.size(); n++)	{
			vect1.set(pointList.get(n+1));
			vect1.sub(pointList.get(n));
			if(vect1.length() > 0)	{
				vect1.normalize();
				vect2.set(pointList.get(n+2));
				vect2.sub(pointList.get(n+1));
				if(vect2.length() > 0)	{
					vect2.normalize();
					normale = new Vector3f();
					normale.cross(vect1, vect2);// exterior rule for the cross product
					float norm = normale.length();
					if(norm > 0)	{
						normale.normalize();

						return normale;
					}
				}
			}
		}
		// no plane found -> vector null
		return normale;
	}
	
	


}

package jeeb.workspace.sunrapp.mmr;

import java.util.ArrayList;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.geometry.mesh.Polygon3D;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;

/**
 * Projects mesh faces along a direction onto the plane z = 0 and rasterizes them into pixels
 * carrying the source height.
 */
public class MeshProjection {
	
	/**			Pixel class					*/
	
	public class Pixel {
		
		public int i, j;
		public float val;
		
		/** Constructor */
		public Pixel(int i, int j, float val) {
			this.i = i;
			this.j = j;
			this.val = val;
		}
	}

	
	/**			Constructor					*/
	
	/** Constructor */
	public MeshProjection() {
		
	}
	
	
	/**	projectOnGround(SimpleMesh mesh, int id, Vector3f direction, 
	 * 			Point3f sceneOrigin, int xTableSize, int yTableSize, 
	 * 			float xPixelSize, float yPixelSize, float[] projectArea)	*/
	
	public ArrayList<Pixel> projectOnGround(SimpleMesh mesh, int id, 
			Vector3f direction, Point3f sceneOrigin, int xTableSize, int yTableSize, 
			float xPixelSize, float yPixelSize, float[] projectArea) {
		ArrayList<Pixel> projection = new ArrayList<Pixel>();
		
		// Each path lists the point indices of one face. Pixels of all faces are appended without
		// merging overlaps, and projectArea keeps accumulating.
		for(int f=0; f<mesh.getPaths().length; f++) {
			Point3f[] pts = new Point3f[mesh.getPaths()[f].length];
			int n=0;
			for(int p : mesh.getPaths()[f]) {
				pts[n] = mesh.getPoints()[p];
				n++;
			}
			Polygon3D pol = new Polygon3D(pts);
			
			projection.addAll(projectPolygon(pol, direction, id, sceneOrigin, 
					xTableSize, yTableSize, xPixelSize, yPixelSize, projectArea));
		}
		
		return projection;
	}
	
	
	/**	projectPolygon(Polygon3D pol, Vector3f direction, int id, 
	 * 			Point3f sceneOrigin, int xTableSize, int yTableSize, 
	 * 			float xPixelSize, float yPixelSize, float[] projectArea)	*/
	
	public ArrayList<Pixel> projectPolygon(Polygon3D pol, Vector3f direction, 
			int id, Point3f sceneOrigin, int xTableSize, int yTableSize, float xPixelSize, 
			float yPixelSize, float[] projectArea) {
		
		
		// etape 1 : projection des points du polygone
		
		ArrayList<Pixel> projection = new ArrayList<Pixel>();
		
		Vector<Point3f> points = new Vector<Point3f>();
		
		Point3f[] pp = new Point3f[pol.getPoints().length];
		int n = 0;
		for(Point3f point : pol.getPoints()) {
			Point3f pt = projectPoint(point, direction);
			// Copied in scene units before pt is turned into pixel units in place, so the exact
			// projected area can be computed.
			pp[n] = new Point3f(pt.x, pt.y, 0f);
			n++;
			// conversion coordinates of the projected point into pixels
			pt.x = (pt.x-sceneOrigin.x)/xPixelSize;
			pt.y = (pt.y-sceneOrigin.y)/yPixelSize;
			
			points.add(pt);
		}
		
		// definition of the extreme pixels
		Point3f pt = points.get(0);
		// z keeps the original height, so kMin and kMax bound the values written to pixels.
		int iMin = (int)Math.floor(pt.x);
		int iMax = (int)Math.ceil(pt.x);
		int jMin = (int)Math.floor(pt.y);
		int jMax = (int)Math.ceil(pt.y);
		float kMin = pt.z;
		float kMax = pt.z;
		
		for(int p=1; p<points.size(); p++) {
			pt = points.get(p);
			iMin = Math.min(iMin, (int)Math.floor(pt.x));
			iMax = Math.max(iMax, (int)Math.ceil(pt.x));
			jMin = Math.min(jMin, (int)Math.floor(pt.y));
			jMax = Math.max(jMax, (int)Math.ceil(pt.y));
			kMin = Math.min(kMin, pt.z);
			kMax = Math.max(kMax, pt.z);
		}
		
		
		// calcul des pixels de bords
		int[] minY = new int[iMax-iMin+1];
		int[] maxY = new int[iMax-iMin+1];
		for(int i=iMin; i<=iMax; i++) {
			int ii = i-iMin;
			minY[ii] = jMax;
			maxY[ii] = jMin;
		}
		
		for(int p=0; p<points.size(); p++) {
			getBorderPixels(points.get(p), points.get((p+1)%points.size()), iMin, minY, maxY);
		}
		
		
		// calcul de la pente
		Vector3f normal = computeNormal(points);
		float cx, cy;
		// For a near-zero normal z the slopes fall back to direction.z times the normal. A zero
		// normal from collinear points gives flat pixels at the first point's height.
		if( Math.abs(normal.z)>1e-5f ) {
			cx = normal.x / normal.z;
			cy = normal.y / normal.z;
		} else {
			cx = direction.z * normal.x;
			cy = direction.z * normal.y;
		}
		
		// Extrapolated to the corner (iMin, jMin) so that zPoint0 - cx*ni - cy*nj gives the first
		// point's height at its own position.
		float zPoint0 = points.get(0).getZ();
		zPoint0 += cx * (points.get(0).getX()-iMin);
		zPoint0 += cy * (points.get(0).getY()-jMin);
		
		// remplissage des pixels
		int nbHits = 0;
		
		for(int i=iMin; i<iMax; i++) {
			int ni = i-iMin;
			float zi_pix = zPoint0 - cx * ni;
			for(int j=minY[ni]; j<maxY[ni]; j++) {
				int nj = j-jMin;
				float zpix = zi_pix - cy * nj;
				zpix = Math.max(kMin, zpix);
				zpix = Math.min(kMax, zpix);
				projection.add(new Pixel(i, j, zpix));
				nbHits++;
			}
		}
		
		
		// sommation des aires
		float pixelArea = xPixelSize*yPixelSize;
		Polygon3D polProjected = new Polygon3D(pp);
		projectArea[0] += polProjected.getArea();
		projectArea[1] += nbHits * pixelArea;
		
		
		return projection;
	}
	
	
	/**	projectPolygonOld(Polygon3D pol, Vector3f direction, int id, 
	 * 			Point3f sceneOrigin, int xTableSize, int yTableSize, 
	 * 			float xPixelSize, float yPixelSize)	
	 * 
	 * @deprecated		*/
	
	@Deprecated
	public ArrayList<Pixel> projectPolygonOld(Polygon3D pol, Vector3f direction, 
			int id, Point3f sceneOrigin, int xTableSize, int yTableSize, float xPixelSize, 
			float yPixelSize) {
		// target pixel grid 
		ArrayList<Pixel> projection = new ArrayList<Pixel>();
		
		// projection of points
		Vector<Point3f> points = new Vector<Point3f>();
		
		for(Point3f pt : pol.getPoints()) {
			pt = projectPoint(pt, direction);
			
			// conversion coordinates of the projected point into pixels
			pt.x = (pt.x-sceneOrigin.x)/xPixelSize;
			pt.y = (pt.y-sceneOrigin.y)/yPixelSize;
			
			points.add(pt);
		}
		
		// definition of the extreme pixels
		Point3f pt = points.get(0);
		int iMin = (int)pt.x;
		int iMax = (int)pt.x;
		int jMin = (int)pt.y;
		int jMax = (int)pt.y;
		float kMin = pt.z;
		float kMax = pt.z;
		
		for(int p=1; p<points.size(); p++) {
			pt = points.get(p);
			iMin = Math.min(iMin, (int)pt.x);
			iMax = Math.max(iMax, (int)pt.x);
			jMin = Math.min(jMin, (int)pt.y);
			jMax = Math.max(jMax, (int)pt.y);
			kMin = Math.min(kMin, (int)pt.z);
			kMax = Math.max(kMax, (int)pt.z);
		}
		
		
		// calcul des pixels de gauche, droite et verticaux
		int[] minY = new int[iMax-iMin+1];
		int[] maxY = new int[iMax-iMin+1];
		for(int i=iMin; i<=iMax; i++) {
			int ii = i-iMin;
			minY[ii] = jMax;
			maxY[ii] = jMin;
		}
		
		for(int p=0; p<points.size(); p++) {
			getBorderPixels(points.get(p), points.get((p+1)%points.size()), iMin, minY, maxY);
		}
		
		
		// calcul de la pente
		Vector3f normal = computeNormal(points);
		float cx, cy;
		if( Math.abs(normal.z)>1e-5f ) {
			cx = normal.x / normal.z;
			cy = normal.y / normal.z;
		} else
		{
			cx = direction.z * normal.x;
			cy = direction.z * normal.y;
		}
		
		float zPoint0 = points.get(0).getZ();
		zPoint0 += cx * (points.get(0).getX()-iMin);
		zPoint0 += cy * (points.get(0).getY()-jMin);
		
		
		// remplissage des pixels
		for(int i=iMin; i<=iMax; i++) {
			int ni = i-iMin;
			float zi_pix = zPoint0 - cx * ni;
			for(int j=minY[ni]; j<maxY[ni]; j++) {
				int nj = j-jMin;
				float zpix = zi_pix - cy * nj;
				zpix = Math.max(kMin, zpix);
				zpix = Math.min(kMax, zpix);
				projection.add(new Pixel(i, j, zpix));
			}
		}
		
		return projection;
	}


	
	/**			Projecting point			*/
	
	
	/**	projectPoint(Point3f pt, Vector3f direction)	*/
	
	private static Point3f projectPoint(Point3f pt, Vector3f direction) {
		// A horizontal direction never reaches z = 0, and the null makes projectPolygon throw
		// NullPointerException.
		if(direction.getZ() == 0.) {
			return null;
		}
		
		// Slides along direction to z = 0. For (1, 2, 3) and direction (1, 0, -1), dZ is 3, giving
		// (4, 2) with Z kept at 3.
		float dZ = -pt.z/direction.getZ();
		float X = pt.x+direction.getX()*dZ;
		float Y = pt.y+direction.getY()*dZ;
		float Z = pt.z;
		
		return new Point3f(X, Y, Z);
	}


	/**			Bordure des pixels			*/
	
	
	/** getBorderPixels(Point3f p1, Point3f p2, int iOrigin, int[] minY, int[] maxY)	*/
	
	public static void getBorderPixels(Point3f p1, Point3f p2, int iOrigin, int[] minY, int[] maxY) {
		
		Point3f pMin;
		Point3f pMax;
		
		if(p1.x<p2.x) {
			pMin = new Point3f(p1);
			pMax = new Point3f(p2);
		} else {
			pMin = new Point3f(p2);
			pMax = new Point3f(p1);
		} 
		
		// if the points form a vertical line, don't do anything
		if(pMax.x-pMin.x < 1e-6) {
			return;
		}
		
		float slope = (pMax.y-pMin.y)/(pMax.x-pMin.x);
		
		int i_min = (int) Math.ceil(pMin.x);
		int i_max = (int) Math.floor(pMax.x);
		
		for(int i=i_min; i<=i_max; i++) {
			int i0 = i-iOrigin;
			float yi = pMin.y + slope * (i-pMin.x);
			int j = (int) (Math.floor(yi)+0.5);
			
			if((i0>=0) && (i0<minY.length)) {
				minY[i0] = Math.min(minY[i0], j);
				maxY[i0] = Math.max(maxY[i0], j);
			}
		}
	}
	
	
	/**		Normal computing		*/

	
	/** computeNormal(Vector<Point3f> pointList)	*/
	
	public Vector3f computeNormal(Vector<Point3f> pointList) {
		// Uses the first consecutive pair of non-zero, non-parallel edges. Fewer than three
		// points, or all collinear, returns the zero vector.
		Vector3f normale = new Vector3f();
		Point3f trash = new Point3f(0,0,0);
		Vector3f vect1 = new Vector3f(trash);
		Vector3f vect2 = new Vector3f(trash);
	
		for(int n=0; n+2<pointList.size(); n++) {
			vect1.set(pointList.get(n+1));
			vect1.sub(pointList.get(n));
			if(vect1.length()>0) {
				vect1.normalize();
				vect2.set(pointList.get(n+2));
				vect2.sub(pointList.get(n+1));
				if(vect2.length()>0) {
					vect2.normalize();
					normale = new Vector3f();
					normale.cross(vect1, vect2);
					float norm = normale.length();
					if(norm>0) {
						normale.normalize();
						return normale;
					}
				}
			}
		}
		return normale; // Null vector
	}
}

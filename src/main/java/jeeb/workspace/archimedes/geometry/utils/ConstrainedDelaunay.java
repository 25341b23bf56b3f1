package jeeb.workspace.archimedes.geometry.utils;

import java.util.ArrayList;

import javax.vecmath.Matrix3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.utils.VectorUtils;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;

import org.poly2tri.Poly2Tri;
import org.poly2tri.geometry.polygon.Polygon;
import org.poly2tri.geometry.polygon.PolygonPoint;
import org.poly2tri.triangulation.delaunay.DelaunayTriangle;

/**
 * Launches the triangulation of a polygon base only on its outline. 
 * The polygon can have any type (convex, concave, with hole etc.)
 * and the result is a set of triangles entirely defined based on the 
 * initial polygon. They cannot be anymore points defined.
 * The method involved is the constrained Delaunay 2D triangulation. 
 */
public class ConstrainedDelaunay {

	/**
	 * Threshold on the determinant of the normal-equation matrix. At or below it the fit is
	 * treated as singular and the normal is taken from the first three points instead. The test is
	 * absolute, so it depends on the scale of the coordinates.
	 */
	public static final float EPSILON_MATINVERT = (float) 0.0001;

	/**
	 * Create triangles from the points of a polygon boundary.
	 * @param polygonBoundaryCoordinates	Points defining the polygon of 
	 * 										which we want to triangulate.
	 * @return	The index in the boundary points of each of the three 
	 * 			points defining one triangle.
	 */
	public static int[][] polygon2Triangle(float[][] polygonBoundaryCoordinates){

		//ArrayList of all polygon points
		ArrayList<PolygonPoint> points = new ArrayList<PolygonPoint>();
		// Only the first two coordinates of each row are read. The outline must already lie in the
		// XY plane, and each row needs at least two entries.
		for (int i = 0; i < polygonBoundaryCoordinates.length; i++) {
			points.add(new PolygonPoint(polygonBoundaryCoordinates[i][0], polygonBoundaryCoordinates[i][1]));
		}

		//Poly2Tri
		Polygon myTriangulation = new org.poly2tri.geometry.polygon.Polygon(points);
		Poly2Tri.triangulate(myTriangulation);

		//Prepare the output
		int path[][] = new int[myTriangulation.getTriangles().size()][3];
		for (int i = 0; i < myTriangulation.getTriangles().size(); i++) {
			for (int j = 0; j < myTriangulation.getTriangles().get(i).points.length; j++) {
				// Index into the triangulation's own point list. indexOf returns -1 if a vertex is
				// not found there, and that value is stored without any check.
				path[i][j] = myTriangulation.getPoints().indexOf(myTriangulation.getTriangles().get(i).points[j]);
			}
		}

		return path;
	}

	/**
	 * Given a mesh with planar polygonal faces, this method will replace each polygon 
	 * by its triangulation. The new triangle mesh will have the same point list of the 
	 * input mesh, but its faces will have been replaced by a set of triangles. 
	 * 
	 * @param mesh The polygon mesh to be triangulated. All its faces should be planar.
	 * @return A triangle mesh with the same point list that contains the triangulated 
	 * 			version of the original mesh.
	 */
	public static SimpleMesh polygonMeshToTriangleMesh(SimpleMesh mesh){

		//Initial mesh
		int[][] meshPath = mesh.getPaths();
		// The output mesh reuses this same point array, so face indices stay valid without
		// remapping.
		Point3f[] meshPoints = mesh.getPoints();

		//New structures
		ArrayList<Integer[]> newPath = new ArrayList<Integer[]>();

		int nPoly = meshPath.length;		
		for (int i = 0; i < nPoly; i++){

			int nPoints = meshPath[i].length;

			//Prepare list of points of the polygon
			Point3f[] projPoints = new Point3f[nPoints];
			for (int j = 0; j < nPoints; j++)
				projPoints[j] = meshPoints[meshPath[i][j]];

			//Project points in a plane
			Vector3d planeNormal = leastSquareFittingPlan(projPoints);
			// The projected x and y are local in-plane coordinates. Only the face's corner order
			// links them back to the mesh.
			ArrayList<PolygonPoint> points = projectionIntoPlane(projPoints,planeNormal);

			//Poly2Tri
			Polygon myTriangulation = new org.poly2tri.geometry.polygon.Polygon(points);		
			// A failure on any single face aborts the whole conversion and returns null. Faces
			// already triangulated are discarded.
			try{
				Poly2Tri.triangulate(myTriangulation);
			}catch (Exception e){
				e.printStackTrace();
				System.out.println(myTriangulation.getPoints());
				System.out.println("nb poly: " + nPoly);
				return null;
			}


			//Prepare the output
			Integer path[][] = new Integer[myTriangulation.getTriangles().size()][3];
			

			// On an invalid triangle, the remaining triangles of this polygon are skipped
			triangleLoop:
			for (int j = 0; j < myTriangulation.getTriangles().size(); j++) {
				for (int k = 0; k < myTriangulation.getTriangles().get(j).points.length; k++){
					// These are positions within face i, not mesh indices. meshPath[i][...] below
					// converts them to global point indices.
					path[j][k] = myTriangulation.getPoints().indexOf(myTriangulation.getTriangles().get(j).points[k]);
				}

				Integer tmpPath[] = new Integer[3];

				// The labelled break leaves the outer triangle loop before newPath.add. The
				// half-filled tmpPath is dropped, and so are the remaining triangles of this face.
				// Triangles of this face that were added earlier are kept.
				for (int k = 0; k < 3; k++){
					if (path[j][k] == -1){
						System.out.println("[PolygonMeshToTriangleMesh] ERROR: Invalid Polygon, Triangulation failed");
						String strpath = "";
						for (int ip = 0; ip < meshPath[i].length; ip++){
							strpath += meshPath[i][ip];
							if (ip < meshPath[i].length - 1) strpath += "\t";
						}
						System.out.println("Polygon#" + i + " (Path: " + strpath + ")");
						System.out.println("Points:");
						for (int ip = 0; ip < meshPath[i].length; ip++){
							System.out.println("\t[Path_idx = " + meshPath[i][ip] + "]: " + meshPoints[meshPath[i][ip]]);
						}
						System.out.println("Triangulation result:");
						for (int ip = 0; ip < path[j].length; ip++){
							System.out.println("\t[New Path_idx = " + path[j][ip] + "]");
						}
						break triangleLoop;
					}
					else
						tmpPath[k] = meshPath[i][path[j][k]];
				}
				newPath.add(tmpPath);

			}

		}

		// Unboxes the Integer triples into the int[][] layout that SimpleMesh takes.
		int _newPath[][] = new int[newPath.size()][3];
		for (int i = 0; i < _newPath.length; i++){
			for (int j = 0; j < 3; j++){
				_newPath[i][j] = newPath.get(i)[j];
			}
		}

		return new SimpleMesh(meshPoints, _newPath);
	}


	/**
	 * Given a mesh with planar polygonal faces, this method will replace each polygon 
	 * by its triangulation. The new triangle mesh will have the same point list of the 
	 * input mesh, but its faces will have been replaced by a set of triangles. 
	 * @param meshPoints The list of points of the polygonal mesh to be triangulated.
	 * @param meshPath The list of faces of the polygonal mesh to be triangulated.
	 * @return A triangle mesh (as a SimpleMesh) with the same point list that contains the triangulated 
	 * version of the original mesh.
	 */
	public static SimpleMesh polygonMeshToTriangleMesh(Point3f[] meshPoints, int[][] meshPath){

		//New structures
		ArrayList<Integer[]> newPath = new ArrayList<Integer[]>();

		int nPoly = meshPath.length;		
		for (int i = 0; i < nPoly; i++){

			int nPoints = meshPath[i].length;

			//Prepare list of points of the polygon
			Point3f[] projPoints = new Point3f[nPoints];
			for (int j = 0; j < nPoints; j++)
				projPoints[j] = meshPoints[meshPath[i][j]];

			//Project points in a plane
			Vector3d planeNormal = leastSquareFittingPlan(projPoints);
			ArrayList<PolygonPoint> points = projectionIntoPlane(projPoints,planeNormal);

			//Poly2Tri
			Polygon myTriangulation = new org.poly2tri.geometry.polygon.Polygon(points);		
			// This overload has no try/catch, so a triangulation exception propagates to the
			// caller.
			Poly2Tri.triangulate(myTriangulation);

			//Prepare the output
			Integer path[][] = new Integer[myTriangulation.getTriangles().size()][3];

			// On an invalid triangle, the remaining triangles of this polygon are skipped
			triangleLoop:
			for (int j = 0; j < myTriangulation.getTriangles().size(); j++) {
				for (int k = 0; k < myTriangulation.getTriangles().get(j).points.length; k++){
					path[j][k] = myTriangulation.getPoints().indexOf(myTriangulation.getTriangles().get(j).points[k]);
				}

				Integer tmpPath[] = new Integer[3];

				for (int k = 0; k < 3; k++){
					if (path[j][k] == -1){
						System.out.println("[PolygonMeshToTriangleMesh] ERROR: Invalid Polygon, Triangulation failed");
						String strpath = "";
						for (int ip = 0; ip < meshPath[i].length; ip++){
							strpath += meshPath[i][ip];
							if (ip < meshPath[i].length - 1) strpath += "\t";
						}
						System.out.println("Polygon#" + i + " (Path: " + strpath + ")");
						System.out.println("Points:");
						for (int ip = 0; ip < meshPath[i].length; ip++){
							System.out.println("\t[Path_idx = " + meshPath[i][ip] + "]: " + meshPoints[meshPath[i][ip]]);
						}
						System.out.println("Triangulation result:");
						for (int ip = 0; ip < path[j].length; ip++){
							System.out.println("\t[New Path_idx = " + path[j][ip] + "]");
						}
						break triangleLoop;
					}
					else
						tmpPath[k] = meshPath[i][path[j][k]];
				}
				newPath.add(tmpPath);

			}

		}

		int _newPath[][] = new int[newPath.size()][3];
		for (int i = 0; i < _newPath.length; i++){
			for (int j = 0; j < 3; j++){
				_newPath[i][j] = newPath.get(i)[j];
			}
		}

		return new SimpleMesh(meshPoints, _newPath);
	}

	/**
	 * Find a plane that minimizes the least square distances to 
	 * the points of a list.
	 * @param points	Points list in which we have to find a plane
	 * @return	The normalized normal of the plane, oriented along 
	 * 			the winding of the points.
	 */
	public static Vector3d leastSquareFittingPlan(Point3f[] points){
		// Fits z = a*x + b*y + c through the normal equations. Solving gives (a, b, c), and (a, b,
		// -1) is then a normal of the plane. Example: points on z = 2x give a = 2, b = 0, so the
		// normal is (2, 0, -1) before normalising.
		double sumx = 0;
		double sumy = 0;
		double sumz = 0;
		double sumxy = 0;
		double sumxz = 0;
		double sumyz = 0;
		double sumxx = 0;
		double sumyy = 0;
		double sumzz = 0;

		//Number of points
		int nbPoints = points.length;
		//3d least square
		for (int k = 0; k < nbPoints; k++){
			sumxx += points[k].x*points[k].x;
			sumxy += points[k].x*points[k].y;
			sumx += points[k].x;
			sumxz += points[k].x*points[k].z;
			sumyy += points[k].y*points[k].y;
			sumyz += points[k].y*points[k].z;
			sumzz += points[k].z*points[k].z;
			sumy += points[k].y;
			sumz += points[k].z;
		}

		Matrix3d sMatrix = new Matrix3d();
		sMatrix.m00 = sumxx;
		sMatrix.m01 = sumxy;
		sMatrix.m02 = sumx;
		sMatrix.m10 = sumxy;
		sMatrix.m11 = sumyy;
		sMatrix.m12 = sumy;
		sMatrix.m20 = sumx;
		sMatrix.m21 = sumy;
		sMatrix.m22 = nbPoints;

		Vector3d secondMemberVector = new Vector3d();
		secondMemberVector.x = sumxz;
		secondMemberVector.y = sumyz;
		secondMemberVector.z = sumz;

		Vector3d solutionVector;

		// A plane parallel to z, such as all points with x = 0, makes this matrix singular. In
		// that case the branch below is used. It needs at least three points whose first three are
		// not collinear.
		if (sMatrix.determinant() > EPSILON_MATINVERT){
			sMatrix.invert();
			sMatrix.transform(secondMemberVector);
			solutionVector = new Vector3d(secondMemberVector.x,secondMemberVector.y,-1.0);
		}
		//Polygone plan
		else{
			Vector3d vertex1 = new Vector3d(points[1].x - points[0].x, points[1].y - points[0].y, points[1].z - points[0].z); 
			Vector3d vertex2 = new Vector3d(points[2].x - points[1].x, points[2].y - points[1].y, points[2].z - points[1].z);
			solutionVector = new Vector3d();
			solutionVector.cross(vertex1, vertex2);
			solutionVector.normalize();
		}

		//Orientation 
		solutionVector.normalize();
		Vector3f meanPolygonOrientation = new Vector3f();
		// Sums the cross products of consecutive edge pairs. Indices wrap at the last two
		// vertices. For 4 points the triples are (0,1,2), (1,2,3), (2,3,0), (3,0,1).
		for (int i = 0; i < nbPoints; i ++){
			int i0 = i + 0;
			int i1 = i + 1;
			int i2 = i + 2;
			if (i == nbPoints - 2){
				i0 = i + 0;
				i1 = i + 1;
				i2 = 0;
			}
			else if (i == nbPoints - 1){
				i0 = i + 0;
				i1 = 0;
				i2 = 1;
			}
				Vector3f vertex1 = new Vector3f(points[i1].x - points[i0].x, points[i1].y - points[i0].y, points[i1].z - points[i0].z); 
				Vector3f vertex2 = new Vector3f(points[i2].x - points[i1].x, points[i2].y - points[i1].y, points[i2].z - points[i1].z);
				
				Vector3f normal = new Vector3f();
				normal.cross(vertex1,vertex2);
				
				meanPolygonOrientation.add(normal);
		}
		// Flips the fitted normal to agree with the vertex winding. A dot product of exactly 0
		// gives the negated vector.
		if (solutionVector.dot(new Vector3d(meanPolygonOrientation.x, meanPolygonOrientation.y, meanPolygonOrientation.z)) > 0){
			return new Vector3d(solutionVector.x, solutionVector.y, solutionVector.z);
		}
		else
			return new Vector3d(-solutionVector.x, -solutionVector.y, -solutionVector.z);
	}

	/**
	 * This method is looking for a local coordinate system defined by the 
	 * normal of the plane. Once it's done, the method project every points
	 * in the plane corresponding to the plane defined in entry.
	 * @param points	Point3f which is an instance of array of points 
	 * 					we seek to project into a plane
	 * @param vecteurS	Vector3d which is an instance of the normal of 
	 * 					the plane in which the points are projected
	 * @return			an ArrayList of PolygonPoint which are the points 
	 * 					projected on the plane.	
	 */
	public static ArrayList<PolygonPoint> projectionIntoPlane(Point3f [] points, Vector3d vecteurS){

		//Local coordinate system
		Vector3d x3 = new Vector3d(vecteurS.x,vecteurS.y,vecteurS.z);
		// x2 = x3 x x1, so x1 x x2 has a positive component along x3 whenever x1 is not parallel
		// to x3. A winding that is counter-clockwise about the normal therefore stays
		// counter-clockwise in the (x, y) plane passed to the triangulation.
		Vector3d x1 = VectorUtils.getOrthogonalVector(x3);
		Vector3d x2 = new Vector3d();
		x2.cross(x3, x1);
		x2.normalize();

		//Number of points
		int nbPoints = points.length;

		//Result array
		ArrayList<PolygonPoint> projTabPoints = new ArrayList<PolygonPoint>();

		for (int i = 0; i < nbPoints; i++) {
			Vector3d pt = new Vector3d(points[i].x, points[i].y, points[i].z);
			double x = x1.dot(pt);
			double y = x2.dot(pt);
			double z = x3.dot(pt);
			// z is the distance along the normal. The triangulation uses x and y.
			projTabPoints.add(new PolygonPoint(x,y,z));
		}
		return projTabPoints;
	}

}

/*
 * Triangulates polygons with poly2tri. polygon2Triangle takes flat 2D outlines. The
 * polygonMeshToTriangleMesh overloads take 3D polygonal faces: they fit each face's plane with
 * leastSquareFittingPlan, flatten its vertices into that plane with projectionIntoPlane,
 * triangulate, and map the triangle corners back to the mesh's original point indices. The
 * resulting SimpleMesh reuses the input point array and replaces only the paths, now with
 * three-index triangles. If a triangle corner cannot be matched back to an input vertex, the code
 * prints diagnostics and drops that triangle and the rest of that face's triangles.
 */
package jeeb.workspace.sunrapp.geometry.utils;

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

public class ConstrainedDelaunay {

	/**
	 * Determinant threshold for the least-squares system; at or below it, the plane normal comes
	 * from the first two polygon edges instead of the matrix inverse.
	 */
	public static final float EPSILON_MATINVERT=1e-4f;

	
	/**
	 * Returns one row per triangle holding three positions within the input outline, found by
	 * looking up each triangle vertex in the polygon's point list with indexOf; a vertex not in
	 * that list yields -1. Only columns 0 and 1 of each input row are read.
	 */
	public static int[][] polygon2Triangle(float[][] polygonBoundaryCoordinates) {

		ArrayList<PolygonPoint> points = new ArrayList<PolygonPoint>();
		for (int i = 0; i < polygonBoundaryCoordinates.length; i++) {
			points.add(new PolygonPoint(polygonBoundaryCoordinates[i][0], polygonBoundaryCoordinates[i][1]));
		}

		Polygon myTriangulation = new Polygon(points);
		Poly2Tri.triangulate(myTriangulation);		
		
		int[][] path = new int [myTriangulation.getTriangles().size()][3];
		
		for(int i = 0;i<myTriangulation.getTriangles().size();i++){

			for(int j = 0;j<myTriangulation.getTriangles().get(i).points.length;j++){
				path[i][j]= myTriangulation.getPoints().indexOf(myTriangulation.getTriangles().get(i).points[j]);
			}
		}
		return path;
		
	}

	
	/**
	 * Each face in meshPath is triangulated on its own: its vertices are gathered, projected onto
	 * their best-fit plane and passed to poly2tri. Triangle corners come back as positions within
	 * the face and are translated through meshPath[i] into mesh point indices.
	 */
	public static SimpleMesh polygonMeshToTriangleMesh(SimpleMesh mesh){
		int[][] meshPath = mesh.getPaths();
		Point3f[] meshPoints = mesh.getPoints();
		
		ArrayList<Integer[]> newPath = new ArrayList<Integer[]>();
		
		int nPoly = meshPath.length;
		for(int i=0;i<nPoly;i++){
			
			int nPoints = meshPath[i].length;
			Point3f[] projPoints = new Point3f[nPoints];
			for(int j = 0 ; j<nPoints; j++){
				projPoints[j] = meshPoints[meshPath[i][j]];
			}			
			
			Vector3d planeNormal = leastSquareFittingPlan(projPoints);
			// Projection keeps the face's vertex order, so position j in the poly2tri polygon
			// corresponds to meshPath[i][j].
			ArrayList<PolygonPoint> points = projectionIntoPlane(projPoints,planeNormal);
			
			Polygon myTriangulation = new Polygon(points);
			Poly2Tri.triangulate(myTriangulation);		

			
			
			
			Integer[][] newPolygonPath = new Integer [myTriangulation.getTriangles().size()][3];
			
			// The label lets the failure branch abandon the current triangle and every remaining
			// triangle of this face at once.
			triangles_loop : for(int j = 0;j<myTriangulation.getTriangles().size();j++){
				for(int k = 0;k<myTriangulation.getTriangles().get(j).points.length;k++){
					newPolygonPath[j][k]= myTriangulation.getPoints().indexOf(myTriangulation.getTriangles().get(j).points[k]);
				}
				
				Integer[] tmpNewPolygonPath = new Integer [3];
				for(int k = 0 ; k< 3 ; k ++){
					// -1 means indexOf did not find this triangle vertex among the face's points,
					// so it has no mesh index; the face path, its points and the local triangle
					// are printed instead.
					if(newPolygonPath[j][k]==-1){
						System.out.println("[PolygonMeshToTriangleMesh] ERROR: Invalid Polygon, Triangulation failed");
						String strpath = "";
						for(int ip = 0 ; ip <meshPath[i].length ;ip++){
							strpath+=meshPath[i][ip];
							if(ip<meshPath[i].length-1)
								strpath+="\t";
						}
						System.out.println("Polygon#"+i+" (Path: "+strpath+")");
						System.out.println("Points:");
						for(int ip = 0 ; ip <meshPath[i].length ;ip++){
							System.out.println("\t[Path_idx = "+meshPath[i][ip]+"]: "+meshPoints[meshPath[i][ip]]);
						}
						System.out.println("Triangulation result:");
						for(int ip = 0 ; ip <newPolygonPath[j].length ;ip++){
							System.out.println("\t[New Path_idx = "+newPolygonPath[j][ip]+"]");
						}
						break triangles_loop;
					}
					
					// Local-to-global mapping: for example, face path [7,3,5,9] and local triangle
					// (0,2,3) give mesh triangle (7,5,9).
					tmpNewPolygonPath[k] = meshPath[i][newPolygonPath[j][k]];
					
				}				
				
				// Reached only when all three corners mapped, since a -1 breaks out of the
				// triangle loop before this add.
				newPath.add(tmpNewPolygonPath);
				
			}
			
		}		
		

		// Unboxes the triangles collected from all faces into the primitive int[][] form
		// SimpleMesh takes; the point array is passed on as it came in.
		int[][] _newPath = new int[newPath.size()][3];		

		for(int i = 0; i<_newPath.length;i++){
			for(int j = 0 ; j<3 ; j++){
				_newPath[i][j] = newPath.get(i)[j];
			}
		}		
		
		
		return new SimpleMesh(meshPoints, _newPath);
		
	}

	
	/**
	 * Same per-face steps as the SimpleMesh overload, with points and paths passed in directly.
	 */
	public static SimpleMesh polygonMeshToTriangleMesh(Point3f[]meshPoints, int[][]meshPath){
		
		ArrayList<Integer[]> newPath = new ArrayList<Integer[]>();
		
		int nPoly = meshPath.length;
		for(int i=0;i<nPoly;i++){
			
			int nPoints = meshPath[i].length;
			Point3f[] projPoints = new Point3f[nPoints];
			for(int j = 0 ; j<nPoints; j++){
				projPoints[j] = meshPoints[meshPath[i][j]];
			}			
			
			Vector3d planeNormal = leastSquareFittingPlan(projPoints);
			ArrayList<PolygonPoint> points = projectionIntoPlane(projPoints,planeNormal);
			
			Polygon myTriangulation = new Polygon(points);
			Poly2Tri.triangulate(myTriangulation);		

			
			
			
			Integer[][] newPolygonPath = new Integer [myTriangulation.getTriangles().size()][3];
			
			triangles_loop : for(int j = 0;j<myTriangulation.getTriangles().size();j++){
				for(int k = 0;k<myTriangulation.getTriangles().get(j).points.length;k++){
					newPolygonPath[j][k]= myTriangulation.getPoints().indexOf(myTriangulation.getTriangles().get(j).points[k]);
				}
				
				Integer[] tmpNewPolygonPath = new Integer [3];
				for(int k = 0 ; k< 3 ; k ++){
					if(newPolygonPath[j][k]==-1){
						System.out.println("[PolygonMeshToTriangleMesh] ERROR: Invalid Polygon, Triangulation failed");
						String strpath = "";
						for(int ip = 0 ; ip <meshPath[i].length ;ip++){
							strpath+=meshPath[i][ip];
							if(ip<meshPath[i].length-1)
								strpath+="\t";
						}
						System.out.println("Polygon#"+i+" (Path: "+strpath+")");
						System.out.println("Points:");
						for(int ip = 0 ; ip <meshPath[i].length ;ip++){
							System.out.println("\t[Path_idx = "+meshPath[i][ip]+"]: "+meshPoints[meshPath[i][ip]]);
						}
						System.out.println("Triangulation result:");
						for(int ip = 0 ; ip <newPolygonPath[j].length ;ip++){
							System.out.println("\t[New Path_idx = "+newPolygonPath[j][ip]+"]");
						}
						break triangles_loop;
					}
					
					tmpNewPolygonPath[k] = meshPath[i][newPolygonPath[j][k]];
					
				}				
				
				newPath.add(tmpNewPolygonPath);
				
			}
			
		}		
		

		int[][] _newPath = new int[newPath.size()][3];		

		for(int i = 0; i<_newPath.length;i++){
			for(int j = 0 ; j<3 ; j++){
				_newPath[i][j] = newPath.get(i)[j];
			}
		}		
		
		
		return new SimpleMesh(meshPoints, _newPath);
		
	}	

	
	/**
	 * Fits z = a*x + b*y + c to the points by least squares and returns (a, b, -1) normalized,
	 * oriented to agree with the polygon's winding. The matrix and right-hand side below are the
	 * normal equations, built from the sums of x, y, z and their pairwise products over all
	 * points.
	 */
	public static Vector3d leastSquareFittingPlan(Point3f[]points){
		double sumx,sumy,sumz,sumxy,sumxz,sumyz,sumxx,sumyy,sumzz;
		sumx=sumy=sumz=sumxy=sumxz=sumyz=sumxx=sumyy=sumzz=0;
		int nbPoints;

		nbPoints=points.length;

		for(int k=0;k<nbPoints;k++)
		{  
			sumxx+=points[k].x*points[k].x;
			sumxy+=points[k].x*points[k].y;
			sumx+=points[k].x;
			sumxz+=points[k].x*points[k].z;
			sumyy+=points[k].y*points[k].y;
			sumyz+=points[k].y*points[k].z;
			sumzz+=points[k].z*points[k].z;
			sumy+=points[k].y;
			sumz+=points[k].z;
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

		Vector3d solutionVector = new Vector3d();

		// A near-singular system, such as a face parallel to the z axis where z is not a function
		// of x and y, falls back to the cross product of the first two edges, which reads the
		// first three points.
		if(sMatrix.determinant()>EPSILON_MATINVERT)
		{
			sMatrix.invert();
			sMatrix.transform(secondMemberVector);
			// After transform the vector holds (a, b, c); for points on z = 2x + 3y + 1 that gives
			// (2, 3, 1) and the unnormalized normal (2, 3, -1).
			solutionVector = new Vector3d(secondMemberVector.x,secondMemberVector.y,-1);			
		}
		else
		{
			Vector3d vertex1 = new Vector3d (points[1].x-points[0].x,points[1].y-points[0].y,points[1].z-points[0].z);
			Vector3d vertex2 = new Vector3d (points[2].x-points[1].x,points[2].y-points[1].y,points[2].z-points[1].z);			
			solutionVector.cross(vertex1,vertex2);
			solutionVector.normalize();
		}

		solutionVector.normalize();

		// Sums the cross products of every pair of consecutive edges, wrapping around the closed
		// outline, to get a direction that follows the vertices' winding.
		Vector3f meanPolygonOrientation = new Vector3f();
		int i0,i1,i2;
		for(int i=0;i<nbPoints;i++)
		{
			i0 = i+0;
			i1 = i+1;
			i2 = i+2;

			// The last two iterations wrap indices: with 4 points, i = 2 uses vertices 2, 3, 0 and
			// i = 3 uses 3, 0, 1.
			if (i==nbPoints-2)
			{
				i0 = i+0;
				i1 = i+1;
				i2 = 0;
			}
			else if(i==nbPoints-1)
			{
				i0 = i;
				i1 = 0;
				i2 = 1;
			}
			Vector3f vertex1 = new Vector3f (points[i1].x-points[i0].x,points[i1].y-points[i0].y,points[i1].z-points[i0].z);
			Vector3f vertex2 = new Vector3f (points[i2].x-points[i1].x,points[i2].y-points[i1].y,points[i2].z-points[i1].z);
			Vector3f normal = new Vector3f();
			normal.cross(vertex1,vertex2);
			meanPolygonOrientation.add(normal);
		}

		// Flips the fitted normal when it points against the winding direction; a dot product of
		// exactly zero also takes the flipped branch.
		if(solutionVector.dot(new Vector3d(meanPolygonOrientation.x,meanPolygonOrientation.y,meanPolygonOrientation.z))>0)
			return new Vector3d(solutionVector.x,solutionVector.y,solutionVector.z);
		else
			return new Vector3d(-solutionVector.x,-solutionVector.y,-solutionVector.z);
	}


	/**
	 * Expresses each point in a frame whose third axis is vecteurS: x and y are its components
	 * along two axes perpendicular to vecteurS and feed the 2D triangulation, while z keeps the
	 * component along vecteurS.
	 */
	public static  ArrayList<PolygonPoint> projectionIntoPlane(Point3f[]points,Vector3d vecteurS){

		Vector3d x3 = new Vector3d(vecteurS.x,vecteurS.y,vecteurS.z);
		Vector3d x1 = VectorUtils.getOrthogonalVector(x3);
		Vector3d x2 = new Vector3d();		
		// x2 completes the frame, perpendicular to both x3 and x1.
		x2.cross(x3,x1);		
		x2.normalize();

		int nbPoints = points.length;
		ArrayList<PolygonPoint> projTabPoints = new ArrayList<PolygonPoint> ();
		
		for(int i=0;i<nbPoints;i++)
		{
			Vector3d pt = new Vector3d(points[i].x,points[i].y,points[i].z);
			double x = x1.dot(pt);
			double y = x2.dot(pt);
			double z = x3.dot(pt);
			projTabPoints.add(new PolygonPoint(x, y, z));
		}

		return projTabPoints;
	}
	
	
}

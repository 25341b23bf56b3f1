package jeeb.lib.archimed2.geometry.utils;

import java.util.ArrayList;

import javax.vecmath.Matrix3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.geometry.mesh.SimpleMesh;

import org.poly2tri.Poly2Tri;
import org.poly2tri.geometry.polygon.Polygon;
import org.poly2tri.geometry.polygon.PolygonPoint;

/**
 * An Utility Class for converting Polygon or PolygonMesh into Triangle
 * 
 * @ingroup Arch2Geometry
 *
 */
public class ConstrainedDelaunay
{
	/**
	 * Lower bound on the determinant of the normal-equation matrix; at or below it the
	 * least-squares solve is skipped for a cross product of the first three points.
	 */
	public static final float EPSILON_MATINVERT = 0.0001f;

	/**
	 * Triangulate a polygon
	 * 
	 * @param polygonBoundaryCoordinates
	 *            : of points. Note: should be in a plane z=cst
	 * @return An array of number of triangles new path indices
	 */
	public static int[][] polygon2Triangle(float[][] polygonBoundaryCoordinates)
	{
		// Only x and y are read from each row; z is dropped, so the polygon is triangulated as if
		// seen along the z axis.
		ArrayList<PolygonPoint> points = new ArrayList<PolygonPoint>();

		for (int i = 0; i < polygonBoundaryCoordinates.length; i++) {
			points.add(new PolygonPoint(polygonBoundaryCoordinates[i][0], polygonBoundaryCoordinates[i][1]));
		}

		Polygon myTriangulation = new Polygon(points);

		Poly2Tri.triangulate(myTriangulation);
		int[][] path;
		// Each triangle gets one row of three indices into polygonBoundaryCoordinates.
		path = new int[myTriangulation.getTriangles().size()][3];
		for (int i = 0; i < myTriangulation.getTriangles().size(); i++) {
			for (int j = 0; j < myTriangulation.getTriangles().get(i).points.length; j++) {
				// Points were added in input order, so a position in getPoints() equals the row in
				// polygonBoundaryCoordinates.
				path[i][j] = myTriangulation.getPoints().indexOf(myTriangulation.getTriangles().get(i).points[j]);
			}
		}

		return path;
	}

	/**
	 * Converts a Polygon Mesh to Triangle Mesh
	 * 
	 * @param mesh
	 *            a Simple Mesh
	 * @return the PolygonMesh equivalent in TriangleMesh
	 */
	public static SimpleMesh polygonMeshToTriangleMesh(SimpleMesh mesh)
	{
		int[][] meshPath = mesh.getPaths();
		Point3f[] meshPoints = mesh.getPoints();
		ArrayList<Integer[]> newPath = new ArrayList<Integer[]>();

		Vector3d planeNormal;
		int nPoly = meshPath.length;
		for (int i = 0; i < nPoly; i++) {

			int nPoints = meshPath[i].length;
			Point3f[] projPoints = new Point3f[nPoints];
			for (int j = 0; j < nPoints; j++) {
				// Gathers the vertices of face i in path order; position j here pairs with
				// meshPath[i][j].
				projPoints[j] = meshPoints[meshPath[i][j]];
			}
			planeNormal = leastSquareFittingPlan(projPoints);
			// The projected list keeps the same order, so a local triangle index maps back through
			// meshPath[i].
			ArrayList<PolygonPoint> points = projectionIntoPlane(projPoints, planeNormal);

			Polygon myTriangulation = new Polygon(points);

			Poly2Tri.triangulate(myTriangulation);

			Integer[][] newPolygonPath = new Integer[myTriangulation.getTriangles().size()][3];
			Integer[] tmpNewPolygonPath;
			// On a failed triangulation the remaining triangles of this polygon are skipped
			triangleLoop: for (int j = 0; j < myTriangulation.getTriangles().size(); j++) {
				for (int k = 0; k < myTriangulation.getTriangles().get(j).points.length; k++) {
					newPolygonPath[j][k] = myTriangulation.getPoints().indexOf(
							myTriangulation.getTriangles().get(j).points[k]);
				}

				tmpNewPolygonPath = new Integer[3];
				for (int k = 0; k < 3; k++) {
					// -1 means a triangle vertex was not found among this polygon's points; the
					// triangle is dropped and logged.
					if (newPolygonPath[j][k] == -1) {
						System.out.println("[PolygonMeshToTriangleMesh] ERROR: Invalid Polygon, Triangulation failed");
						String strpath = "";
						for (int ip = 0; ip < meshPath[i].length; ip++) {
							strpath += meshPath[i][ip];
							if (ip < meshPath[i].length - 1)
								strpath += "\t";
						}

						System.out
								.println("Polygon#" + i + " (Path: " + strpath + ")");

						System.out.println("Points:");
						for (int ip = 0; ip < meshPath[i].length; ip++) {
							System.out.println("\t[Path_idx = " + meshPath[i][ip] + "]: " + meshPoints[meshPath[i][ip]]);
						}
						System.out.println("Triangulation result:");
						for (int ip = 0; ip < newPolygonPath[j].length; ip++) {
							System.out.println("\t[New Path_idx = " + newPolygonPath[j][ip] + "]");
						}
						break triangleLoop;
					} else
						tmpNewPolygonPath[k] = meshPath[i][newPolygonPath[j][k]];
				}
				// Reached only when all three vertices mapped; triangles already added for this
				// face are kept.
				newPath.add(tmpNewPolygonPath);
			}
		}

		int[][] _newPath = new int[newPath.size()][3];

		for (int i = 0; i < _newPath.length; i++) {
			for (int j = 0; j < 3; j++) {
				_newPath[i][j] = newPath.get(i)[j];
			}
		}

		// The point array is passed through unchanged; only the faces are replaced by triangles.
		return new SimpleMesh(meshPoints, _newPath);
	}

	/**
	 * Computes the normal from a set of points
	 * 
	 * @param points
	 *            a set of points
	 * @return the plane normal
	 */
	public static Vector3d leastSquareFittingPlan(Point3f[] points)
	{
		/* Least Square fitting of a plan */
		double fSumx = 0, fSumy = 0, fSumz = 0, fSumxy = 0, fSumxz = 0, fSumyz = 0, fSumxx = 0, fSumyy = 0, fSumzz = 0;
		int k;
		int nbPoints = points.length; // number of points

		// Accumulates the normal equations for fitting z = a*x + b*y + d over all points.
		for (k = 0; k < nbPoints; k++) {
			fSumxx += (points[k].x * points[k].x);
			fSumxy += (points[k].x * points[k].y);
			fSumx += points[k].x;
			fSumxz += (points[k].x * points[k].z);
			fSumyy += (points[k].y * points[k].y);
			fSumyz += (points[k].y * points[k].z);
			fSumzz += (points[k].z * points[k].z);
			fSumy += points[k].y;
			fSumz += points[k].z;

		}
		Matrix3d sMatrix = new Matrix3d();
		sMatrix.m00 = fSumxx;
		sMatrix.m01 = fSumxy;
		sMatrix.m02 = fSumx;
		sMatrix.m10 = fSumxy;
		sMatrix.m11 = fSumyy;
		sMatrix.m12 = fSumy;
		sMatrix.m20 = fSumx;
		sMatrix.m21 = fSumy;
		sMatrix.m22 = nbPoints;

		Vector3d secondMemberVector = new Vector3d();
		secondMemberVector.x = fSumxz;
		secondMemberVector.y = fSumyz;
		secondMemberVector.z = fSumz;

		Vector3d solutionVector = new Vector3d();
		// Ax + By + Cz + D = 0 ==> A = solutionVector.x, B = solutionVector.y, C = solutionVector.z

		if (sMatrix.determinant() > EPSILON_MATINVERT) {
			sMatrix.invert();
			sMatrix.transform(secondMemberVector);
			// The solution is (a, b, d); d is dropped and (a, b, -1) is the unnormalized plane
			// normal.
			solutionVector = new Vector3d(secondMemberVector.x, secondMemberVector.y, -1.0);
		} else {
			// When the minimization problem is singular <=> The polygon is perpendicular to a cardinal plane
			Vector3d vertex1 = new Vector3d(points[1].x - points[0].x, points[1].y - points[0].y, points[1].z
					- points[0].z);
			Vector3d vertex2 = new Vector3d(points[2].x - points[1].x, points[2].y - points[1].y, points[2].z
					- points[1].z);
			solutionVector.cross(vertex1, vertex2);
			solutionVector.normalize();
		}

		solutionVector.normalize();

		// Orientation of the polygon from the sum of the normals of consecutive edges
		Vector3f meanPolygonOrientation = new Vector3f();
		// Consecutive edge pairs wrap around; with 4 points, i=2 uses 2,3,0 and i=3 uses 3,0,1.
		for (int i = 0; i < nbPoints; i++) {
			int i0 = i + 0;
			int i1 = i + 1;
			int i2 = i + 2;
			if (i == nbPoints - 2) {
				i0 = i + 0;
				i1 = i + 1;
				i2 = 0;
			} else if (i == nbPoints - 1) {
				i0 = i;
				i1 = 0;
				i2 = 1;
			}
			Vector3f vertex1 = new Vector3f(points[i1].x - points[i0].x, points[i1].y - points[i0].y, points[i1].z
					- points[i0].z);
			Vector3f vertex2 = new Vector3f(points[i2].x - points[i1].x, points[i2].y - points[i1].y, points[i2].z
					- points[i1].z);
			Vector3f normal = new Vector3f();
			normal.cross(vertex1, vertex2);
			meanPolygonOrientation.add(normal);
		}

		// Flips the fitted normal to agree with the vertex winding; a zero orientation sum gives
		// the negated normal.
		if (solutionVector.dot(new Vector3d(meanPolygonOrientation.x, meanPolygonOrientation.y,
				meanPolygonOrientation.z)) > 0)
			return new Vector3d(solutionVector.x, solutionVector.y, solutionVector.z);
		else
			return new Vector3d(-solutionVector.x, -solutionVector.y, -solutionVector.z);
	}

	/**
	 * Project onto a plane
	 * 
	 * @param points
	 *            an Array of focus points
	 * @param vecteurS
	 *            the plane normal
	 * @return the new points array in projected coordinates
	 */
	public static ArrayList<PolygonPoint> projectionIntoPlane(Point3f[] points, Vector3d vecteurS)
	{
		// Create basis vector in triangle plan
		Vector3d x3 = new Vector3d(vecteurS.x, vecteurS.y, vecteurS.z);
		Vector3d x1 = VectorUtils.getOrthogonalVector(x3);
		Vector3d x2 = new Vector3d();
		// x1, x2 and x3 form the in-plane axes plus the normal; x2 is normalized after the cross
		// product.
		x2.cross(x3, x1);
		x2.normalize();

		int nbPoints = points.length; // number of points

		// New position of the point in the new referential
		// Filling the array of projected points
		ArrayList<PolygonPoint> projTabPoints = new ArrayList<PolygonPoint>();
		for (int i = 0; i < nbPoints; i++) {
			Vector3d pt = new Vector3d(points[i].x, points[i].y, points[i].z);
			// x and y are in-plane coordinates; z is the offset along the normal and scales with
			// the length of vecteurS.
			double x = x1.dot(pt);
			double y = x2.dot(pt);
			double z = x3.dot(pt);

			projTabPoints.add(new PolygonPoint(x, y, z));
		}

		return projTabPoints;
	}

}

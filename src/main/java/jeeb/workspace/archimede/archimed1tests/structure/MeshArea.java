/*
 * Computes areas of planar polygons and of whole meshes. getArea gathers each face's points
 * through its path indices and adds up the polygonArea of each face. polygonArea splits a polygon
 * into a fan of triangles from its first vertex and adds signed triangle areas, so concave shapes
 * come out right. main prints the area of two eight-point test outlines.
 */
package jeeb.workspace.archimede.archimed1tests.structure;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.geometry.mesh.Mesh;

public class MeshArea {

	/**
	 * Return the area of a mesh. <br>
	 * Not restricted to convex polygons.
	 * 
	 * @param mesh The mesh
	 * @return The area of the mesh
	 */
	public static float getArea(Mesh mesh) {
		float meshArea = 0;
		Point3f[] pts = mesh.getPoints();
		for(int f=0; f<mesh.getPaths().length; f++) {
			// Each path is an array of indices into the shared point array, and this loop copies
			// those points in path order.
			Point3f[] polygonPointsList = new Point3f[mesh.getPaths()[f].length];
			for(int i=0; i<mesh.getPaths()[f].length; i++) {
				polygonPointsList[i] = pts[mesh.getPaths()[f][i]];
			}
			meshArea += polygonArea(polygonPointsList);
		}
		return meshArea;
	}
	
	public static float polygonArea(Point3f[] pts) {
	       float area = 0f;
	       Vector3f normal = new Vector3f();
	       Vector3f vecCross = new Vector3f();
	       // pts[1] is read before the loop, so fewer than two points throws, and exactly two
	       // gives 0.
	       Vector3f vec1 = new Vector3f(pts[1]);
	       vec1.sub(pts[0]);
	       for ( int n= 1; n<pts.length-1; n++)
	       {
	    	   Vector3f vec2 = new Vector3f(pts[n+1]);
	    	   vec2.sub(pts[0]);
	           vecCross.cross(vec1,vec2);
	           // The first triangle's cross product fixes the reference orientation. A later
	           // triangle that turns the opposite way gets sign -1 and is subtracted, which is how
	           // concave notches are removed.
	           if ( n == 1 ) normal = new Vector3f(vecCross);
	           // The cross product length is twice the triangle's area. For the square
	           // (0,0),(1,0),(1,1),(0,1) the two triangles give 0.5 + 0.5 = 1.
	           float triangleArea = vecCross.length()*Math.signum(normal.dot(vecCross)) / 2.0f;
	           area = area + triangleArea;
	           vec1.set( vec2 );
	       }
	       return area;
	   }
	
	public static void main(String args[]) {

		// This outline is a 10 x 10 square with a 8 x 2 notch cut from its right side, so the fan
		// sum is 100 - 16 = 84.
		Point3f[] p = new Point3f[8];
		p[0] = new Point3f(0,0,0);
		p[1] = new Point3f(10,0,0);
		p[2] = new Point3f(10,6,0);
		p[3] = new Point3f(2,6,0);
		p[4] = new Point3f(2,8,0);
		p[5] = new Point3f(10,8,0);
		p[6] = new Point3f(10,10,0);
		p[7] = new Point3f(0,10,0);
		
		float area = polygonArea(p);
		System.out.println("Area= "+area);

		p[0] = new Point3f(0,0,0);
		p[1] = new Point3f(10,0,0);
		p[2] = new Point3f(10,6,0);
		p[3] = new Point3f(6,8,0);
		p[4] = new Point3f(8,4,0);
		p[5] = new Point3f(0,8,0);
		p[6] = new Point3f(10,10,0);
		p[7] = new Point3f(0,10,0);
		
		area = polygonArea(p);
		System.out.println("Area= "+area);
		
	}
}

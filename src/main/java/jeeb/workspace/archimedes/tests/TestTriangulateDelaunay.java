/*
 * Triangulates a five-point polygon lying in the z = 0 plane with ConstrainedDelaunay and prints
 * the mesh. It then rotates the same points about the Y, X and Z axes, triangulates them again and
 * prints the result, so the output for a flat polygon and a tilted one can be compared.
 */
package jeeb.workspace.archimedes.tests;

import java.util.ArrayList;

import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.archimed2.geometry.Transformations;
import jeeb.workspace.archimedes.geometry.utils.ConstrainedDelaunay;

public class TestTriangulateDelaunay {
    
    public static void main (String [] args) throws Exception {
        
        ArrayList<Point3f> points = new ArrayList<Point3f>();
        points.add(new Point3f(0.0f, 1.0f, 0.0f));
        points.add(new Point3f(2.0f, 3.0f, 0.0f));
        points.add(new Point3f(4.0f, 2.0f, 0.0f));
        points.add(new Point3f(3.0f, 4.0f, 0.0f));
        points.add(new Point3f(1.0f, 4.0f, 0.0f));
        
        SimpleMesh newMesh = buildPolygon(points);
        System.out.println(newMesh.toString());
        
        Transformations transform = new Transformations();
        transform.setRotationAroundY((float) Math.toRadians(45.0));
        transform.setRotationAroundX((float) Math.toRadians(30.0));
        transform.setRotationAroundZ((float) Math.toRadians(20.0));
        
        // The return value of apply is not used; the second buildPolygon call reads the same
        // Point3f objects from the list.
        for(int p=0; p<points.size(); p++)
            transform.apply(points.get(p));
        
        newMesh = buildPolygon(points);
        System.out.println(newMesh.toString());
        
    }
    
    public static SimpleMesh buildPolygon(ArrayList<Point3f> pts)
    {
        // The array holds references to the list's Point3f objects, not copies of them.
        Point3f[] polPts = new Point3f[pts.size()];
        for(int p=0; p<polPts.length; p++)
        {
            polPts[p] = pts.get(p);
        }
        // A single path that lists every vertex in list order, 0 to n-1; for the five points here
        // it is {0,1,2,3,4}.
        int[][] paths = new int[1][polPts.length];
        for(int i=0; i<polPts.length; i++)
            paths[0][i] = i;
        
        return ConstrainedDelaunay.polygonMeshToTriangleMesh(polPts, paths);
        
        
    }
}

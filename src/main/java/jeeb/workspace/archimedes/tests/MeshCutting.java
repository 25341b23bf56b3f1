package jeeb.workspace.archimedes.tests;

import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.formats.OPFLoader;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.structure.geometry.util.BoundingBox3d;
import jeeb.lib.archimed2.geometry.Intersection;
import jeeb.lib.archimed2.geometry.LineSegment;
import jeeb.lib.archimed2.geometry.shapes.Plane;
import jeeb.lib.archimed2.geometry.shapes.ShapeUtils;
import jeeb.lib.archimed2.geometry.shapes.TriangulatedMesh;
import jeeb.workspace.archimedes.geometry.utils.ConstrainedDelaunay;

/**  This class is able to cut a Mesh along a plane and keep the part that is wanted.
 * Using <code> cutAtX</code>,<code> cutAtY</code> or<code> cutAtZ</code>, the user transmits a Mesh and a float.
 *  For example, for a transmitted float x, with the <code> cutAtX</code> method, the edges of the mesh crossing
 * the plane X: x are cut exactly at that plane.
 * This also works with <code> cutAtY</code> and <code> cutAtZ</code>
 * Furthermore, thanks to <code> cutBeyond</code> and <code> cutBelow</code> methods, the user can chose between the superior 
 * or inferior part of the mesh. */
public class MeshCutting
{
    /**
     * Holds the result of the latest cutEdges run in cutAtXYorZ and is read by the cutBeyond and
     * cutBelow methods right after their cut; a plane that misses the mesh sets it to false.
     * Being static, it is shared by all callers.
     */
    static boolean isCut = false;

    /**
     * An undirected mesh edge given by two point indices, stored once for all faces sharing it,
     * plus the index of the point added where the cutting plane crosses it.
     */
    private static class Adjacences
    {
        Integer[] pointIndices;

        /*
         * addedPointIndex is not shown in the final result.
         * It reprents the point that is added if cutEdge cuts an edge.
         */
        Integer addedPointIndex = null;

        Adjacences (int firstPoint, int secondPoint, int faceIndex)
        {
            pointIndices = new Integer [2];
            pointIndices[0] = firstPoint;
            pointIndices[1] = secondPoint;
        }

        void setNewPoint (int ptIndex)
        {
            addedPointIndex = ptIndex;
        }

        /**
         * @return
         *         the indices of the edge's points; when the edge has been cut,
         *         the added point is placed between its two end points.
         */
        int[] getPointIndices ()
        {
            // A new array is built on every call, so the in-place swap done by updateEdges and
            // updatePaths never alters the stored edge.
            int[] indices;
            if (addedPointIndex == null)
            {
                indices = new int [2];
                indices[0] = pointIndices[0];

                indices[1] = pointIndices[1];

            }
            else
            {
                indices = new int [3];
                indices[0] = pointIndices[0];

                indices[1] = addedPointIndex;

                indices[2] = pointIndices[1];

            }
            return indices;
        }

    }

    /**
     * A face's reference to a stored edge: its index in the edge list, with reverse set when the
     * face walks it from pointIndices[1] to pointIndices[0].
     */
    public static class FaceEdge
    {
        int index;
        boolean reverse = false;
    }

    /**
     * Returns -1 when existingEdge runs the opposite way, 1 when it runs the same way, and 0
     * otherwise. Integer equals compares values, whereas == on Integer objects would compare
     * references.
     */
    private static int checkEdge (Adjacences edge, Adjacences existingEdge)
    {
        //checking if the edge in face is in an opposite way than edge
        if (edge.pointIndices[0].equals (existingEdge.pointIndices[1]))
        {
            if (edge.pointIndices[1].equals (existingEdge.pointIndices[0]))
                return -1;
        }
        //checking if the edge in face is in the same way than edge
        else if (edge.pointIndices[0].equals (existingEdge.pointIndices[0]) && edge.pointIndices[1].equals (existingEdge.pointIndices[1]))
            return 1;
        //the edge in face is not the same than edge
        return 0;
    }

    /**
     * An edge shared by two faces is stored once, so a point added by cutEdges is seen by both
     * faces and the mesh stays connected across the cut. The search is linear, so building the
     * list grows with the square of the edge count.
     */
    private static FaceEdge getEdgeInList (Adjacences edge, ArrayList<Adjacences> edges)
    {
        FaceEdge fe = new FaceEdge ();
        for (int index = 0; index < edges.size (); index++)
        {
            Adjacences existingEdge = edges.get (index);
            int direction = checkEdge (edge, existingEdge);
            if (direction != 0)
            {
                fe.index = index;
                if (direction < 0)
                {
                    fe.reverse = true;
                }
                return fe;
            }
        }
        // A new edge is stored in the direction the current face walks it, so its reverse flag is
        // false.
        edges.add (edge);
        fe.index = edges.size () - 1;
        fe.reverse = false;
        return fe;
    }

    /**
     * facesEdgeIndices needs one slot per path; slot f receives one FaceEdge per point of face f,
     * in path order.
     */
    private static ArrayList<Adjacences> findEdges (SimpleMesh mesh, FaceEdge [][] facesEdgeIndices)
    {
        ArrayList<Adjacences> edges = new ArrayList<Adjacences> ();
        for (int f = 0; f < mesh.getPaths ().length; f++)
        {
            int[] path = mesh.getPaths ()[f];
            //saving the face's edge indices in facesEdgeIndices
            facesEdgeIndices[f] = new FaceEdge [path.length];
            for (int v1 = 0; v1 < path.length; v1++)
            {
                //defining a new edge composed of face's points v1 and v2
                int v2 = (v1 + 1) % path.length;
                Adjacences edge = new Adjacences (path[v1], path[v2], f);
                //check if edge is a new one
                //the return FaceEdge can be of the same order of the edge , opposite or nonexistant
                FaceEdge facEd = getEdgeInList (edge, edges);
                facesEdgeIndices[f][v1] = facEd;
            }
        }
        return edges;
    }

    /**
     * Adds at most one point per edge and appends it after the existing points, so earlier point
     * indices stay valid. Returns whether any edge was cut.
     */
    private static boolean cutEdges (Character xyz, float val, ArrayList<Adjacences> edges, ArrayList<Point3f> pts)
    {
        int intersections = 0;

        for (int e = 0; e < edges.size (); e++)
        {

            Adjacences edge = edges.get (e);

            Point3f p1 = pts.get (edge.pointIndices[0]);
            Point3f p2 = pts.get (edge.pointIndices[1]);

            //Cutting the edge if it crosses the X: val, Y: val or Z: val
            if (((getCoordinate (p1, xyz)) > val && (getCoordinate (p2, xyz)) < val) || ((getCoordinate (p1, xyz)) < val && (getCoordinate (p2, xyz)) > val)) 
            {
                intersections++;

                // The strict crossing test keeps the denominator non-zero and tx strictly between
                // 0 and 1; for p1.x = 0, p2.x = 10 and val = 4, tx is 0.4.
                float tx = (val - (getCoordinate (p1, xyz))) / ((getCoordinate (p2, xyz)) - (getCoordinate (p1, xyz)));

                //calculating the intersection between the edge and the plane x, y or z = val
                float x = p1.x + ((p2.x - p1.x) * tx);
                float y = p1.y + ((p2.y - p1.y) * tx);
                float z = p1.z + ((p2.z - p1.z) * tx);
                // The cut coordinate is set to val itself rather than the interpolated value, so
                // rounding cannot leave the new point slightly off the plane before the side test
                // in removeFaces.
                if (xyz == 'x')
                {
                    x = val;
                }
                else if (xyz == 'y')
                {
                    y = val;
                }
                else
                {
                    z = val;
                }
                //creating a new point 'p'. It will be added in the middle of the edge
                Point3f p = new Point3f (x, y, z);
                
                edge.setNewPoint (pts.size ());
                pts.add (p);
            }

        }
        if (intersections > 0)
        {
            return true;
        }
        else
            return false;
    }

    private static void updateEdges (FaceEdge[][] facesEdgeIndices, ArrayList<Adjacences> meshEdges, int[][] paths)
    {
        for (int f = 0; f < facesEdgeIndices.length; f++)
        {
            FaceEdge[] face = facesEdgeIndices[f];

            //all the new points composing the paths of the mesh
            ArrayList <Integer> facePtsIndices = new ArrayList<Integer>();

            for (int e = 0; e < face.length; e++)
            {
                int edgeIndex = face[e].index;
                Adjacences edge = meshEdges.get (edgeIndex);
                int[] edgePoints = edge.getPointIndices ();
                if (face[e].reverse)
                {
                    int firstPoint = edgePoints[0];
                    // Swapping only the ends is enough: a cut edge a,m,b becomes b,m,a, with the
                    // added point staying in the middle.
                    edgePoints[0] = edgePoints[edgePoints.length - 1];
                    edgePoints[edgePoints.length - 1] = firstPoint;
                }
                // The last point of each edge is the first point of the next one, so it is
                // skipped; triangle a,b,c with edge a,b cut at m yields the path a,m,b,c.
                for (int p = 0; p < edgePoints.length - 1; p++)
                {
                    facePtsIndices.add (edgePoints[p]);
                }
            }

            int[] path = new int [facePtsIndices.size ()];

            for (int p = 0; p < path.length; p++)
            {
                path[p] = facePtsIndices.get (p);
            }
            paths[f] = path;
        }
    }

    private static int[][] updatePaths (FaceEdge[][] facesEdgeIndices, ArrayList<Adjacences> meshEdges, int[][] paths)
    {
        // newPaths starts as the input array; triangulateFace writes into the current face in
        // place and returns a longer array whenever it appends triangles.
        int[][] newPaths = paths;

        for (int f = 0; f < facesEdgeIndices.length; f++)
        {
            FaceEdge[] face = facesEdgeIndices[f];

            //all the new points composing the paths of the mesh
            ArrayList <Integer> facePtsIndices = new ArrayList<Integer>();

            //this array allows us to know if there are two points on the edge
            int[] verticesPerEdge = new int [3];

            for (int e = 0; e < face.length; e++)
            {
                int edgeIndex = face[e].index;
                Adjacences edge = meshEdges.get (edgeIndex);
                int[] edgePoints = edge.getPointIndices ();
                if (face[e].reverse)
                {
                    int firstPoint = edgePoints[0];
                    edgePoints[0] = edgePoints[edgePoints.length - 1];
                    edgePoints[edgePoints.length - 1] = firstPoint;
                }
                // verticesPerEdge[e] is 2 for an uncut edge and 3 for a cut one; the array has
                // three slots, so every face must be a triangle.
                verticesPerEdge[e] = edgePoints.length;
                for (int p = 0; p < edgePoints.length - 1; p++)
                {
                    facePtsIndices.add (edgePoints[p]);
                }
            }

            newPaths = triangulateFace (newPaths, f, facePtsIndices, verticesPerEdge);
        }

        return newPaths;
    }

    private static int[][] triangulateFace (int[][] paths, int currentFace, ArrayList<Integer> facePtsIndices, int[] verticesPerEdge)
    {
        int [] f1 = new int [3];
        int [] f2 = new int [4];

        //checking if the new triangles will touch the well orientation
        //defining the order of the two new triangles to have a well-oreinted normal
        if (verticesPerEdge[0] == 2)
        {
            // A crossed triangle a,b,c has two cut edges, so facePtsIndices holds five points in
            // face order. With edge 0 (a to b) uncut the list is a,b,m1,c,m2: f1 = m1,c,m2 is the
            // corner cut off at c, and f2 = a,b,m1,m2 is the remaining quadrangle.
            f1[0] = 2;
            f1[1] = 3;
            f1[2] = 4;

            f2[0] = 0;
            f2[1] = 1;
            f2[2] = 2;
            f2[3] = 4;
        }
        else if (verticesPerEdge[1] == 3)
        {
            // Here edges 0 and 1 are cut, so the list is a,m0,b,m1,c: f1 = m0,b,m1 isolates corner
            // b and f2 = a,m0,m1,c is the quadrangle.
            f1[0] = 1;
            f1[1] = 2;
            f1[2] = 3;

            f2[0] = 0;
            f2[1] = 1;
            f2[2] = 3;
            f2[3] = 4;
        }
        else
        {
            // Here edges 0 and 2 are cut, giving a,m0,b,c,m2: f1 = a,m0,m2 isolates corner a and
            // f2 = m0,b,c,m2 is the quadrangle.
            f1[0] = 0;
            f1[1] = 1;
            f1[2] = 4;

            f2[0] = 1;
            f2[1] = 2;
            f2[2] = 3;
            f2[3] = 4;
        }

        // A face that does not contribute exactly five points is returned as it is.
        if (facePtsIndices.size () != 5)
            return paths;

        // The triangle f1 replaces the initial face 
        for (int i = 0; i < 3; i++)
        {
            // Faces with fewer than five points were returned above, so this test never fires
            // here.
            if (f1[i] >= facePtsIndices.size ())
                return paths;
            paths[currentFace][i] = facePtsIndices.get (f1[i]);

        }

        //the quadrangle f2 is added as two new triangles
        int[][] newPaths = new int [paths.length + 2][];

        // Only three entries are copied per face, so every path must be a triangle at this point.
        for (int i = 0; i < paths.length; i++)
        {
            newPaths[i] = new int [3];
            for (int p = 0; p < 3; p++)
                newPaths[i][p] = paths[i][p];
        }
        // New triangles are appended after the faces that updatePaths walks, so they are never cut
        // again in the same pass.
        int newTriangle = paths.length;

        // The quadrangle is split along its f2[0] to f2[2] diagonal; both halves list their points
        // in the face's own order, so they keep its orientation.
        newPaths[newTriangle] = new int [3];
        newPaths[newTriangle][0] = facePtsIndices.get (f2[0]);
        newPaths[newTriangle][1] = facePtsIndices.get (f2[1]);
        newPaths[newTriangle][2] = facePtsIndices.get (f2[2]);

        newTriangle = paths.length + 1;

        newPaths[newTriangle] = new int [3];
        newPaths[newTriangle][0] = facePtsIndices.get (f2[2]);
        newPaths[newTriangle][1] = facePtsIndices.get (f2[3]);
        newPaths[newTriangle][2] = facePtsIndices.get (f2[0]);

        return newPaths;
    }

    /*
     * The aim of this method is to remove the unwanted parts of the mesh.
     * If the aim is to only conserve points with superior z but z = 3 plane cuts the bottom extremity of the mesh,
     * then all the faces composed of points with negative z coordinates must be deleted.
     * This method finds these faces and create a new Mesh that will only have the faces transmitted by keep.
     */

    public static Mesh removeFaces (Mesh mesh, Boolean[] keep)
    {
        // keep needs one entry per path and no null entries, since each is unboxed. Returns null
        // for a null mesh, a mesh without paths, or when no face is kept.
        if (mesh == null)
            return null;
        int[][] paths = mesh.getPaths ();
        Point3f[] pts = mesh.getPoints ();

        if (paths.length == 0)
            return null;
        else
        {
            ArrayList<ArrayList<Integer>> facesList = new ArrayList<ArrayList<Integer>> ();

            //precising only fill faces with more than two points
            for (int f = 0; f < paths.length; f++)
            {
                int[] path = paths[f];
                if (path.length > 2 && keep[f])
                {
                    ArrayList<Integer> faceList = new ArrayList<Integer> (path.length);
                    for (int i = 0; i < path.length; i++)
                    {
                        faceList.add (path[i]);
                    }
                    facesList.add (faceList);
                }
            }

            if (facesList.size () == 0)
                return null;

            int[][] newPaths = new int [facesList.size()][];

            for (int f = 0; f < facesList.size (); f++)
            {
                newPaths[f] = new int [facesList.get (f).size ()];
                for (int p = 0; p < newPaths[f].length; p++)
                {
                    newPaths[f][p] = facesList.get (f).get (p);
                }
            }

            // The full point array is kept so path indices stay valid; points no longer used by
            // any face remain in it.
            return new Mesh(pts, newPaths);
        }
    }

    /*
     * The aim of this method is to remove the unwanted parts of the mesh (either the superior or the inferior parts).
     * If the aim is to only conserve points with superior z but z = 3 plane cuts the bottom extremity of the mesh,
     * then all the faces composed of points with negative z coordinates must be deleted.
     * This method finds these faces and create a new Mesh that will only have the faces transmitted by c.
     * 
     */

    private static Mesh removeFaces (Mesh mesh, Character xyz, char c, float val)
    {
        if (mesh == null)
            return null;

        int[][] paths = mesh.getPaths ();
        Point3f[] pts = mesh.getPoints ();

        if (paths.length == 0)
            return null;
        else
        {
            ArrayList<ArrayList<Integer>> facesList = new ArrayList<ArrayList<Integer>> ();

            //precising only fill faces with more than two points
            for (int f = 0; f < paths.length; f++)
            {
                int[] path = paths[f];

                if (path.length > 2)
                {
                    // After the cut every triangle lies on one side of the plane, touching it at
                    // most, so its barycentre tells the side. Example: corner c at x = 10 with cut
                    // points at x = 4 gives a barycentre x of 6. A face lying in the plane is kept.
                    Point3f barycentre = new Point3f ();

                    for (int i = 0; i < path.length; i++)
                    {
                        barycentre.add (pts[path[i]]);
                    }
                    barycentre.scale (1.0f / path.length);

                    Boolean keep;
                    // c == > : keep only the faces with a coordinate <= val
                    if (c == '>')
                        keep = (getCoordinate (barycentre, xyz)) <= val;
                    else
                        // c == < : keep only the faces with a coordinate >= val
                        keep = (getCoordinate (barycentre, xyz)) >= val;

                    if (keep)
                    {
                        ArrayList<Integer> faceList = new ArrayList<Integer> (path.length);
                        for (int i = 0; i < path.length; i++)
                        {
                            faceList.add (path[i]);
                        }
                        facesList.add (faceList);
                    }
                }

            }
            if (facesList.size () == 0)
                return null;

            int[][] newPaths = new int [facesList.size()][];

            for (int f = 0; f < facesList.size (); f++)
            {
                newPaths[f] = new int [facesList.get (f).size ()];
                for (int p = 0; p < newPaths[f].length; p++)
                {
                    newPaths[f][p] = facesList.get (f).get (p);
                }
            }

            return new Mesh(pts, newPaths);
        }
    }

    /*
     * The key method for these cutting methods is called cutEdges. As its name indicate, it cuts edges.
     *  For this, it uses a coordinate (x,y or z), a value, and a list of edges (def Adjacences). If an edge crosses
     * that given value, a new point is added on the edge, with its coordinate set to the given value.
     * For instance, if cutAtX(mesh, 10) is called, the algorithm finds all the edges crossing the
     * X: 10 plane and adds a point with x = 10 on each of them.
     * Other important methods include findEdges and updatePaths.
     * findEdges transmits a Mesh, fills the transmitted array with its edge indices (def FaceEdge) 
     * and returns an array containing all the mesh's edges.
     * updatePaths transmits the edge indices array and the edge array, and creates the
     * triangulated paths of the mesh.
     * At the end, the method cutAtXYorZ creates a new Mesh (that will be the returned one)
     * transmitting the points and the paths calculated by cutEdges and updatePaths.
     * 
     */
    private static Mesh cutAtXYorZ (Mesh mesh, Character xyzCoordinate, float xyzValue)
    {
        if (mesh == null)
            return null;

        //Compute the bounding box of the mesh : we need the minimum and the maximum
        BoundingBox3d bb = mesh.computeBBox ();
        Point3f bbMax = new Point3f(bb.getMax ());
        Point3f bbMin = new Point3f(bb.getMin ());

        // When the plane lies wholly outside the bounding box nothing is cut and a copy of the
        // mesh is returned; a plane that only touches the box still goes through the cut.
        isCut = false;
        if ((getCoordinate(bbMax, xyzCoordinate)) < xyzValue)
            return new Mesh (mesh);
        if ((getCoordinate(bbMin, xyzCoordinate)) > xyzValue)
            return new Mesh (mesh);

        Point3f[] points = mesh.getPoints ();
        int[][] paths = mesh.getPaths ();

        //pts will be the array of the new mesh's points
        ArrayList<Point3f> pts = new ArrayList<Point3f>(points.length);
        for (int p = 0; p < points.length; p++)
        {
            pts.add (points[p]);
        }

        //meshEdges will contain all the edges of the original mesh
        FaceEdge[][] facesEdgeIndices = new FaceEdge [paths.length][];
        ArrayList<Adjacences> meshEdges = findEdges (mesh, facesEdgeIndices);

        isCut = cutEdges (xyzCoordinate, xyzValue, meshEdges, pts);

        // Every crossed triangle is replaced by three triangles whose points lie on one side of
        // the plane or on it.
        int [][] newPaths = updatePaths (facesEdgeIndices, meshEdges, paths);

        //converting pts to a classic array
        Point3f[] newPoints = new Point3f [pts.size ()];
        for ( int p = 0; p < newPoints.length; p++)
        {
            newPoints[p] = pts.get (p);
        }

        return new Mesh(newPoints, newPaths);
    }

    /*
     * This method is called after removeFaces.
     * It has the role to remove faces excluded by its first mesh and that will not be connected in the resulted mesh.
     * There are disconnected when their points are totally excluded.
     * Therefore, this method conserve only the subparts of the parent mesh that are connected.
     */

    private static Mesh removeUnconnectedFaces (Mesh mesh, int faceIndex)
    {
        // Grows a set of faces from faceIndex: a face joins when it shares any point index with a
        // face already in the set, so sharing a single corner is enough.
        int[][] fs = mesh.getPaths ();
        Boolean[] connected = new Boolean [fs.length];

        int nbf = fs.length;
        // Callers pass 0, and the loop below starts at 1, so only that face starts as connected.
        connected[faceIndex] = true;
        for (int f = 1; f < nbf; f++)
        {
            connected[f] = false;
        }

        //the first face of the newMesh is bound to have connected points
        ArrayList<Integer> cPts = new ArrayList<Integer> ();
        for (int p : fs[faceIndex])
        {
            cPts.add (p);
        }

        boolean connect = true;
        int nbConnected = 1;

        // One pass can connect faces reached through faces added earlier in the same pass; the
        // loop ends once every face is connected or a pass connects no face.
        while (connect && nbConnected < nbf)
        {
            connect = false;
            for (int f = 0; f < nbf; f++)
            {
                if (!connected[f])
                {
                    //The face f is not connected to the other faces yet
                    // Finding its index points in ptf
                    ArrayList<Integer> ptf = new ArrayList<Integer> ();
                    for (int p : fs[f])
                    {
                        ptf.add (p);
                    }

                    connect |= sharePoint (cPts, ptf);

                    //the faces f is connected!
                    //ptf should be connected to the other connected points cPts
                    if (sharePoint (cPts, ptf))
                    {
                        connected[f] = true;
                        cPts.addAll (ptf);
                        nbConnected++;
                    }

                }
            }
        }
        return removeFaces (mesh, connected);


    }

    private static Boolean sharePoint (ArrayList<Integer> cPts, ArrayList<Integer> ptf)
    {
        for (Integer cPt : cPts)
        {
            for (int ptfPt : ptf)
            {
                if (ptfPt == cPt)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * It returns the mesh with its edges cut at the plane X: x.
     */
    public static Mesh cutAtX (Mesh mesh, float x)
    {
        return cutAtXYorZ(mesh, 'x', x);
    }

    /*
     * It returns the mesh with its edges cut at the plane Y: y.
     */
    public static Mesh cutAtY (Mesh mesh, float y)
    {
        return cutAtXYorZ(mesh, 'y', y);
    }

    /*
     * It returns the mesh with its edges cut at the plane Z: z.
     */
    public static Mesh cutAtZ (Mesh mesh, float z)
    {
        return cutAtXYorZ(mesh, 'z', z);
    }

    protected static float getCoordinate(Point3f point, Character xyz)
    {
        //Checking the characters that can be accepted
        xyz = Character.toLowerCase(xyz);
        
        switch(xyz)
        {
        case('x'):
            return point.x;
        case('y'):
            return point.y;
        case('z'):
            return point.z;
        default:
            System.out.println("valid characters are 'x', 'y', z' or 'X', 'Y', 'Z'");
            // Any other character prints a notice and returns the lowest float, which compares
            // below every cut value.
            return -Float.MAX_VALUE;
            
        }
    }

    /* 
     * Cutting the Mesh at x and removing all its parts whose x component is beyond x
     * (as it has been explained before, it is not only about cutting points)
     * @param mesh a given mesh.
     * @param x the cutting x value. Only the parts of mesh inferior to x will be kept.
     */
    public static Mesh cutBeyondX (Mesh mesh, float x)
    {
        Mesh newMesh = cutAtX (mesh, x);
        newMesh = removeFaces (newMesh, 'x', '>', x);
        if (isCut && newMesh != null)
        {
            // Face 0 of the kept mesh is the seed, so only the part connected to it survives.
            newMesh = removeUnconnectedFaces (newMesh, 0);
        }

        return newMesh;
    }

    /* 
     * Cutting the Mesh at x and removing all its parts whose x component is below x
     * (as it has been explained before, it is not only about cutting points)
     * @param mesh a given mesh.
     * @param x the cutting x value. Only the parts of mesh superior to x will be kept.
     */

    public static Mesh cutBelowX (Mesh mesh, float x)
    {
        Mesh newMesh = cutAtX (mesh, x);
        newMesh = removeFaces (newMesh, 'x', '<', x);
        if (isCut  && newMesh != null)
        {
            newMesh = removeUnconnectedFaces (newMesh, 0);
        }

        return newMesh;
    }

    //The two following methods work exactly like their previous homologues but with parts containing below or beyond y.
    public static Mesh cutBeyondY (Mesh mesh, float y)
    {
        Mesh newMesh = cutAtY (mesh, y);
        newMesh = removeFaces (newMesh, 'y', '>', y);
        if (isCut  && newMesh != null)
        {
            newMesh = removeUnconnectedFaces (newMesh, 0);
        }

        return newMesh;
    }

    public static Mesh cutBelowY (Mesh mesh, float y)
    {
        Mesh newMesh = cutAtY (mesh, y);
        newMesh = removeFaces (newMesh, 'y', '<', y);
        if (isCut  && newMesh != null)
        {
            newMesh = removeUnconnectedFaces (newMesh, 0);
        }

        return newMesh;
    }

    //The two following methods work exactly like their previous homologues but with parts containing below or beyond z.
    public static Mesh cutBeyondZ (Mesh mesh, float z)
    {
        Mesh newMesh = cutAtZ (mesh, z);
        newMesh = removeFaces (newMesh, 'z', '>', z);
        if (isCut  && newMesh != null)
        {
            newMesh = removeUnconnectedFaces (newMesh, 0);
        }

        return newMesh;
    }

    public static Mesh cutBelowZ (Mesh mesh, float z)
    {
        Mesh newMesh = cutAtZ (mesh, z);
        newMesh = removeFaces (newMesh, 'z', '<', z);
        if (isCut  && newMesh != null)
        {
            newMesh = removeUnconnectedFaces (newMesh, 0);
        }

        return newMesh;
    }

    static SimpleMesh removeFacesPlane (SimpleMesh mesh, Plane plane, boolean collision)
    {
        int[][] paths = mesh.getPaths ();
        Point3f[] pts = mesh.getPoints ();

        ArrayList<ArrayList<Integer>> facesList = new ArrayList<ArrayList<Integer>> (); 
        ArrayList<Integer> faceList = null; 

        for (int f = 0; f < paths.length; f++)
        {
            int[] path = paths[f];

            Point3f barycentre = new Point3f ();
            for (int i = 0; i < path.length; i++)
            {
                barycentre.add (pts[path[i]]);
            }
            barycentre.scale (1.0f / path.length);

            // Only the z of the plane's point is compared, so faces are sorted by a horizontal
            // level; the plane's normal is not read here.
            if (barycentre.z < plane.getPoint ().z)
            {
                if (!collision)
                    return mesh;

                //Fill the faceList with the points of the face if it is below the plane
                faceList = new ArrayList<Integer> (path.length);
                for (int i = 0; i < path.length; i++)
                {
                    faceList.add (path[i]);
                }
                facesList.add (faceList);
            }
        }

        System.out.println ("=========================================  "+facesList.size ());
        // if facesList.size == 0 no face is below the plane
        if (facesList.size () == 0)
            return null;

        int[][] newPaths = new int [facesList.size()][];
        // fill paths with the new paths (ie the faces below the plane)
        for (int f = 0; f < facesList.size (); f++)
        {
            newPaths[f] = new int [facesList.get (f).size ()];
            for (int p = 0; p < newPaths[f].length; p++)
            {
                newPaths[f][p] = facesList.get (f).get (p);
            }
        }


        return new SimpleMesh(pts, newPaths);
    }

    public static Mesh cutMeshPlane (SimpleMesh mesh, Plane plane)
    {
        TriangulatedMesh triMesh = new TriangulatedMesh(mesh.getPoints (), mesh.getPaths ());
        // Without a collision no edge needs cutting, and the mesh copy goes straight to
        // removeFacesPlane.
        boolean collision = ShapeUtils.collision(plane, triMesh);

        // If there is no collision, the mesh can only be fully above or under the plane
        SimpleMesh newSimpleMesh = new SimpleMesh(mesh);
        if (collision)
        {
            Point3f[] points = mesh.getPoints ();
            int[][] paths = mesh.getPaths ();

            //pts will be the array of the new mesh's points
            ArrayList<Point3f> pts = new ArrayList<Point3f>(points.length);
            for (int p = 0; p < points.length; p++)
            {
                pts.add (points[p]);
            }

            FaceEdge[][] facesEdgeIndices = new FaceEdge [paths.length][];
            ArrayList<Adjacences> meshEdges = findEdges (mesh, facesEdgeIndices);

            boolean isCut = cutEdgesPlane (plane, meshEdges, pts);
            
            // updateEdges rewrites paths in place into polygons that include the cut points; these
            // polygons are triangulated only when an edge was cut.
            updateEdges (facesEdgeIndices, meshEdges, paths);
            
            //converting pts to a classic array
            Point3f[] newPoints = new Point3f [pts.size ()];
            for ( int p = 0; p < newPoints.length; p++)
            {
                newPoints[p] = pts.get (p);
            }

            //Create the new simple mesh by calculating triangles
            newSimpleMesh = new SimpleMesh(mesh);
            if (isCut)
                newSimpleMesh = ConstrainedDelaunay.polygonMeshToTriangleMesh(newPoints, paths);
        }

        // Remove the faces that are above the plane
        newSimpleMesh = removeFacesPlane (newSimpleMesh, plane, collision);
        if (newSimpleMesh == null)
            return null;
        
        //Create the Mesh from the SimpleMesh
        
        return new Mesh(newSimpleMesh);
    }
    


    static boolean cutEdgesPlane (Plane plane, ArrayList<Adjacences> edges, ArrayList<Point3f> pts)
    {
        int bingo = 0;
        
        for (int e = 0; e < edges.size (); e++) //Iterating on all edges
        {
            Adjacences edge = edges.get (e);
            
            Point3f p1 = pts.get (edge.pointIndices[0]);
            Point3f p2 = pts.get (edge.pointIndices[1]);
            
            LineSegment seg = new LineSegment (p1, p2);
            if (seg.doesIntersect (plane))
            {
                bingo++;
                
                Vector3f vec = new Vector3f (p2);
                vec.sub (p1);
                vec.normalize ();

                Intersection inter = seg.getNearestIntersection (plane);
                
                // The point is placed inter.getDistance() along the unit direction from p1.
                Point3f intersectionPoint = new Point3f (vec);
                intersectionPoint.scale (inter.getDistance ());
                intersectionPoint.add (p1);
                
                //Update and add
                edge.setNewPoint(pts.size ());
                pts.add (intersectionPoint);
            }
        }
        
        if (bingo > 0)
            return true;
        else
            return false;
    }
    
    
    
    
    public static void main(String[] args) throws Exception
    {
        //Testing the cutting methods with a given mesh
        OPFLoader loaderOpf = new OPFLoader("./data/opf/DY4_107_29_47MAP.opf");
        ArchiTree tree = null;
        try
        {
            tree = loaderOpf.load();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        
        BoundingBox3d bb = tree.getBBox ();
        System.out.println ("bb min:\t" + bb.getMin ());
        System.out.println ("bb max:\t" + bb.getMax ());
        
        Point3f planeOrigin = new Point3f (0,0,500);
        Vector3f planeNormal = new Vector3f (0,0,1);
        new Plane (planeOrigin, planeNormal, true);
        
        Collection<ArchiNode> nodes = tree.getNodes();
        
        for(ArchiNode nd : nodes)
        {
            SimpleGeometry sg = nd.getGeometry();
            if(sg != null)
            {
                if (nd.getMesh ()!= null)
                {
                    SimpleMesh mesh = nd.getMesh();
                    System.out.println(nd.getType());
                    
                    //mesh must be triangulated first
                    mesh.triangulate ();
                    
                    // The faces are triangulated just above because updatePaths and
                    // triangulateFace handle three-sided faces only.
                    Mesh newMesh = new Mesh(mesh);
                    
                    // Each cut works on the previous result, and a null mesh stays null through
                    // the chain; what remains lies within -200 to 200 in x and y and at most 700
                    // in z, and a node nothing remains of loses its geometry.
                    newMesh = cutBelowX(newMesh, -200);
                    newMesh = cutBeyondX(newMesh, 200);
                    newMesh = cutBelowY(newMesh, -200);
                    newMesh = cutBeyondY(newMesh, 200);
                    newMesh = cutBeyondZ(newMesh, 700);
                    
                    if (newMesh != null && newMesh.getPaths () != null)
                    {
                        newMesh.setMaterial(sg.getTransformedMesh().getMaterial());
                        newMesh.computeNormals();
                        
                        MeshGeometry mg = new MeshGeometry();
                        mg.setMesh(newMesh);
                        mg.getTransformation().setIdentity();
                        
                        nd.setGeometry(mg);
                    }
                    else
                        nd.setGeometry(null);
                    
                }

            }
        }
        
        // Save the newly created to OPF file
        String outputFileName = "./data/opf/DY4_107_29_47MAP_trimmed.opf";
        System.out.print("\nWritting " + outputFileName + " .....");
        OPFWriterV2 writter = new OPFWriterV2(outputFileName);
        writter.save(tree);
        System.out.println("finished");
    }        
}

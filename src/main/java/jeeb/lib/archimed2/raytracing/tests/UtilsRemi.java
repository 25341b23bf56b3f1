package jeeb.lib.archimed2.raytracing.tests;

import java.util.ArrayList;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.HalfLine;
import jeeb.lib.archimed2.geometry.shapes.Shape;
import jeeb.lib.archimed2.raytracing.ray.Ray;
import jeeb.workspace.archimedes.util.ImageDisplay;
import jeeb.workspace.archimedes.util.ImageProcessing;
import jeeb.lib.archimed2.util.OctaveOutput;
import jeeb.lib.formats.AmapPatternsMeshLoader;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;

import org.poly2tri.geometry.polygon.PolygonPoint;

/**
 * This class encompass directly usable tools for graphically display some
 * objects.
 * 
 * 
 */
public class UtilsRemi {

    // **************************** Display methods **********************
    // *******************************************************************

    /**
     * Displays the path of a mesh.
     * 
     * @param mesh
     *            The mesh.
     */
    public static void displayPath(final SimpleMesh mesh) {
        // Uses "Path:" as the heading.
        displayPath(mesh, "Path:");
    }

    /**
     * Displays a single path.
     * 
     * @param path
     *            An array of integer referencing a set of points.
     */
    public static void displayPath(final int[][] path) {
        displayPath(path, "Path:");
    }

    /**
     * Displays the path of a mesh.
     * 
     * @param mesh
     *            CAUTION! CANNOT BE NULL
     * @param name
     *            The name of the mesh to display
     */
    public static void displayPath(final SimpleMesh mesh, final String name) {
        // getPaths is dereferenced without a check, so a mesh without paths fails on path.length
        // below.
        int[][] path = mesh.getPaths();
        displayPath(path, name);
    }

    /**
     * Display a path with a given name.
     * 
     * @param path
     * @param name
     */
    public static void displayPath(final int[][] path, final String name) {
        // One line per face: the face index in brackets, then its point indices separated by tabs;
        // a face {0, 1, 2} prints "[0]\t0\t1\t2".
        String text = name + " (" + path.length + " entries)";
        for (int i = 0; i < path.length; i++) {
            text += "\n[" + i + "]\t";
            for (int j = 0; j < path[i].length; j++) {
                text += path[i][j];
                // Tabs go only between indices, never after the last one.
                if (j < path[i].length - 1) {
                    text += "\t";
                }
            }
        }
        System.out.println(text);
    }

    /**
     * Display the triangular faces that consists mesh.
     * 
     * @param mesh
     * @param name
     */
    public static void displayMeshTriangles(final SimpleMesh mesh, final String name) {
        int[][] meshPath = mesh.getPaths();
        Point3f[] meshPoint = mesh.getPoints();
        String text = name + " (" + meshPath.length + " triangles)";

        for (int i = 0; i < meshPath.length; i++) {
            text += "\n[" + i + "]\tPts:\n";

            // This is only a warning: a face with fewer than 3 indices still fails on points[2]
            // below, and a face with more than 3 gets a normal from its first three points only.
            if (meshPath[i].length != 3) {
                text += "\nWARNING : NOT A TRIANGLE\n";
            }

            Point3f[] points = new Point3f[meshPath[i].length];
            for (int j = 0; j < meshPath[i].length; j++) {
                points[j] = meshPoint[meshPath[i][j]];
                text += "\t" + points[j];
                if (j < meshPath[i].length - 1) {
                    text += "\n";
                }

            }

            // The normal is (P1 - P0) x (P2 - P1), so its sign follows the winding order of the
            // face. Collinear first points give a zero cross product, and normalizing it gives NaN
            // components.
            Vector3f vertex1 = new Vector3f(points[1].x - points[0].x, points[1].y - points[0].y, points[1].z
                    - points[0].z);
            Vector3f vertex2 = new Vector3f(points[2].x - points[1].x, points[2].y - points[1].y, points[2].z
                    - points[1].z);
            Vector3f normal = new Vector3f();
            normal.cross(vertex1, vertex2);
            normal.normalize();
            text += "\n\tNorm:\t" + normal.x + "\t" + normal.y + "\t" + normal.z;

        }

        System.out.println(text);
    }

    /**
     * Display the mesh with octave
     * 
     * @param mesh
     * @param opt
     *            1: only upward facing polygons, -1: only downward facing
     *            polygons, other: all polygons.
     */
    public static OctaveOutput displayMesh(final SimpleMesh mesh, final int opt) {
        OctaveOutput octave = new OctaveOutput();
        Point3f[] oldPoints = mesh.getPoints();
        int[][] path = mesh.getPaths();
        int count = 0;
        for (int i = 0; i < path.length; i++) {
            int nPts = path[i].length;
            Point3f[] curPts = new Point3f[nPts];
            // The slice number uses count, not i, so faces skipped by the orientation filter leave
            // no gaps: kept faces fill slices 1 to count.
            String varName = "oldMesh(:,:," + (count + 1) + ")";
            for (int j = 0; j < nPts; j++) {
                curPts[j] = oldPoints[path[i][j]];
            }
            // Orientation filtering needs at least 3 points per face, as the normal uses
            // curPts[2].
            if (opt == 1 || opt == -1) {
                // Normal of the polygon
                Vector3f vertex1 = new Vector3f(curPts[1].x - curPts[0].x, curPts[1].y - curPts[0].y, curPts[1].z
                        - curPts[0].z);
                Vector3f vertex2 = new Vector3f(curPts[2].x - curPts[1].x, curPts[2].y - curPts[1].y, curPts[2].z
                        - curPts[1].z);
                Vector3f normal = new Vector3f();
                normal.cross(vertex1, vertex2);
                normal.normalize();

                // Select Top
                if (opt == 1) {
                    // The dot product with (0, 0, 1) is normal.z; vertical faces (z = 0) and faces
                    // with a NaN normal pass neither the top nor the bottom test.
                    if (normal.dot(new Vector3f(0, 0, 1)) > 0) {
                        octave.octaveVariable(curPts, varName);
                        count++;
                    }
                }

                // Select bottom
                if (opt == -1) {
                    if (normal.dot(new Vector3f(0, 0, 1)) < 0) {

                        octave.octaveVariable(curPts, varName);
                        count++;
                    }
                }
            } else {
                // Write the matrix
                octave.octaveVariable(curPts, varName);
                count++;
            }
        }

        // The colour map has one entry per slice written, which the loop below walks through.
        octave.octaveAddScript("colorbar = jet(" + count + ");");
        octave.octaveAddScript("for i=1:" + count);
        octave.octaveAddScript("x=oldMesh(:,1,i);y=oldMesh(:,2,i);z=oldMesh(:,3,i);");
        octave.octaveAddScript("patch(x,y,z,colorbar(i,:))");
        octave.octaveAddScript("end");
        octave.octaveAddScript("axis square");

        return octave;
    }

    /**
     * Import a mesh and display it on console.
     * 
     * @param name
     * @param verbose
     */
    public static SimpleMesh importMesh(final String name, final boolean verbose) {
        AmapPatternsMeshLoader loader = new AmapPatternsMeshLoader(name);
        SimpleMesh mesh = loader.load();
        Point3f[] points = mesh.getPoints();
        int[][] path = mesh.getPaths();
        // The loaded mesh is used without a null check.
        System.out.println("Loading " + name + " ( " + points.length + " points / " + path.length + " polygons)");

        if (verbose) {
            UtilsRemi.displayPoints(points);
            displayPath(path);
        }

        return mesh;
    }

    /**
     * Generate a random variable and returns it.
     * 
     * @return a random float uniformly distributed between 0 and 1.
     */
    public static float random() {
        // Math.random returns values in [0, 1); casting to float can round values just below 1 up
        // to 1.0f.
        return (float) Math.random();
    }

    /**
     * Clean a mesh so that no face references the same point twice.
     * 
     * @param mesh
     */
    public static void cleanMesh(final SimpleMesh mesh) {
        cleanMesh(mesh, 1);
    }

    /**
     * 
     * @param mesh
     * @param opt
     *            : 1: Remove duplicate points in each polygon
     *            2: Same, and remove polygons with less than 3 points
     *            other: no polygon is kept
     */
    public static void cleanMesh(final SimpleMesh mesh, final int opt) {
        int[][] path = mesh.getPaths();
        // build a new temporary path
        ArrayList<ArrayList<Integer>> newPath = new ArrayList<ArrayList<Integer>>();

        // Only indices repeated within one face are removed; the first occurrence keeps its place.
        // A face {3, 5, 3, 7} becomes {3, 5, 7}, and {4, 4, 4} becomes {4}.
        for (int i = 0; i < path.length; i++) {
            ArrayList<Integer> integerNewPath = new ArrayList<Integer>();
            // For each vertex in the current face
            for (int j = 0; j < path[i].length; j++) {
                // try to find the vertex in the path
                boolean already = false;

                // Check if this integer is already in list
                for (int k = 0; k < integerNewPath.size(); k++) {
                    // Comparing the Integer with the int unboxes it, so values are compared, not
                    // references.
                    if (integerNewPath.get(k) == path[i][j]) {
                        already = true;
                        break;
                    }
                }

                // If this integer is not found in new list then add it to the
                // new
                // specie.
                if (!already) {
                    integerNewPath.add(path[i][j]);
                }
            }

            switch (opt) {
            case 1:
                // Add the new path to the temporary path
                newPath.add(integerNewPath);

                break;
            // With opt 2, faces left with 2 or fewer distinct points, such as {4}, are dropped.
            case 2:
                // Eliminate small segments
                if (integerNewPath.size() > 2) {
                    newPath.add(integerNewPath);
                }
                break;
            // Any other opt keeps no face, so the mesh ends up with an empty paths array.
            default:
                break;
            }

        }

        // Convert ArrayList path to an int[][] path
        int[][] resultPath = new int[newPath.size()][];

        // For each tiny path
        for (int p = 0; p < newPath.size(); p++) {
            int[] pathCopy = new int[newPath.get(p).size()];
            // Copy the values
            for (int j = 0; j < newPath.get(p).size(); j++) {
                pathCopy[j] = newPath.get(p).get(j);
            }
            resultPath[p] = pathCopy;

        }
        // Only the paths are replaced; the points array is unchanged, so points no longer
        // referenced stay in it.
        mesh.setPaths(resultPath);

    }

    /**
     * Display the set of points.
     * 
     * @param points
     */
    public static void displayPoints(final Point3f[] points) {
        displayPoints(points, "Points:");
    }

    /**
     * Display a set of polygon points with a name.
     * 
     * @param pts
     * @param name
     */
    public static void displayPoints(final ArrayList<PolygonPoint> pts, final String name) {
        Point3f[] points = new Point3f[pts.size()];
        for (int i = 0; i < pts.size(); i++) {
            points[i] = new Point3f(pts.get(i).getXf(), pts.get(i).getYf(), pts.get(i).getZf());
        }
        displayPoints(points, name);
    }

    /**
     * Displays an arrayList of PolygonPoints.
     * 
     * @param pts
     */
    public static void displayPoints(final ArrayList<PolygonPoint> pts) {
        displayPoints(pts, "Points:");
    }

    /**
     * Display the set of points with a given name.
     * 
     * @param points
     * @param name
     */
    public static void displayPoints(final Point3f[] points, final String name) {
        String text = name + " (" + points.length + " entries)";
        for (int i = 0; i < points.length; i++) {
            text += "\n[" + i + "]\t" + points[i];
        }
        System.out.println(text);
    }

    // ********************* BRUTE FORCE RAY TRACING ***********************
    // *********************************************************************
    /**
     * A very small raytracing emulation. This function launches rays from a
     * 256x256 grid at z = 10 in the -Z direction and draws the ones that
     * intersect the shape.
     * 
     * @param objet
     * @param title
     */
    public static void RayTrace(final Shape objet, final String title) {
        // 256 x 256 gives 65536 rays, one per pixel.
        int size_xy = 256;

        int[][] image = ImageProcessing.NewImage(size_xy, size_xy, 0);

        for (int x = 0; x < size_xy; x++) {
            for (int y = 0; y < size_xy; y++) {

                // The grid covers [0, 1) in x and y in steps of 1/256, starting at z = 10 and
                // pointing down, so only parts of the shape below z = 10 over that unit square can
                // appear.
                Point3f A = new Point3f((float) x / size_xy, (float) y / size_xy, 10);
                HalfLine demiLigne = new HalfLine(A, new Vector3f(0, 0, -1));

                if (objet.isIntersectedBy(demiLigne)) {
                    // The image is indexed [x][y], with 1 marking a hit.
                    image[x][y] = 1;
                }

            }
        }
        ImageDisplay.Show(image, title);

    }

    /**
     * Generates random points, each coordinate uniformly drawn in
     * [-sc, sc].
     * 
     * @param N
     * @param sc
     * @return
     */
    public static Point3f[] generateRandomPoints(final int N, final Point3f sc) {
        Point3f[] pts = new Point3f[N];

        for (int i = 0; i < N; i++) {

            // rnd gives values in [-1, 1), so each coordinate lies between -sc and sc of its axis;
            // a negative sc component only flips the range.
            pts[i] = new Point3f(rnd() * sc.x, rnd() * sc.y, rnd() * sc.z);

        }

        return pts;

    }

    /**
     * Generates a random vector of the given norm.
     * 
     * @return
     */
    public static Vector3f generateRandomVect(final float norm) {

        Vector3f v = new Vector3f(rnd(), rnd(), rnd());
        v.normalize();
        // The result has length |norm|; a negative norm points the vector the other way.
        v.scale(norm);
        return v;

    }

    public static float rnd() {
        // Maps [0, 1) onto [-1, 1).
        return 2 * (float) Math.random() - 1;
    }

    public static void showInfo(final Ray ray) {
        System.out.println("Ray info:");
        System.out.println("\tLine Segment:");
        // getLineSupport and getSurroundingContext are used without null checks.
        System.out.println("\t\tOrigin: " + ray.getLineSupport().getOrigin());
        System.out.println("\t\tDirection: " + ray.getLineSupport().getDirection());
        System.out.println("\t\tLength: " + ray.getLineSupport().getLength());
        System.out.println("\t\tPath Length: " + ray.getPathLength());
        System.out.println("\t\tPath Order: " + ray.getPathOrder());
        System.out.println("\tSurrounding Context:");
        System.out.println("\t\tInside medium: " + ray.getSurroundingContext().insideMedium);
        System.out.println("\t\tRadiativeModel:" + ray.getSurroundingContext().radiativeModel);

        // The model and the intersection are printed even when null, but their fields are read
        // only after these checks.
        if (ray.getSurroundingContext().radiativeModel != null) {
            System.out.println("\t\t\tInterceptionModel:" + ray.getSurroundingContext().radiativeModel.interceptionModel);
            System.out.println("\t\t\tScatteringModel:" + ray.getSurroundingContext().radiativeModel.scatteringModel);
        }

        System.out.println("\t\tRayInter: " + ray.getSurroundingContext().rayInter);

        if (ray.getSurroundingContext().rayInter != null) {
            System.out.println("\t\t\tIntersection: " + ray.getSurroundingContext().rayInter.intersection);
            if (ray.getSurroundingContext().rayInter.intersection != null) {
                System.out.println("\t\t\t\tDistance: " + ray.getSurroundingContext().rayInter.intersection.distance);
                System.out.println("\t\t\t\tNormal: " + ray.getSurroundingContext().rayInter.intersection.getNormal());

            }
        }

    }

}

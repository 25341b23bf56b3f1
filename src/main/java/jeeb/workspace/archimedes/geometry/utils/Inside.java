package jeeb.workspace.archimedes.geometry.utils;

import java.util.ArrayList;
import java.util.Collections;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.structure.geometry.util.BoundingBox3d;
import jeeb.lib.archimed2.geometry.Intersection;
import jeeb.lib.archimed2.geometry.LineSegment;
import jeeb.lib.archimed2.geometry.shapes.Polygon;

/**
 * The Inside class allows to evaluates the position of a point from 
 * geometry shapes among meshes and polygons. 
 */
public class Inside {

    /**
     * Simple wrapper for isInsideMesh
     */
    public static boolean isPointInsideMesh(Point3f point, SimpleMesh mesh) {
        return (isInsideMesh(new Point3d(point), mesh));
    }

    /**
     * Return true if a given point is inside a mesh.
     * @param point - The reference point
     * @param mesh - Mesh that should contain the point
     * @return True if this point is inside the mesh
     */
    public static boolean isInsideMesh(Point3d point, SimpleMesh mesh) {
        // Axis indices 0, 1 and then 2 (x, y, z) are tried in turn until one gives a definite
        // answer.
        int c = 0;
        int inside = isInsideMeshXYZ(mesh, point, c);
        if (inside == -1) {
            return false;
        } else if (inside == 1) {
            return true;
        } else if (inside == 0) {
            inside = isInsideMeshXYZ(mesh, point, c + 1);
            if (inside == -1) {
                return false;
            } else if (inside == 1) {
                return true;
            } else if (inside == 0) {
                inside = isInsideMeshXYZ(mesh, point, c + 2);
                if (inside == -1) {
                    return false;
                } else if (inside == 1) {
                    return true;
                } else if (inside == 0) {
                    // A point still undetermined after the last axis counts as inside.
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Checks if a given point is inside a mesh shape, using the mesh AABB as reference.
     * @param mesh - The shape to test against this point
     * @param point - The point to test against the mesh
     * @param xyz - Axis along which the segment through the point crosses the mesh bounding box
     * @return 1 if the point is inside the mesh, -1 if not, 0 if undetermined (odd number of intersections).
     */
    private static int isInsideMeshXYZ(SimpleMesh mesh, Point3d point, int xyz) {
        BoundingBox3d bb = mesh.getBBox();

        // Calculates the line segment along the given axis
        Point3d ptMax = new Point3d(point);
        // Extends the segment one unit past the bounding box, so that faces lying on the box
        // boundary are still crossed.
        double margin = 1;
        setCoordinate(ptMax, xyz, getCoordinate(new Point3d(bb.getMax()), xyz) + margin);
        Point3d ptMin = new Point3d(point);
        setCoordinate(ptMin, xyz, getCoordinate(new Point3d(bb.getMin()), xyz) - margin);

        // Look for all intersections of the line segments with the mesh
        int[][] paths = mesh.getPaths();
        Point3f[] meshPoints = mesh.getPoints();

        ArrayList<Double> xyzIntersections = new ArrayList<Double>();

        for (int f = 0; f < paths.length; f++) {
            // test every polygons
            int nbPts = paths[f].length;
            Point3f[] facePoints = new Point3f[nbPts];
            for (int p = 0; p < nbPts; p++) {
                facePoints[p] = meshPoints[paths[f][p]];
            }
            // optimise by filtering polygons f that are not in the BBox(ptLine)
            if (testBBox(point, facePoints, xyz)) {
                LineSegment seg = new LineSegment(new Point3f(ptMin), new Point3f(ptMax));
                Polygon poly = new Polygon(facePoints);
                // At most one hit per face is recorded.
                Intersection inter = poly.getNearestIntersection(seg);
                if (inter != null) {
                    Point3d intersectionPt = new Point3d(seg.getDirection());
                    intersectionPt.scale(inter.getDistance());
                    intersectionPt.add(new Point3d(seg.getOrigin()));
                    xyzIntersections.add(getCoordinate(intersectionPt, xyz));
                }
            }
        }
        // Is the point inside the mesh ?
        if (xyzIntersections.size() == 0) {
            return -1;
        }
        Collections.sort(xyzIntersections);

        if ((getCoordinate(point, xyz) < xyzIntersections.get(0)) ||
                (getCoordinate(point, xyz) > xyzIntersections.get(xyzIntersections.size() - 1))) {
            return -1;
        } else {
            // With an even count, the sorted hits pair up as entry/exit intervals. Example: hits
            // at 1, 3, 5, 7; a point at 2 is inside, a point at 4 is outside. An odd count cannot
            // be paired, so the result is undetermined.
            if (xyzIntersections.size() % 2 == 0) {
                for (int n = 0; n < xyzIntersections.size(); n += 2) {
                    if (getCoordinate(point, xyz) >= xyzIntersections.get(n) &&
                            getCoordinate(point, xyz) <= xyzIntersections.get(n + 1)) {
                        return 1;
                    }
                }
                return -1;
            } else {
                return 0;
            }
        }
    }

    private static boolean testBBox(Point3d point, Point3f[] polygonPoints, int xyz) {

        Point3d min = new Point3d(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
        Point3d max = new Point3d(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
        for (Point3f pt : polygonPoints) {
            min.x = Math.min(min.x, pt.x);
            min.y = Math.min(min.y, pt.y);
            min.z = Math.min(min.z, pt.z);
            max.x = Math.max(max.x, pt.x);
            max.y = Math.max(max.y, pt.y);
            max.z = Math.max(max.z, pt.z);
        }

        if (getCoordinate(point, (xyz + 1) % 3) < getCoordinate(min, (xyz + 1) % 3)) return false;
        if (getCoordinate(point, (xyz + 2) % 3) < getCoordinate(min, (xyz + 2) % 3)) return false;
        if (getCoordinate(point, (xyz + 1) % 3) > getCoordinate(max, (xyz + 1) % 3)) return false;
        if (getCoordinate(point, (xyz + 2) % 3) > getCoordinate(max, (xyz + 2) % 3)) return false;
        return true;
    }

    private static double getCoordinate(Point3d pt, int xyz) {
        if (xyz == 0) return pt.x;
        if (xyz == 1) return pt.y;
        return pt.z;
    }

    private static void setCoordinate(Point3d pt, int coord, double value) {
        if (coord == 0) pt.x = value;
        else if (coord == 1) pt.y = value;
        else pt.z = value;
    }

    /**
     * Checks if a point is inside of a convex polygon.
     * @param point - The point to test.
     * @param pts - List of ordered point that defines a convex polygon.
     * @return - True if the point is inside the polygon
     */
    public static boolean isPointInsidePolygon(Point3f point, Point3f[] pts) {
        return isPointInsidePolygon(new Point3d(point), pts);
    }

    /**
     * Checks if a point is inside of a convex polygon.
     * @param point - The point to test.
     * @param pts - List of ordered point that defines a convex polygon.
     * @return - True if the point is inside the polygon
     */
    public static boolean isPointInsidePolygon(Point3d point, Point3f[] pts) {

        Vector3d v1 = new Vector3d(pts[0]);
        v1.sub(point);
        v1.normalize();

        // Sum all the angles between each points
        double sumAngles = 0;
        // p runs to pts.length so that p % pts.length wraps back to pts[0] and closes the polygon.
        for (int p = 1; p <= pts.length; p++) {
            Vector3d v2 = new Vector3d(pts[p % pts.length]);
            v2.sub(point);
            v2.normalize();

            // Rounding can push the dot product of two unit vectors slightly above 1, where acos
            // returns NaN.
            double dot = Math.min(1, v1.dot(v2));
            // These angles are unsigned. An inside point of a convex polygon sums to 2*PI, for
            // example four 90-degree angles from the centre of a square. Outside points sum to
            // less.
            sumAngles += Math.acos(dot);
            v1 = new Vector3d(v2);
        }

        // If the sum of angles is smaller than 2PI at some precision, then the point is outside.
        if ((2 * Math.PI - sumAngles) > (1e-3f))
            return false;

        return true;
    }

}

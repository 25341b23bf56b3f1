package jeeb.workspace.archimedes.geometry.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.geometry.mesh.Mesh;

/**
 * Identifies and removes duplicate vertices within a mesh that is non-manifold.
 * Duplicates are detected by position only; the normal of the first one is kept.
 *
 * <br><br>.
 * Typical usage code:
 * <pre>
 * Mesh  m = <i>(build non-manifold mesh)</i>
 *
 * MeshCleaner mc = new MeshCleaner(m);
 * Mesh m2 = mc.getMesh();
 * </pre>
 */
public class MeshCleaner {
    Mesh mesh;
    static float epsilon = 0;

    /**
     * Creates the MeshCleaner for the given non-manifold mesh
     */
    public MeshCleaner(Mesh mesh) {
        this.mesh = mesh;
    }

    /**
     * Returns a manifold version of the given mesh.
     */
    public Mesh getMesh() {
        Point3f[] pts = mesh.getPoints();
        // normals must have at least as many entries as pts, since it is indexed with the same p.
        Vector3f[] normals = mesh.getNormals();

        HashMap<Integer, Integer> mapIndices = new HashMap<Integer, Integer>();

        List<IndexPoint> list = new ArrayList<IndexPoint>();
        for (int p = 0; p < pts.length; p++) {
            list.add(new IndexPoint(p, pts[p], normals[p]));
        }
        PointComparator comp = new PointComparator();
        // Lexicographic order on x, y, z places identical positions next to each other.
        // Collections.sort is stable, so among duplicates the lowest original index comes first,
        // and its normal is the one kept.
        Collections.sort(list, comp);

        ArrayList<Point3f> newPoints = new ArrayList<Point3f>();
        ArrayList<Vector3f> newNormals = new ArrayList<Vector3f>();

        for (int i = 0; i < list.size(); i++) {
            IndexPoint ip = list.get(i);
            // Equality is exact float equality. 0.0f and -0.0f compare equal.
            if (i == 0 || comp.compare(list.get(i), list.get(i - 1)) != 0) {
                newPoints.add(ip.getPoint());
                newNormals.add(ip.getNormal());
            }
            // Every original index maps to its kept representative. Example: points 0 and 3 at the
            // same position both map to one new index.
            mapIndices.put(ip.index, newPoints.size() - 1);
        }

        int[][] paths = mesh.getPaths();
        // clone copies only the outer array, so each row is the same array as in paths. Each cell
        // is read from paths before it is overwritten at the same position.
        int[][] newPaths = mesh.getPaths().clone();
        for (int f = 0; f < paths.length; f++) {
            for (int p = 0; p < newPaths[f].length; p++) {
                // Every index in paths must be below pts.length. Otherwise get returns null and
                // unboxing throws.
                newPaths[f][p] = mapIndices.get(paths[f][p]);
            }
        }

        Point3f[] newPts = new Point3f[newPoints.size()];
        newPoints.toArray(newPts);
        Vector3f[] newNorms = new Vector3f[newNormals.size()];
        newNormals.toArray(newNorms);

        return new Mesh(newPts, newPaths, newNorms);


    }

    // compares two IndexPoint's by position.
    static class PointComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            IndexPoint pt1 = (IndexPoint) o1;
            IndexPoint pt2 = (IndexPoint) o2;
            if (pt1.pt.x > pt2.pt.x) return 1;
            if (pt1.pt.x < pt2.pt.x) return -1;
            if (pt1.pt.y > pt2.pt.y) return 1;
            if (pt1.pt.y < pt2.pt.y) return -1;
            if (pt1.pt.z > pt2.pt.z) return 1;
            if (pt1.pt.z < pt2.pt.z) return -1;
            return 0;
        }
    }

    // stores a unique point and it's original index in the mesh, (used to sort points)
    static class IndexPoint {
        Point3f pt;
        Vector3f normal;
        int index;

        IndexPoint(int index, Point3f point, Vector3f normal) {
            this.index = index;
            this.pt = point;
            this.normal = normal;
        }

        public Point3f getPoint() {
            return pt;
        }

        public Vector3f getNormal() {
            return normal;
        }
    }

}

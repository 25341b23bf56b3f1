/*
 * Rebuilds meshes with compacted point arrays. Each method gathers the point indices still
 * referenced by its face paths, renumbers them in a chosen order, copies the matching points and
 * rewrites the paths, then recomputes normals. relistPointsIndices only compacts, removeFacet and
 * removeFaces drop faces first, and sortMesh reorders the points to follow a reference mesh.
 */
package jeeb.workspace.sunrapp.light;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;

public class MeshUtils {

  public static SimpleMesh relistPointsIndices(SimpleMesh mesh) {

    // The TreeSet drops duplicates and iterates in ascending order, so kept points keep their
    // relative order; if the faces use points 0, 2 and 5, these become 0, 1 and 2.
    TreeSet<Integer> sPtsIndices = new TreeSet<Integer>();

    int[][] paths = mesh.getPaths();

    for (int f = 0; f < paths.length; f++) {

      for (int p = 0; p < paths[f].length; p++) {

        sPtsIndices.add(paths[f][p]);

      }

    }

    Point3f[] points = mesh.getPoints();
    Point3f[] newPoints = new Point3f[sPtsIndices.size()];

    HashMap<Integer, Integer> newPtsIndices = new HashMap<Integer, Integer>();

    int n = 0;
    for (int i : sPtsIndices) {

      newPtsIndices.put(i, n);
      newPoints[n] = points[i];
      n++;

    }

    int[][] newPaths = new int[paths.length][];

    for (int f = 0; f < paths.length; f++) {

      newPaths[f] = new int[paths[f].length];

      for (int p = 0; p < paths[f].length; p++) {

        newPaths[f][p] = newPtsIndices.get(paths[f][p]);

      }
    }

    // Normals are computed and then reversed on the result.
    SimpleMesh newMesh = new SimpleMesh(newPoints, newPaths);
    newMesh.computeNormals();
    newMesh.reverseNormals();

    return newMesh;
  }

  public static Mesh removeFacet(Mesh mesh, int face) {

    TreeSet<Integer> ptIndices = new TreeSet<Integer>();

    int[][] paths = mesh.getPaths();

    // The result has one row fewer than the input, so face must be a valid index; otherwise every
    // face is copied and the last copy runs past the array.
    int[][] newPaths = new int[paths.length - 1][];

    int nf = 0;
    for (int f = 0; f < paths.length; f++) {

      if (f != face) {

        newPaths[nf] = new int[paths[f].length];
        int[] path = paths[f];

        for (int p = 0; p < path.length; p++) {

          newPaths[nf][p] = path[p];
          ptIndices.add(path[p]);
        }
        nf++;
      }
    }

    HashMap<Integer, Integer> ind = new HashMap<Integer, Integer>();

    Point3f[] points = mesh.getPoints();
    Point3f[] newPoints = new Point3f[ptIndices.size()];

    int n = 0;
    for (int i : ptIndices) {

      System.out.println("i: " + i + "\tn: " + n);

      ind.put(i, n);
      newPoints[n] = points[i];
      n++;
    }

    for (int f = 0; f < newPaths.length; f++) {

      int[] path = newPaths[f];

      for (int p = 0; p < path.length; p++) {

        int pti = newPaths[f][p];
        newPaths[f][p] = ind.get(pti);

      }
    }

    System.out.println("new points: " + newPoints.length + "\tnewPaths: " + newPaths.length);

    Mesh newMesh = new Mesh(newPoints, newPaths);
    // Normals are recomputed here but not reversed.
    newMesh.computeNormals();

    return newMesh;
  }

  public static Mesh removeFaces(Mesh mesh, ArrayList<Integer> faces) {

    Point3f[] points = mesh.getPoints();

    int[][] paths = mesh.getPaths();

    // The faces list must hold distinct, in-range indices so the row count matches the faces kept;
    // duplicates or out-of-range values leave the array the wrong size.
    int[][] newPaths = new int[paths.length - faces.size()][];

    int nf = 0;
    for (int f = 0; f < paths.length; f++) {

      boolean remove = false;

      for (int r = 0; r < faces.size(); r++) {

        if (f == faces.get(r)) {

          remove = true;

          // Reads the first three vertices of each removed face, so those faces need at least
          // three points.
          System.out.println(f + "\t" + points[paths[f][0]].z + "\t" + points[paths[f][1]].z + "\t"
              + points[paths[f][2]].z);
          break;
        }
      }

      if (!remove) {

        // The row is the same array obtained from mesh.getPaths(), so the remapping below writes
        // into it.
        newPaths[nf] = paths[f];
        nf++;
      }

    }

    TreeSet<Integer> ptIndices = new TreeSet<Integer>();

    for (int f = 0; f < newPaths.length; f++) {

      int[] path = newPaths[f];

      for (int p = 0; p < path.length; p++) {

        ptIndices.add(path[p]);
      }
    }

    HashMap<Integer, Integer> newIndices = new HashMap<Integer, Integer>();

    int n = 0;
    Point3f[] newPoints = new Point3f[ptIndices.size()];

    for (int i : ptIndices) {

      newIndices.put(i, n);
      newPoints[n] = points[i];
      n++;

    }

    for (int f = 0; f < newPaths.length; f++) {

      int[] path = newPaths[f];

      for (int p = 0; p < path.length; p++) {

        int pti = newPaths[f][p];
        newPaths[f][p] = newIndices.get(pti);

      }
    }

    Mesh newMesh = new Mesh(newPoints, newPaths);
    newMesh.computeNormals();
    newMesh.reverseNormals();

    return newMesh;
  }

  public static Mesh sortMesh(Mesh meshReference, Mesh meshToSort) {

    // Sets the order of the new point array. First come, for each reference point in turn, the
    // points of meshToSort with exactly equal coordinates, then the remaining points in ascending
    // index order. For reference [A, B] and points [B, C, A], the order is 2, 0, 1, giving [A, B,
    // C].
    ArrayList<Integer> ptIndices = new ArrayList<Integer>();

    Point3f[] pts1 = meshReference.getPoints();
    Point3f[] pts2 = meshToSort.getPoints();

    for (int s = 0; s < pts1.length; s++) {

      for (int p = 0; p < pts2.length; p++) {

        if (pts2[p].x == pts1[s].x && pts2[p].y == pts1[s].y && pts2[p].z == pts1[s].z) {

          ptIndices.add(p);
        }
      }

    }

    for (int s = 0; s < pts2.length; s++) {

      boolean toSort = true;

      for (int p = 0; p < ptIndices.size(); p++) {

        int k = ptIndices.get(p);
        // A point is skipped only if its own index is already listed, so every point gets mapped.
        if (k == s) {

          toSort = false;
        }
      }
      if (toSort) {

        ptIndices.add(s);
      }
    }

    HashMap<Integer, Integer> ind = new HashMap<Integer, Integer>();

    Point3f[] points = meshToSort.getPoints();
    Point3f[] newPoints = new Point3f[ptIndices.size()];

    int n = 0;
    for (int i : ptIndices) {

      ind.put(i, n);
      newPoints[n] = points[i];
      n++;
    }

    int[][] paths = meshToSort.getPaths();

    // Rows are allocated with three entries, so faces are taken as triangles.
    int[][] newPaths = new int[paths.length][3];

    for (int f = 0; f < paths.length; f++) {

      int[] path = paths[f];

      for (int p = 0; p < path.length; p++) {

        int pti = paths[f][p];
        newPaths[f][p] = ind.get(pti);

      }
    }

    Mesh newMesh = new Mesh(newPoints, newPaths);

    newMesh.computeNormals();
    newMesh.reverseNormals();

    return newMesh;
  }

}

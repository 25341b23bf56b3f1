package jeeb.workspace.archimedes.tests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;

/**
 * Helpers that drop faces from a mesh and renumber points so that only points still used by some
 * path remain.
 */
public class MeshUtils {

	/**
	 * Returns a mesh with all mesh points, and an updated paths array. 
	 * This can be used to correct mesh paths following a Facet removal.
	 */
	public static SimpleMesh relistPointsIndices (SimpleMesh mesh){
		
		// collect all paths point indices:
		TreeSet<Integer> sPtsIndices = new TreeSet<Integer>();
		int[][] paths = mesh.getPaths();
		
		// A sorted set keeps each point once, however many faces share it, and iterates in
		// ascending old index.
		for (int f=0; f<paths.length; f++){
			for (int p=0; p<paths[f].length; p++){
				sPtsIndices.add(paths[f][p]);
			}
		}
		
		// prepare a new list of mesh points and their indices:
		Point3f[] points = mesh.getPoints();
		Point3f[] newPoints = new Point3f[sPtsIndices.size()];
		HashMap<Integer,Integer> newPtsIndices = new HashMap<Integer,Integer>();
		int n = 0;
		// Ascending order keeps points in their original relative order, e.g. used indices {0,2,5}
		// become 0,1,2; points no path refers to are dropped.
		for (int i : sPtsIndices){
			newPtsIndices.put(i,n);
			newPoints[n] = points[i]; 
			n++;
		}
		
		// prepare a new paths array with updated point indices:
		int[][] newPaths = new int[paths.length][];
		for (int f=0; f<paths.length; f++){
			newPaths[f] = new int[paths[f].length];
			for (int p=0; p<paths[f].length; p++){
				// Every index found here is in the map, because the map was built from these same
				// paths.
				newPaths[f][p] = newPtsIndices.get(paths[f][p]);
			}
		}
		
		// create the new mesh, compute normals, reverse normals:
		SimpleMesh newMesh = new SimpleMesh(newPoints, newPaths);
		newMesh.computeNormals();
		newMesh.reverseNormals();
		return newMesh;
	}
	
	/**
	 * Removes the path at position face and compacts the points. face must be a valid path index,
	 * or one extra path is copied and newPaths overflows.
	 */
	public static Mesh removeFacet(Mesh mesh, int face){
		TreeSet<Integer> ptIndices = new TreeSet<Integer>();
		
		int [][] paths = mesh.getPaths();
		int[][] newPaths = new int[paths.length-1][];
		
		int nf = 0;
		for (int f=0; f<paths.length; f++){
			if (f != face){
				newPaths[nf] = new int[paths[f].length];
				int[] path = paths[f];
				for (int p=0; p<path.length; p++) {
					newPaths[nf][p] = path[p];
					ptIndices.add(path[p]);
				}
				nf++;
			}
		}
		
		HashMap<Integer,Integer> ind = new HashMap<Integer,Integer>();
		Point3f[] points = mesh.getPoints();
		Point3f[] newPoints = new Point3f[ptIndices.size()];
		int n=0;
		for (int i: ptIndices){
			System.out.println("i: "+i+"\tn: "+n);
			ind.put(i, n);
			newPoints[n] = points[i]; 
			n++;
		}
		for (int f=0; f<newPaths.length; f++){
			int[] path = newPaths[f];
			for (int p=0; p<path.length; p++) {
				int pti = newPaths[f][p];
				newPaths[f][p] = ind.get(pti);
			}
		}
		
		System.out.println("new points: "+newPoints.length+"\tnewPaths: "+newPaths.length);
		Mesh newMesh = new Mesh(newPoints, newPaths);
		// Unlike the other two methods, normals are not reversed here.
		newMesh.computeNormals();
		return newMesh;
	}
	
	/**
	 * Removes a selection of faces from a mesh, 
	 * rebuilds a common set of points while altering the faces indices,
	 * and computes new normals accordingly.
	 */
	public static Mesh removeFaces(Mesh mesh, ArrayList<Integer> faces){
		Point3f[] points = mesh.getPoints();
		int[][] paths = mesh.getPaths();
		
		// Get the faces that are not in the list:
		int[][] newPaths = new int[paths.length-faces.size()][];
		int nf = 0;
		for (int f = 0; f<paths.length; f++){
			boolean remove = false;
			for (int r=0; r<faces.size(); r++){
				// int compared with Integer unboxes, so this compares values rather than
				// references.
				if (f==faces.get(r)) {
					remove=true;
					// Assumes each removed path has at least three points.
					System.out.println(f+"\t"+points[paths[f][0]].z+"\t"+points[paths[f][1]].z+"\t"+points[paths[f][2]].z);
					break;
				}
			}
			if (!remove) {
				// Kept paths are copied, so the index update below leaves the input mesh's paths
				// as they were.
				newPaths[nf] = paths[f].clone();
				nf++;
			}
		}
		
		// cleanup the list of indices:
		// collect all paths points indices:
		TreeSet<Integer> ptIndices = new TreeSet<Integer>();
		for (int f = 0; f<newPaths.length; f++){
			int[] path = newPaths[f];
			for (int p=0; p<path.length; p++) {
				ptIndices.add(path[p]);
			}
		}
		// compute new points and indices accordingly:
		HashMap<Integer,Integer> newIndices = new HashMap<Integer,Integer>();
		int n=0;
		Point3f[] newPoints = new Point3f[ptIndices.size()];
		for (int i: ptIndices){
			newIndices.put(i, n);
			newPoints[n] = points[i]; 
			n++;
		}
		// update paths indices:
		for (int f=0; f<newPaths.length; f++){
			int[] path = newPaths[f];
			for (int p=0; p<path.length; p++) {
				int pti = newPaths[f][p];
				newPaths[f][p] = newIndices.get(pti);
			}
		}
		Mesh newMesh = new Mesh(newPoints, newPaths);
		newMesh.computeNormals();
		newMesh.reverseNormals();
		return newMesh;
	}
	
}

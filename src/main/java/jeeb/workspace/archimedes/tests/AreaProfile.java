/*
 * Measures how much mesh surface each architecture type has in each horizontal layer of a plant
 * read from an OPF file. The main routine triangulates each node's mesh, cuts it at every layer
 * top with triangulateAtZ, then sums triangle areas into a type-by-layer table printed to standard
 * output. Cutting works through shared state: findEdges builds a de-duplicated edge list plus, for
 * each face, which edges it uses and in which direction; a cut routine stores each crossing point
 * on its edge and appends it to the point list; updatePaths or updateEdges then rebuild the faces
 * from those edges. The cut-and-remove helpers pair a cut with dropping the faces on one side of
 * the plane.
 */
package jeeb.workspace.archimedes.tests;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.formats.OPFLoader;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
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

public class AreaProfile {
	/**
	 * A mesh edge between two point indices, with at most one extra point where a cutting plane
	 * crosses it; the constructor's third argument is not stored.
	 */
	private static class Adjacences {
		/**
		 * The two endpoint indices, in the order in which the first face that used the edge walked
		 * them.
		 */
		Integer[] pointIndices = new Integer[2];
		/**
		 * Index in the shared point list of the cut point, or null while the edge is uncut.
		 */
		Integer addedPointIndex = null;

		Adjacences(int i, int j, int f) {
			pointIndices[0] = i;
			pointIndices[1] = j;
		}
		void setNewPoint(int ptIndex) {
			addedPointIndex = ptIndex;
		}
		/**
		 * Returns the edge's points in stored order with the cut point between them when present,
		 * e.g. edge 4→7 cut at new point 12 gives [4, 12, 7]. A fresh array is built on each call,
		 * so callers may reorder it.
		 */
		int[] getPointIndices(){
			int[] indices;
			if(addedPointIndex == null){
				indices= new int[2];
				indices[0] = pointIndices[0];
				indices[1] = pointIndices[1];
			}
			else
			{
				indices= new int[3];
				indices[0] = pointIndices[0];
				indices[1] = addedPointIndex;
				indices[2] = pointIndices[1];
			}
			return indices;
		}
	}

	/**
	 * One side of a face: the position of its edge in the shared edge list, and whether the face
	 * walks that edge against the stored order.
	 */
	public static class FaceEdge {
		int index;
		boolean reverse = false;
	}

	/**
	 * Returns 1 when both edges join the same two points in the same order, -1 when in opposite
	 * order, 0 otherwise; e.g. (3,5) against stored (5,3) gives -1.
	 */
	private static int checkEdge(Adjacences edge, Adjacences existingEdge) {
		if (edge.pointIndices[0].equals(existingEdge.pointIndices[1])) {
			if (edge.pointIndices[1].equals(existingEdge.pointIndices[0]))
				return -1;
		} else {
			if ((edge.pointIndices[0].equals(existingEdge.pointIndices[0]))
					&& (edge.pointIndices[1].equals(existingEdge.pointIndices[1])))
				return 1;
		}
		return 0;
	}

	/**
	 * Linear search, so two faces sharing a side get the same edge index, which later lets one cut
	 * point serve both faces. An unmatched edge is appended to the caller's list, so the total
	 * cost grows quadratically with the edge count.
	 */
	private static FaceEdge getEdgeInList(Adjacences edge,
			ArrayList<Adjacences> edges) {
		FaceEdge fe = new FaceEdge();
		for (int index = 0; index < edges.size(); index++) {
			Adjacences existingEdge = edges.get(index);
			int direction = checkEdge(edge, existingEdge);
			if (direction != 0) {
				// the first existing edge
				fe.index = index;
				if (direction < 0)
					fe.reverse = true;
				return fe;
			}
		}
		// does not find any edges, then it is a new one.
		edges.add(edge);
		fe.index = edges.size() - 1;
		fe.reverse = false;

		return fe;
	}

	/**
	 * Walks each face's vertex ring, wrapping from the last vertex to the first, and fills
	 * facesEdgeIndices[f][v] with the edge from vertex v to v+1; facesEdgeIndices must already
	 * have one slot per face.
	 */
	private static ArrayList<Adjacences> findEdges(SimpleMesh mesh,
			FaceEdge[][] facesEdgeIndices) {
		ArrayList<Adjacences> edges = new ArrayList<Adjacences>();
		for (int f = 0; f < mesh.getPaths().length; f++) {
			int[] path = mesh.getPaths()[f];
			facesEdgeIndices[f] = new FaceEdge[path.length];
			for (int v1 = 0; v1 < path.length; v1++) {
				int v2 = (v1 + 1) % path.length;
				Adjacences edge = new Adjacences(path[v1], path[v2], f);
				// search in the edges list for the same edge
				facesEdgeIndices[f][v1] = getEdgeInList(edge, edges);
			}
		}
		return edges;
	}

	/**
	 * 
	 * @param xyz : the axis
	 * @param val : the value on this axis
	 * @param edges
	 * @param pts
	 */
	private static boolean cutEdges(Character xyz, float val,
			ArrayList<Adjacences> edges, ArrayList<Point3f> pts) {
		int intersections = 0;
		for (int e = 0; e < edges.size(); e++) {
			Adjacences edge = edges.get(e);
			Point3f p1 = pts.get(edge.pointIndices[0]);
			Point3f p2 = pts.get(edge.pointIndices[1]);
			// Only edges whose endpoints lie strictly on opposite sides are cut; an endpoint
			// exactly on val leaves the edge whole, so no duplicate point is made at an existing
			// vertex.
			if (((getCoordinate(p1, xyz) > val) && (getCoordinate(p2, xyz) < val))
					|| ((getCoordinate(p1, xyz) < val) && (getCoordinate(p2, xyz) > val))) {
				intersections ++;
				// Linear interpolation: with p1 at 0, p2 at 100 and val 50 on the axis, factor is
				// 0.5 and the new point is the midpoint.
				float factor = (val - getCoordinate (p1, xyz)) / (getCoordinate(p2, xyz) - getCoordinate(p1, xyz));
				float x = p1.x +(p2.x - p1.x) * factor;
				float y = p1.y +(p2.y - p1.y) * factor;
				float z = p1.z +(p2.z - p1.z) * factor;
				
				// The cut coordinate is set to val exactly, so rounding in the interpolation
				// cannot leave the point slightly off the plane.
				if (xyz == 'x') x = val;
				else if (xyz == 'y') y = val;
				else z = val;
				// The point is registered on the edge under index pts.size(), the slot it takes
				// when appended next, so registration must come before the append.
				Point3f p = new Point3f(x, y, z);

				// add the intersection point into pts
				edge.setNewPoint(pts.size());
				pts.add(p);

			}
		}
		// True when at least one edge was cut.
		if(intersections > 0) return true;
		return false;
	}
	
	
	  /**
	   * Same role as cutEdges for an arbitrary plane: each edge the segment test reports as
	   * crossing gets a point placed at the nearest intersection's distance along the unit
	   * direction from p1 to p2, appended to pts and recorded on the edge. Returns whether any
	   * edge was cut.
	   */
	  static boolean  cutEdgesPlane (Plane plane, ArrayList<Adjacences> edges,ArrayList<Point3f> pts)
	  {
		int bingo=0;
	    for (int e=0; e < edges.size(); e++) {
	      Adjacences edge = edges.get(e);
	      Point3f   p1 = pts.get(edge.pointIndices[0]);
	      Point3f   p2 = pts.get(edge.pointIndices[1]);
	      LineSegment seg = new LineSegment(p1, p2);
	      if(seg.doesIntersect(plane)){
	    	  bingo ++;
	    	  Vector3f vec = new Vector3f(p2);
	    	  vec.sub(p1);
	    	  vec.normalize();
	    	  Intersection inter = seg.getNearestIntersection(plane);
	    	  Point3f pi = new Point3f(vec);
	    	  pi.scale(inter.getDistance());
	    	  pi.add(p1);
	    	  edge.setNewPoint(pts.size());
	    	  pts.add(pi);
	      }
	    }
	    if(bingo >0) return true;
	    return false;
	  }

	/**
	 * Update edges on each face if a face is duplicated; Update the polygons of
	 * faces
	 * 
	 * @param facesEdgeIndices
	 * @param meshEdges
	 * @param paths
	 */
	private static void updateEdges(FaceEdge[][] facesEdgeIndices,
			ArrayList<Adjacences> meshEdges, int paths[][])
	{
		// faces to be duplicated and kept
		for (int f = 0; f < facesEdgeIndices.length; f++) {
			// Rebuilds face f as a polygon from its edges, so a cut face gains the cut points of
			// its sides; the result overwrites paths[f].
			FaceEdge[] face = facesEdgeIndices[f];
			ArrayList<Integer> facePtsIndices = new ArrayList<Integer> ();
			for (int e = 0; e < face.length; e++) {
				int edgeIndex = face[e].index;
				Adjacences edge = meshEdges.get(edgeIndex);
				int[] pti = edge.getPointIndices();
				// A reversed edge is walked backwards: swapping the ends of [a, c, b] gives [b, c,
				// a], the middle cut point staying put.
				if (face[e].reverse)
				{
					int pt0 = pti [0];
					pti [0] = pti [pti.length - 1];
					pti [pti.length - 1] = pt0;
				}
				// Prints the point count of each edge as it goes, then a line break after all
				// faces.
				System.out.print(pti.length + "\t");
				// The last point of each edge is skipped because it starts the next edge in the
				// ring; e.g. a triangle with side 0 cut gives [v0, c, v1, v2].
				for(int p = 0; p < pti.length -1; p++) {
					facePtsIndices.add(pti[p]);
				}
			}
			int[] path = new int[facePtsIndices.size()];
			for(int p = 0; p < path.length; p++){
				path[p] = facePtsIndices.get(p);
			}
			paths[f] = path;
		}
		System.out.println();
	}
	
	/**
	 * Rebuilds each face from its edges as updateEdges does, then splits it into triangles,
	 * appending the extra ones after the existing faces. Only faces present before the call are
	 * visited, and the per-edge count array has three slots, so every face must be a triangle.
	 */
	private static int[][] updatePaths(FaceEdge[][] facesEdgeIndices,
			ArrayList<Adjacences> meshEdges, int paths[][])
	{
		// Starts as the caller's array; triangulateFace overwrites face f in place and returns a
		// longer copy when it adds triangles, so earlier face indices stay valid.
		int[][] newPaths = paths;
		// faces to be duplicated and kept
		for (int f = 0; f < facesEdgeIndices.length; f++) {
			FaceEdge[] face = facesEdgeIndices[f];
			ArrayList<Integer> facePtsIndices = new ArrayList<Integer> ();
			int[] verticesPerEdge = new int[3];
			for (int e = 0; e < face.length; e++) {
				int edgeIndex = face[e].index;
				Adjacences edge = meshEdges.get(edgeIndex);
				int[] pti = edge.getPointIndices();
				if (face[e].reverse)
				{
					int pt0 = pti [0];
					pti [0] = pti [pti.length - 1];
					pti [pti.length - 1] = pt0;
				}
				// Records 2 for an uncut side and 3 for a cut one, which is how triangulateFace
				// finds where the cut points sit in the ring.
				verticesPerEdge[e] = pti.length;
				for(int p = 0; p < pti.length -1; p++) {
					facePtsIndices.add(pti[p]);
				}
			}
			
			newPaths = triangulateFace(newPaths, f, facePtsIndices, verticesPerEdge);

		}
		return newPaths;
	}
			
	// splits a cut triangle (4 or 5 points) into triangles, the extra ones being appended to the paths
	private static int[][] triangulateFace(int[][] paths, int currentFace, ArrayList<Integer> facePtsIndices, int[] verticesPerEdge){
		// A ring of three points means no side was cut.
		if(facePtsIndices.size() == 3) return paths;
		// Four points mean exactly one edge was cut, the plane passing through the opposite
		// vertex; the quad p0..p3 is split along the diagonal joining the cut point to that vertex.
		if(facePtsIndices.size() == 4) {
			// s places the quad start so the diagonal meets the opposite vertex: side 0 cut gives
			// [v0,c,v1,v2], s=0, making (v0,c,v2) and (c,v1,v2); side 1 cut gives [v0,v1,c,v2],
			// s=1, making (v1,c,v0) and (c,v2,v0); side 2 cut gives [v0,v1,v2,c], s=0, making
			// (v0,v1,c) and (v1,v2,c).
			int s = (verticesPerEdge[1] == 3) ? 1 : 0;
			paths[currentFace][0] = facePtsIndices.get(s);
			paths[currentFace][1] = facePtsIndices.get(s + 1);
			paths[currentFace][2] = facePtsIndices.get((s + 3) % 4);
			
			// Builds a copy one slot longer; each existing face is copied as three indices only.
			int[][] newPaths = new int[paths.length+1][];
			for(int i=0; i<paths.length; i++) {
				newPaths[i] = new int[3];
				for(int p=0; p<3; p++) {
					newPaths[i][p] = paths[i][p];
				}
			}
			int newTriangle = paths.length;
			newPaths[newTriangle] = new int[3];
			newPaths[newTriangle][0] = facePtsIndices.get(s + 1);
			newPaths[newTriangle][1] = facePtsIndices.get(s + 2);
			newPaths[newTriangle][2] = facePtsIndices.get((s + 3) % 4);
			
			return newPaths;
		}
		
		// Five points mean two sides were cut: one corner is cut off as a triangle and the
		// remaining quad is split along its diagonal from quadrangleIndices[0] to [2].
		int[] triangleIndices = new int[3];//the index of the triangle in facePtsIndices
		int[] quadrangleIndices = new int[4];//the index of the quadrangle in facePtsIndices
		// Side 0 uncut, so sides 1 and 2 were cut: ring [v0,v1,c1,v2,c2], corner v2 cut off as
		// (c1,v2,c2), quad (v0,v1,c1,c2).
		if(verticesPerEdge[0] == 2)
		{
			triangleIndices [0] = 2;
			triangleIndices [1] = 3;
			triangleIndices [2] = 4;
			
			quadrangleIndices [0] = 0;
			quadrangleIndices [1] = 1;
			quadrangleIndices [2] = 2;
			quadrangleIndices [3] = 4;
		}
		else if(verticesPerEdge[1] == 3)
		{
			triangleIndices [0] = 1;
			triangleIndices [1] = 2;
			triangleIndices [2] = 3;
			
			quadrangleIndices [0] = 0;
			quadrangleIndices [1] = 1;
			quadrangleIndices [2] = 3;
			quadrangleIndices [3] = 4;
		}
		else 
		{
			// Sides 0 and 2 cut: ring [v0,c0,v1,v2,c2], corner v0 cut off as (v0,c0,c2), quad
			// (c0,v1,v2,c2).
			triangleIndices [0] = 0;
			triangleIndices [1] = 1;
			triangleIndices [2] = 4;
			
			quadrangleIndices [0] = 1;
			quadrangleIndices [1] = 2;
			quadrangleIndices [2] = 3;
			quadrangleIndices [3] = 4;
		}
		// The cut-off corner replaces the original face; the two quad triangles go after all
		// existing faces.
		for(int i = 0; i < 3; i++)
		{
			paths[currentFace][i] = facePtsIndices.get(triangleIndices[i]);
		}
		int[][] newPaths = new int[paths.length+2][];
		for(int i=0; i<paths.length; i++) {
			newPaths[i] = new int[3];
			for(int p=0; p<3; p++) {
				newPaths[i][p] = paths[i][p];
			}
		}
		int newTriangle = paths.length;
		newPaths[newTriangle] = new int [3];
		newPaths[newTriangle][0] = facePtsIndices.get(quadrangleIndices[0]);
		newPaths[newTriangle][1] = facePtsIndices.get(quadrangleIndices[1]);
		newPaths[newTriangle][2] = facePtsIndices.get(quadrangleIndices[2]);
		
		newTriangle = paths.length + 1;
		newPaths[newTriangle] = new int [3];
		newPaths[newTriangle][0] = facePtsIndices.get(quadrangleIndices[2]);
		newPaths[newTriangle][1] = facePtsIndices.get(quadrangleIndices[3]);
		newPaths[newTriangle][2] = facePtsIndices.get(quadrangleIndices[0]);
		
		return newPaths;
		
	}

	/**
	 * remove the faces whose barycentre lies above ('>') or below ('<') val on the given axis
	 * 
	 * @param mesh
	 * @param xyz
	 * @param c
	 * @param val
	 * @return
	 */
	private static Mesh removeFaces(Mesh mesh, Character xyz, char c, float val) {
		// Returns null for a null mesh, a mesh without faces, or when no face is kept, so the cut
		// helpers pass null through.
		if (mesh == null) return null;
		int[][] paths = mesh.getPaths(); // faceIndices, referring to points
		Point3f[] pts = mesh.getPoints();
		if (paths.length == 0) return null;
		ArrayList<ArrayList<Integer>> facesList = new ArrayList<ArrayList<Integer>> ();
		for(int f = 0; f < paths.length; f++)
		{
			int[] path = paths[f];
			// Faces of fewer than three points are dropped.
			if (path.length > 2) 
			{
				// compute the barycenter of the surface
				Point3f barycentre = new Point3f ();
				for (int i = 0; i < path.length; i++)
				{
					barycentre.add(pts[path[i]]);
				}
				barycentre.scale(1f / path.length);
				Boolean keep;
				// A face whose barycentre sits exactly on val is dropped in both modes, since both
				// tests are strict; any c other than '>' behaves as '<'.
				if(c == '>') keep = (getCoordinate (barycentre, xyz) < val);
				else keep =(getCoordinate (barycentre, xyz) > val);
				if (keep)
				{
					ArrayList<Integer> faceList = new ArrayList<Integer> (path.length);
					for (int i = 0; i < path.length; i++)
						faceList.add(path[i]);
					facesList.add(faceList);
				}
			}
		}
		if(facesList.size() == 0) return null;
		
		int[][] newPaths = new int[facesList.size()][];
		for(int f=0; f<facesList.size(); f++){
			newPaths [f] = new int[facesList.get(f).size()];
			for(int p=0; p<newPaths [f].length; p++){
				newPaths [f][p] = facesList.get(f).get(p);
			}
		}
		// The whole point array is kept, including points no remaining face uses, so face indices
		// need no renumbering.
		return new Mesh (pts, newPaths);
	}
	
	
	/**
	 * Keeps the faces whose barycentre z is below the z of the plane's reference point; only z is
	 * compared.
	 */
	static SimpleMesh removeFacesPlane(SimpleMesh mesh, Plane plane, boolean collision) {
		int[][] paths = mesh.getPaths();
		Point3f[] pts = mesh.getPoints();
		
		ArrayList<ArrayList<Integer>> facesList = new ArrayList<ArrayList<Integer>> ();
		ArrayList<Integer> faceList = null;
		for(int f = 0; f < paths.length; f++){
			int[] pi = paths[f];
		    Point3f barycentre = new Point3f();
		    for(int i=0; i < pi.length; i++) barycentre.add(pts[ pi[i] ]);
		    barycentre.scale(1f/pi.length);
		    if(barycentre.z < plane.getPoint().z){
		    	// Without collision the mesh lies wholly on one side: a face below keeps it whole,
		    	// and no face below leaves the list empty.
		    	if(!collision) return mesh;
		    	faceList = new ArrayList<Integer>(pi.length);
		    	for(int i=0; i<pi.length; i++) faceList.add(pi[i]);
		    	facesList.add(faceList);
		    }
		}
		// Prints the number of faces kept.
		System.out.println("=========================================  "+facesList.size());
		// No face below the plane yields null.
		if(facesList.size() == 0)
		{
			return null;
		}
		
		int[][] newPaths = new int[facesList.size()][];
		for(int f=0; f<facesList.size(); f++){
			newPaths [f] = new int[facesList.get(f).size()];
			for(int p=0; p<newPaths [f].length; p++){
				newPaths [f][p] = facesList.get(f).get(p);
			}
		}
		return new SimpleMesh (pts, newPaths);
	}

	/**
	 * triangulate an opf contour with a xyzPlane
	 * 
	 * @param mesh
	 * @param xyzPlane
	 * @param xyzValue
	 * @return
	 */
	private static Mesh triangulateAtXYorZ(Mesh mesh, Character xyzPlane,	float xyzValue)
	{
		// Returns null for null input.
		if (mesh == null) return null;
		
		// check if the mesh cut the plane
		BoundingBox3d bb = mesh.computeBBox();
		Point3f bbMax = new Point3f(bb.getMax());
		Point3f bbMin = new Point3f(bb.getMin());
		
		// A bounding box wholly on one side means no edge crosses, so an uncut copy is returned; a
		// box that only touches the value still goes through the cutting steps.
		if(getCoordinate(bbMax, xyzPlane) < xyzValue) return new Mesh(mesh);
		if(getCoordinate(bbMin, xyzPlane) > xyzValue) return new Mesh(mesh);
		
		Point3f[] points = mesh.getPoints();
		int[][] paths = mesh.getPaths();
		// Points go into a growable list because cutting appends new points after the original
		// ones, keeping original indices valid.
		ArrayList<Point3f> pts = new ArrayList<Point3f>(points.length);
		for (int p = 0; p < points.length; p++) pts.add(points[p]);
		FaceEdge[][] facesEdgeIndices;
		facesEdgeIndices = new FaceEdge[paths.length][];

		// find the list of edges in the current mesh
		ArrayList<Adjacences> meshEdges;
		// The steps must run in this order: edges first, then cut points recorded on them, then
		// faces rebuilt from those edges; the paths array obtained from the mesh is written into
		// in place.
		meshEdges = findEdges(mesh, facesEdgeIndices);
		// cut the edges by the plane xyz=v
		cutEdges(xyzPlane, xyzValue, meshEdges, pts);
		// generate a first part of faces
		int[][] newPaths = updatePaths(facesEdgeIndices, meshEdges, paths);
		// generate a new mesh
		Point3f[] newPoints = new Point3f[pts.size()];
		for(int p=0; p<newPoints.length; p++)
			newPoints[p] = pts.get(p);
		return new Mesh(newPoints, newPaths);
	}

	public static Mesh triangulateAtX(Mesh mesh, float x) {
		return triangulateAtXYorZ(mesh, 'x', x);
	}

	public static Mesh triangulateAtY(Mesh mesh, float y) {
		return triangulateAtXYorZ(mesh, 'y', y);
	}

	public static Mesh triangulateAtZ(Mesh mesh, float z) {
		return triangulateAtXYorZ(mesh, 'z', z);
	}
	
	/**
	 * Cuts with an arbitrary plane and keeps the faces lying below the plane's reference point in
	 * z, or returns null when none do. Faces are rebuilt as polygons with cut points inserted,
	 * then triangulated by ConstrainedDelaunay; without a collision the mesh is only filtered.
	 */
	public static Mesh cutMeshPlane(SimpleMesh mesh, Plane plane){
		TriangulatedMesh triMesh = new TriangulatedMesh(mesh.getPoints(), mesh.getPaths());
		boolean collision = ShapeUtils.collision(plane, triMesh);
		SimpleMesh newSimpleMesh = new SimpleMesh(mesh);
		if(collision){
			  Point3f[] points = mesh.getPoints();
			  int[][] paths = mesh.getPaths();
			  ArrayList<Point3f> pts = new ArrayList<Point3f>(points.length);
			  for(int p = 0; p<points.length; p++)  pts.add(points[p]);
			  FaceEdge[][] facesEdgeIndices;
			  facesEdgeIndices = new FaceEdge[paths.length][];

			  // find the list of edges in the current mesh
			  ArrayList<Adjacences> meshEdges;
			  meshEdges = findEdges(mesh, facesEdgeIndices);
			  boolean isCut = cutEdgesPlane(plane, meshEdges, pts);
			  // generate a first part of faces
			  updateEdges(facesEdgeIndices, meshEdges, paths);
			  // generate a new mesh
			  Point3f[] newPoints = new Point3f[pts.size()];
			  for(int p = 0; p < newPoints.length; p++) newPoints[p] = pts.get(p);  
			  newSimpleMesh = new SimpleMesh(mesh);
			  // Triangulation runs only when some edge was actually cut; otherwise the copy made
			  // just above is kept.
			  if(isCut) newSimpleMesh = ConstrainedDelaunay.polygonMeshToTriangleMesh(newPoints, paths);
		}
		newSimpleMesh = removeFacesPlane(newSimpleMesh, plane, collision);
		if(newSimpleMesh == null )return null;
		return new Mesh(newSimpleMesh);
	}
	
	/**
	 * Accepts either case; any other character prints a message and returns -Float.MAX_VALUE
	 * instead of throwing.
	 */
	private static float getCoordinate (Point3f point, Character xyz) {
		xyz = Character.toLowerCase (xyz);
		
		switch (xyz) {
		case 'x':
			return point.x;
		case 'y' : 
			return point.y;
		case 'z' :
			return point.z;
		}
		System.out.println ("valid characters are 'x', 'y', z' or 'X', 'Y', 'Z'");
		return -Float.MAX_VALUE;
	}
	
	/**
	 * Cuts at x, then drops faces whose barycentre lies above it, keeping the part with smaller x;
	 * the five helpers below follow the same two steps for their axis and side.
	 */
	public static Mesh cutAboveX (Mesh mesh, float x) {
		Mesh newMesh = triangulateAtXYorZ (mesh, 'x', x);
		newMesh = removeFaces (newMesh, 'x', '>', x);
		return newMesh;
	}
	
	/**
	 * Keeps the part with larger x.
	 */
	public static Mesh cutBelowX (Mesh mesh, float x) {
		Mesh newMesh = triangulateAtXYorZ (mesh, 'x', x);
		newMesh = removeFaces (newMesh, 'x', '<', x);
		return newMesh;
	}
	
	public static Mesh cutAboveY (Mesh mesh, float y) {
		Mesh newMesh = triangulateAtXYorZ (mesh, 'y', y);
		newMesh = removeFaces (newMesh, 'y', '>', y);
		return newMesh;
	}
	
	public static Mesh cutBelowY (Mesh mesh, float y) {
		Mesh newMesh = triangulateAtXYorZ (mesh, 'y', y);
		newMesh = removeFaces (newMesh, 'y', '<', y);
		return newMesh;
	}
	
	public static Mesh cutAboveZ (Mesh mesh, float z) {
		Mesh newMesh = triangulateAtXYorZ (mesh, 'z', z);
		newMesh = removeFaces (newMesh, 'z', '>', z);
		return newMesh;
	}
	
	public static Mesh cutBelowZ (Mesh mesh, float z) {
		Mesh newMesh = triangulateAtXYorZ (mesh, 'z', z);
		newMesh = removeFaces (newMesh, 'z', '<', z);
		return newMesh;
	}
	
	/**
	 * Reads the OPF path and layer width from the arguments, or from standard input when they are
	 * missing; a width that does not parse throws NumberFormatException from Float.valueOf.
	 */
	public static void main (String args[]) throws Exception {
		BufferedReader br = new BufferedReader (new InputStreamReader (
				System.in));
		BufferedReader reader = null;
		String inputFileName;
		if (args.length > 0) {
			inputFileName = args[0];
			System.out.println("file path:\t<" + args[0] + ">");
		} 
		else {
			System.out.println("Enter the path of input file: ");
			inputFileName = br.readLine();
		}
		
		float layerWidth = 50;
		if (args.length > 1) {
			layerWidth = Float.valueOf(args[1]);
			System.out.println("layer width:\t<" + args[1] + ">");
		} 
		else {
			System.out.println("Enter layer width: ");
			layerWidth = Float.valueOf(br.readLine());
		}
		
		// Reading opf
		OPFLoader loaderOpf = new OPFLoader(inputFileName);
		ArchiTree tree = null;

		try {
			tree = loaderOpf.load();
			System.out.println("Architree loaded");
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("can't read the file");
			return;
		}
		// load reports a missing or unreadable file by returning null.
		if (tree == null) {
			System.out.println("can't read the file");
			return;
		}
		BoundingBox3d bb = tree.getBBox();
		System.out.println("bb min:\t" + bb.getMin());
		System.out.println("bb max:\t" + bb.getMax());
		// Layers are counted from z = 0 up to the box top: max z 120 with width 50 gives 2 + 1 = 3
		// layers covering 0 to 150.
		int nbLayers = (int)(bb.getMax().z / layerWidth) + 1;
		System.out.println("Nb layers= "+nbLayers);
		Collection<ArchiNode> nodes = tree.getNodes();
		Collection<ArchiType> types = tree.getTypes();
		// Each type gets a column index in the order the type collection iterates; the same index
		// orders the output header.
		HashMap<ArchiType, Integer> materials = new HashMap<ArchiType, Integer>(types.size());
		int t = 0;
		for(ArchiType type : types){
			System.out.println(type);
			materials.put(type, t);
			t++;
		}
		System.out.println("hashMap: " + materials);
		float[][] typeLayerArea = new float[types.size()][];
		for(t=0; t<types.size(); t++) 
			typeLayerArea[t] = new float[nbLayers];
		int counter=0;
		for (ArchiNode nd: nodes)
		{
			if(counter%10000 == 0)System.out.println(counter+" / "+nodes.size()+" nodes");
			counter++;
			SimpleGeometry sg = nd.getGeometry();
			// Nodes without geometry or mesh add nothing to the table.
			if(sg==null || nd.getMesh() == null) continue;

			SimpleMesh mesh = nd.getMesh();
			// The mesh is triangulated first because triangulateAtZ splits triangular faces only.
			SimpleMesh triangulatedSMesh = ConstrainedDelaunay.polygonMeshToTriangleMesh(mesh.getPoints(), mesh.getPaths());
			Mesh newMesh = new Mesh(triangulatedSMesh);
			int tp = materials.get(nd.getType());
			for(int l = 0; l < nbLayers; l++)
			{
				// Each pass cuts at one layer top, so after all passes no triangle crosses a
				// boundary and each lies within a single layer.
				float z = (l+1) * layerWidth;
				// cut the mesh at the top of the layer
				newMesh = AreaProfile.triangulateAtZ(newMesh, z);
			}
			if(newMesh == null || newMesh.getPaths() == null ){
				nd.setGeometry(null);
			}
			else {
				// The new mesh takes the material of the node's transformed mesh and replaces the
				// node geometry under an identity transform, so its points are used as stored.
				newMesh.setMaterial(sg.getTransformedMesh().getMaterial());
				newMesh.computeNormals();
				MeshGeometry mg = new MeshGeometry();
				mg.setMesh(newMesh);
				mg.getTransformation().setIdentity();
				nd.setGeometry(mg);
			}

			Point3f[] points = newMesh.getPoints();
			//For everyface
			for(int[] face: newMesh.getPaths())
			{
				float faceArea = 0;
				float zMean = 0;
				if(face.length > 2){
					//compute the area of the surface
					Vector3f vec1 = new Vector3f (points[face[1]]);
					vec1.sub (points[face[0]]);
					for(int p=2; p< face.length; p++)
					{
						Vector3f vec2 = new Vector3f (points[face[p]]);
						vec2.sub (points[face[0]]);
						Vector3f vec3 = new Vector3f ();
						vec3.cross (vec1, vec2);
						faceArea += (vec3.length ()/2f);
						vec1 = vec2;
					}

					// find the exact layer
					for (int p =0; p < face.length; p++) {
						zMean += points[face[p]].z;
					}
					zMean /= face.length;

					// Truncation picks the layer: a mean z of 120 with width 50 gives layer 2.
					// Since the mesh was cut at every layer top, the vertex mean falls inside the
					// face's layer.
					int layer = (int) (zMean / layerWidth);
					//find the corresponding layer
					typeLayerArea[tp][layer] += faceArea;
				}
			}
		}
		
		String outputFileName = "./data/opf/testTailleHaie2.opf";
		System.out.println();
		System.out.print("Writting " + outputFileName + " .....");
		System.out.println("finished");
		
		// output
		System.out.print("layer\t");
		// Types are placed by their column index so the header matches the table columns.
		Object [] ta = new Object[types.size()];
		for (ArchiType type : types) ta[materials.get(type)] = type;
		for(int type = 0; type < types.size(); type++)
			System.out.print(ta[type] +"\t");
		
		// One tab-separated row per layer, holding one area sum per type.
		for(int l = 0; l < nbLayers; l++)
		{
			System.out.print("\n"+l+"\t");
			for(int type = 0; type < types.size(); type++)
				System.out.print(typeLayerArea[type][l]+"\t");
		}
	}
}

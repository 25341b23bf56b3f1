/*
 * Builds a closed prism mesh from an x-y outline, with flat caps at zBottom and zTop. Cuts only
 * move those two heights, and fitInBoundingBox takes both heights from the box and rescales the
 * outline in place. Scaling and moves are stored in scale and translation, not applied, because
 * getMesh rebuilds the mesh from the outline on each call and then applies scale first and
 * translation second. The mesh has the triangulated outline as top cap, the same triangles in
 * reverse order as bottom cap, and two triangles per outline edge for the sides.
 */
package jeeb.workspace.archimedes.geometry.shapes.shapemodeler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.maps.geom.Point2;
import jeeb.lib.maps.geom.Polygon2;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.util.BoundingBox3f;
import jeeb.lib.archimed2.geometry.shapes.Polygon;

public class ExtrudedShape extends ShapeModel {

	/**
	 * Replaced by each getMesh call, so changes made to it directly are lost on the next call.
	 */
	Mesh mesh;
	
	/**
	 * The list is copied from the caller, but its Point3f objects are shared, so fitInBoundingBox
	 * also moves the caller's points.
	 */
	ArrayList<Point3f> points;
	
	BoundingBox3f bbox = null;
	
	/**
	 * Null until translateMesh is first called; getMesh adds it to every mesh point after scaling.
	 */
	Point3f translation = null;
	
	/**
	 * Null until extendMesh is first called; holds the product of all factors so far, per axis.
	 */
	Point3f scale = null;

	float zBottom; // bottom height
	float zTop;	// top height
	
	public ExtrudedShape(List<Point3f> points, float zBottom, float zTop){
		this.points = new ArrayList<Point3f>(points);
		this.zTop = zTop;
		this.zBottom = zBottom;
	}

	/**
	 * The default extrusion spans heights 0 to 1.
	 */
	public ExtrudedShape(List<Point3f> points){
		this.points = new ArrayList<Point3f>(points);
		this.zTop = 1;
		this.zBottom = 0;
	}
	
	@Override
	public void cutAbove(float cutHeight) {
		// Only lowers the top: with zTop 1, a cut at 0.6 gives 0.6 and a cut at 2 changes nothing.
		zTop = Math.min(zTop, cutHeight);
	}

	@Override
	public void cutBelow(float cutHeight) {
		// Only raises the bottom, the mirror of cutAbove.
		zBottom = Math.max(zBottom, cutHeight);
	}
	
	/**
	 * takes top/bottom heights from the bounding box and scales points to fit in it (x-y)
	 */
	@Override
	public void fitInBoundingBox(BoundingBox3f bb) {

		// top/bottom
		bbox = bb;
		// These heights replace any earlier cuts.
		this.zBottom = bb.min.z;
		this.zTop = bb.max.z;

		// scale points to fit in bounding box (x-y)
		BoundingBox3f boxPoly = new BoundingBox3f();
		for (int p=0; p<points.size(); p++){
			boxPoly.update(new Point3f(points.get(p)));
		}
		
		// Example: outline x from 2 to 4 and box x from 0 to 10 give xScale 5, so x 3 goes to 1
		// after the shift, 5 after scaling, and 5 after adding the box minimum 0.
		float xScale = (bb.max.x - bb.min.x)/(boxPoly.max.x - boxPoly.min.x);
		float yScale = (bb.max.y - bb.min.y)/(boxPoly.max.y - boxPoly.min.y);
		for (int p=0; p<points.size(); p++){
			
			// transform to origin
			Point3f pt = points.get(p);
			pt.sub(new Point3f(boxPoly.getMin()));

			// scale
			pt.x = xScale*pt.x;
			pt.y = yScale*pt.y;

			// transform back
			pt.add(new Point3f(bb.min));
			
			// set
			points.set(p, pt);			
		}
	}
	
	/**
	 * getMesh rebuilds the mesh, so the scaling is kept in scale, which getMesh applies before the
	 * translation, and the translation made so far is scaled with the mesh.
	 */
	@Override
	public void extendMesh(float height, float width, float depth) {
		if (scale == null)
			scale = new Point3f(1, 1, 1);
		// Width scales x, depth y and height z, matching the order getMesh passes to the
		// mesh-taking extendMesh.
		scale.set(scale.x * width, scale.y * depth, scale.z * height);
		// Example: translation (1, 0, 0) and width 3 give (3, 0, 0), the same place a point at x 1
		// reaches after scaling.
		if (translation != null)
			translation.set(translation.x * width, translation.y * depth, translation.z * height);
	}

	/**
	 * getMesh rebuilds the mesh, so the move is kept in translation, which getMesh adds.
	 */
	@Override
	public void translateMesh(Point3f position) {
		if (translation == null)
			translation = new Point3f();
		translation.add(position);
	}
	
	@Override
	public Mesh getMesh() {
		// Each call builds a fresh mesh, so the stored scale and translation are applied once per
		// mesh and never pile up.
		computeMesh();
		if (scale != null)
			extendMesh(mesh, scale.z, scale.x, scale.y);
		if (translation != null)
			translateMesh(mesh, translation);
		return mesh;
	}
	
	private void computeMesh(){
		
		
		Vector3f normal = Polygon.computeNormal(points);
		// An upward normal makes the point order get reversed; points is replaced, so later calls
		// see the reversed order.
		if (normal.z > 0){
			System.out.println("reverse!!!!!!!!!");
			ArrayList<Point3f> reverse = new ArrayList<Point3f>();
			for (int p=points.size()-1; p>=0; p--){
				reverse.add(points.get(p));
			}
			points = reverse;
		}
		
		// Maps each vertex id to its position; top ids are outline indices, bottom ids the same
		// plus nbVertices.
		HashMap<Integer, Point3f> indexPoints = new HashMap<Integer, Point3f>(); 
		ArrayList<ArrayList<Integer>> faces = new ArrayList<ArrayList<Integer>>();
		
		// top polygons
		List<Point2> pts2 = new ArrayList<Point2>();
		for (int p=0; p<points.size(); p++){
			// The outline index p goes with each 2D point and is read back through getIdentifiant
			// after triangulation, which ties triangle corners to outline indices.
			pts2.add(new Point2(points.get(p).x, points.get(p).y, p));
		}
		Polygon2 pol2 = new Polygon2(pts2);
		List<Polygon2> pol2list = pol2.triangulate();

		for (int p=0; p<pol2list.size(); p++){
			Polygon2 poly = pol2list.get(p);
			ArrayList<Integer> face = new ArrayList<Integer>();
			for (int v=0; v<poly.size(); v++){
				float x = (float)poly.getX(v);
				float y = (float)poly.getY(v);
				float z = zTop;
				int id = poly.getPoint(v).getIdentifiant();
				face.add(id);
				indexPoints.put(id, new Point3f(x,y,z));
				System.out.println("pol("+p+")\t"+x+"\t"+y+"\t"+id);
			}
			faces.add(face);
		}
		
		// Counts distinct top ids, which equals points.size() when every outline point is in some
		// triangle; the side faces rely on that. Example: a square gives top ids 0 to 3 and bottom
		// ids 4 to 7.
		int nbVertices = indexPoints.size();
		
		// bottom polygons (reversed order)
		for (int p=0; p<pol2list.size(); p++){
			Polygon2 poly = pol2list.get(p);
			ArrayList<Integer> face = new ArrayList<Integer>();
			// Walking the corners backwards flips the winding, so bottom faces face the opposite
			// way to top faces.
			for (int v=poly.size()-1; v>=0; v--){
				float x = (float)poly.getX(v);
				float y = (float)poly.getY(v);
				float z = zBottom;
				int id = poly.getPoint(v).getIdentifiant()+nbVertices;
				face.add(id);
				indexPoints.put(id, new Point3f(x,y,z));
				System.out.println("pol("+p+")\t"+x+"\t"+y+"\t"+id);
			}
			faces.add(face);
		}
		
		// perimeter polygons
		int polySize = points.size();
		for (int p=0; p<points.size(); p++){
			ArrayList<Integer> face = new ArrayList<Integer>();
			face.add(p);
			// Two triangles per edge form the side quad, and the modulo wraps the last edge to
			// point 0. For a square, p 3 gives (3, 4, 7) and (4, 3, 0).
			face.add( ( (p+1)%polySize ) + nbVertices );
			face.add(p+nbVertices);
			faces.add(face);
			face = new ArrayList<Integer>();
			face.add( ( (p+1)%polySize ) + nbVertices );
			face.add(p);
			face.add( (p+1)%polySize );
			faces.add(face);
		}
		
		// rebuild
		
		// points
		Point3f[] meshPoints = new Point3f[indexPoints.size()];
		// Positions are read back by id, so ids must run from 0 to size-1 with no gap.
		for (int i=0; i<indexPoints.size(); i++){
			meshPoints[i] = indexPoints.get(i);
		}
		
		// connections
		int[][] connections = new int[faces.size()][];
		for (int f=0; f<faces.size(); f++){
			ArrayList<Integer> face = faces.get(f);
			connections[f] = new int[face.size()];
			for (int p=0; p<face.size(); p++){
				connections[f][p] = face.get(p);
			}
		}
		
		// build
		mesh = new Mesh(meshPoints, connections);
		mesh.computeNormals();
		
	}
}

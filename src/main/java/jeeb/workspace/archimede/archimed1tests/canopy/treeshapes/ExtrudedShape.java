/*
 * Builds a closed prism mesh from a polygon outline in x and y, extruded between a bottom and a
 * top altitude. The cut methods only clamp the two altitudes, and fitInBoundingBox rescales the
 * outline and takes its altitudes from the box. No mesh exists until getMesh or getBoundingBox
 * runs computeMesh, which rebuilds it from the current outline and altitudes on each call.
 */
package jeeb.workspace.archimede.archimed1tests.canopy.treeshapes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.vecmath.Point3f;

import jeeb.lib.maps.geom.Point2;
import jeeb.lib.maps.geom.Polygon2;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.util.BoundingBox3f;
import jeeb.workspace.archimede.archimed1tests.util.Normal;

public class ExtrudedShape extends ShapeModel {

    BoundingBox3f bbox = null;
    ArrayList<Point3f> points;
    Mesh mesh;
    float zTop;
    float zBottom;


    public ExtrudedShape(List<Point3f> points, float zBottom, float zTop) {
	this.points = new ArrayList<Point3f>(points);
	this.zTop = zTop;
	this.zBottom = zBottom;
    }
    
    public ExtrudedShape(List<Point3f> points) {
	this.points = new ArrayList<Point3f>(points);
	this.zTop = 1f;
	this.zBottom = 0f;
    }
    


    @Override
    public void cutAbove(float cutHeight) {
	// A cut above the current top leaves the top unchanged.
	zTop = Math.min(zTop, cutHeight);
    }

    @Override
    public void cutBelow(float cutHeight) {
	zBottom = Math.max(zBottom, cutHeight);
    }

    @Override
    public void fitInBoundingBox(BoundingBox3f bb) {
	bbox = bb;
	zBottom = bb.min.z;
	zTop = bb.max.z;
	// The outline's own extent is measured first so it can be mapped onto the box; the outline
	// needs a nonzero width and depth for the scales below.
	BoundingBox3f boxPoly = new BoundingBox3f();
	for (int p = 0; p < points.size(); p++) {
	    boxPoly.update(new Point3f(points.get(p)));
	}
	float xScale = (bb.max.x - bb.min.x) / (boxPoly.max.x - boxPoly.min.x);
	float yScale = (bb.max.y - bb.min.y) / (boxPoly.max.y - boxPoly.min.y);
	// Each point is shifted so the outline's minimum corner sits at the origin, then scaled and
	// moved to the box's minimum corner: an outline x range of 0..2 fitted into a box x range of
	// 10..14 gives xScale 2, so x 1 becomes 12.
	for (int p = 0; p < points.size(); p++) {
	    Point3f pt = points.get(p);
	    pt.sub(new Point3f(boxPoly.getMin()));
	    pt.x *= xScale;
	    pt.y *= yScale;
	    pt.add(new Point3f(bb.min));
	    points.set(p, pt);
	}
    }

    @Override
    public Mesh getMesh() {
	computeMesh();
	return mesh;
    }

    private void computeMesh() {
	// The reversed order is stored back into points, so later calls start from it too.
	if(Normal.getNormal(points).z > 0){
	    System.out.println("reverse!!!!!!!!!");
	    ArrayList<Point3f> reverse = new ArrayList<Point3f>();
	    for(int p=points.size()-1;p>=0;p--){
		reverse.add(points.get(p));
	    }
	    points = reverse;
	}
	HashMap<Integer, Point3f> indexPoints = new HashMap<Integer, Point3f>();
	ArrayList<ArrayList<Integer>> faces = new ArrayList<ArrayList<Integer>>();
	// make top face
	List<Point2> pts2 = new ArrayList<Point2>();
	for (int p = 0; p < points.size(); p++) {
	    // Each 2D point carries its outline index as identifiant, which becomes the vertex index
	    // of the top face.
	    pts2.add(new Point2(points.get(p).x, points.get(p).y, p));
	}
	Polygon2 pol2 = new Polygon2(pts2);
	List<Polygon2> pol2list = pol2.triangulate();
	for (int p = 0; p < pol2list.size(); p++) {
	    Polygon2 poly = pol2list.get(p);
	    ArrayList<Integer> face = new ArrayList<Integer>();
	    for (int v = 0; v < poly.size(); v++) {
		float x = (float) poly.getX(v);
		float y = (float) poly.getY(v);
		float z = zTop;
		int id = poly.getPoint(v).getIdentifiant();
		face.add(id);
		indexPoints.put(id, new Point3f(x, y, z));
		System.out.println("pol(" + p + ")\t" + x + "\t" + y + "\t" + id);
	    }
	    faces.add(face);
	}
	// Counts distinct top vertices; when the triangulation uses every outline point this equals
	// points.size(), and bottom vertex i gets index i + nbVertices.
	int nbVertices = indexPoints.size();
	// make bottom face
	for (int p = 0; p < pol2list.size(); p++) {
	    Polygon2 poly = pol2list.get(p);
	    ArrayList<Integer> face = new ArrayList<Integer>();
	    // Vertices are read backwards so each bottom triangle has the opposite winding to its top
	    // twin.
	    for (int v = poly.size() - 1; v >= 0; v--) {
		float x = (float) poly.getX(v);
		float y = (float) poly.getY(v);
		float z = zBottom;
		int id =  poly.getPoint(v).getIdentifiant() + nbVertices;
		face.add(id);
		indexPoints.put(id, new Point3f(x, y, z));
		System.out.println("pol(" + p + ")\t" + x + "\t" + y + "\t" + id);
	    }
	    faces.add(face);
	}
	// make side faces
	int polySize = points.size();
	// Each outline edge becomes a quad split into two triangles; with 4 points and p = 3 they are
	// (3, 4, 7) and (4, 3, 0).
	for (int p = 0; p < points.size(); p++) {
	    ArrayList<Integer> face;
	    face = new ArrayList<Integer>();
	    face.add(p);
	    face.add((p + 1) % polySize + nbVertices);
	    face.add(p + nbVertices);
	    faces.add(face);
	    face = new ArrayList<Integer>();
	    face.add((p + 1) % polySize + nbVertices);
	    face.add(p);
	    face.add((p + 1) % polySize);
	    faces.add(face);
	}
	// define Mesh
	Point3f[] meshPoints = new Point3f[indexPoints.size()];
	// Relies on keys 0 to size - 1 all being present, which holds when every outline point appears
	// in the triangulation.
	for (int i = 0; i < indexPoints.size(); i++) {
	    meshPoints[i] = indexPoints.get(i);
	}
	 int[][] connections = new int[faces.size()][];
	for (int f = 0; f < faces.size(); f++) {
	    ArrayList<Integer> face = faces.get(f);
	    connections[f] = new int[face.size()];
	    for (int p = 0; p < face.size(); p++) {
		connections[f][p] = face.get(p);
	    }
	}
	mesh = new Mesh(meshPoints, connections);
	mesh.computeNormals();
    }

    @Override
    public BoundingBox3f getBoundingBox() {
	mesh = getMesh();
	return mesh.getBBox3f();
    }

}

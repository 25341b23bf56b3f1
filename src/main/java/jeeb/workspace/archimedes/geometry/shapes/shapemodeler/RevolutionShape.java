/*
 * Builds a mesh by turning a vertical profile around the z axis. Each profile point keeps its
 * radius in x and in y and its height in z; the factory methods replace the profile in place and
 * return this for chaining. Cuts insert points where the profile crosses the cut height and drop
 * points on the cut side, and fitInBoundingBox rescales the profile and stores the box centre as
 * translation. getMesh turns each profile point into a ring of nbAzimuths points, or one point on
 * the axis, joins consecutive rings with triangles, and then applies the stored scale and
 * translation.
 */
package jeeb.workspace.archimedes.geometry.shapes.shapemodeler;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point2f;
import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.util.BoundingBox3f;

public class RevolutionShape extends ShapeModel {
	
	/**
	 * Replaced by each getMesh call.
	 */
	Mesh mesh;
	
	/**
	 * Horizontal offset of the axis: set by fitInBoundingBox, grown by translateMesh, added by
	 * getMesh.
	 */
	Point3f translation = null;
	
	Point3f scale = null;
	
	/**
	 * Ordered profile points; the mesh joins each point's ring to the next one, so order matters.
	 */
	ArrayList<Point3f> verticalProfile;
	
	int nbSlices = 9; // only used for sphere
	/**
	 * Points per ring; 12 gives steps of 30 degrees.
	 */
	int nbAzimuths = 12;
	
	boolean reverseNormals = false;
	
	/**
	 * Leaves the profile null, so a factory method must run before cutting, fitting or getMesh.
	 */
	public RevolutionShape(){}

	public RevolutionShape(List<Point2f> verticalProfile){
		// add radius=x
		this.verticalProfile = new ArrayList<Point3f>();
		// A 2D point (r, h) becomes (r, r, h), so x and y start with the same radius.
		for (int p=0; p<verticalProfile.size(); p++){
			this.verticalProfile.add(new Point3f(
					verticalProfile.get(p).x,
					verticalProfile.get(p).x,
					verticalProfile.get(p).y
					));
		}
	}
	
	public RevolutionShape sphere(){
		return sphere(9, 12);
	}
	
	public RevolutionShape sphere(int nbSlices, int nbAzimuths){
		// Example: 9 slices give 20-degree steps and 10 profile points, from the top pole at z 1
		// down to the bottom pole at z 0.
		double zenithStep = Math.PI / nbSlices;

		// sphere profile
		ArrayList<Point3f> verticalProfile = new ArrayList<Point3f>();
		for (int zen = 0; zen <= nbSlices; zen++){
			double angle = zenithStep * zen;
			// The sines of 0 and PI give radii below 0.001, so both poles become single axis
			// points in computeMesh.
			float xy = (float)(0.5*Math.sin(angle));// radius = 0.5
			float z  = (float)(0.5*(1+Math.cos(angle))); // centered on 0.5
			verticalProfile.add(new Point3f(xy, xy, z));
		}
		
		
		
		this.nbSlices = nbSlices;
		this.nbAzimuths = nbAzimuths;
		this.verticalProfile = verticalProfile;
		return this;
	}
	
	public RevolutionShape coneUp(){
		return coneUp(12);
	}
	
	public RevolutionShape coneUp(int nbAzimuths){
		// add radius=x
		ArrayList<Point3f> verticalProfile = new ArrayList<Point3f>();
		// Apex on the axis at the top, base rim of radius 0.5 at z 0, then the base centre, so the
		// base is capped.
		verticalProfile.add(new Point3f(0,0,1));
		verticalProfile.add(new Point3f(0.5f, 0.5f, 0));
		verticalProfile.add(new Point3f(0,0,0));
		
		this.nbAzimuths = nbAzimuths;
		this.verticalProfile = verticalProfile;
		return this;
	}
	
	public RevolutionShape coneDown(){
		return coneDown(12);
	}
	
	public RevolutionShape coneDown(int nbAzimuths){
		// add radius=x
		ArrayList<Point3f> verticalProfile = new ArrayList<Point3f>();
		// Top disc centre and rim at z 1, then the apex on the axis at z 0.
		verticalProfile.add(new Point3f(0,0,1));
		verticalProfile.add(new Point3f(0.5f, 0.5f,1));
		verticalProfile.add(new Point3f(0,0,0));
		
		this.nbAzimuths = nbAzimuths;
		this.verticalProfile = verticalProfile;
		return this;
	}
	
	public RevolutionShape cylinder(){
		return cylinder(12);
	}
	
	public RevolutionShape cylinder(int nbAzimuths){
		// add radius=x
		ArrayList<Point3f> verticalProfile = new ArrayList<Point3f>();
		// Top centre, top rim, bottom rim, bottom centre: radius 0.5, height 1, both ends capped.
		verticalProfile.add(new Point3f(0,0,1));
		verticalProfile.add(new Point3f(0.5f, 0.5f,1));
		verticalProfile.add(new Point3f(0.5f, 0.5f,0));
		verticalProfile.add(new Point3f(0,0,0));
		
		this.nbAzimuths = nbAzimuths;
		this.verticalProfile = verticalProfile;
		return this;
	}

	
	public ArrayList<Point3f> getProfile(){
		// Returns the live list, so edits to it change this shape.
		return verticalProfile;
	}

	@Override
	public void cutBelow(float cutHeight) {
		// add points at cut height when necessary
		ArrayList<Point3f> newVerticalProfile = addPointAtCutHeight(cutHeight);
		
		// remove what's below cut height
		ArrayList<Point3f> cutVerticalProfile = new ArrayList<Point3f>();
		for (int p=0; p<newVerticalProfile.size(); p++){
			// Keeps points at or above the cut, within a small tolerance. Example: a cylinder cut
			// at 0.5 becomes axis 1, rim 1, rim 0.5, axis 0.5.
			if (newVerticalProfile.get(p).z-cutHeight>-0.0000001f){
				cutVerticalProfile.add(newVerticalProfile.get(p));
			}
		}
		verticalProfile = cutVerticalProfile;
		
		System.out.println(verticalProfile);
		
	}
		
	
	@Override
	public void cutAbove(float cutHeight) {
		
		// add points at cut height when necessary
		ArrayList<Point3f> newVerticalProfile = addPointAtCutHeight(cutHeight);
		
		// remove what's above cut height
		ArrayList<Point3f> cutVerticalProfile = new ArrayList<Point3f>();
		System.out.println("new\t"+newVerticalProfile);
		for (int p=0; p<newVerticalProfile.size(); p++){
			// Keeps points at or below the cut, within a small tolerance.
			if (newVerticalProfile.get(p).z-cutHeight<0.00001f){
				cutVerticalProfile.add(newVerticalProfile.get(p));
			}
		}
		// No point at or below the cut leaves the profile empty. A cut point made on the closing
		// segment ends up last, so it is moved to the front. Example: a cylinder cut at 0.5
		// becomes axis 0.5, rim 0.5, rim 0, axis 0.
		Point3f lastPt = cutVerticalProfile.isEmpty() ? null : cutVerticalProfile.get(cutVerticalProfile.size()-1);
		if (lastPt != null && Math.abs(lastPt.z-cutHeight)<0.0001){
			cutVerticalProfile.remove(cutVerticalProfile.get(cutVerticalProfile.size()-1));
			cutVerticalProfile.add(0, lastPt);
		}
		verticalProfile = cutVerticalProfile;
		
		System.out.println("cut+\t"+verticalProfile);
		
	}
	
	
	private ArrayList<Point3f> addPointAtCutHeight(float cutHeight){
		ArrayList<Point3f> newVerticalProfile = new ArrayList<Point3f>();
		// The last segment wraps from the last point back to the first, so the closing segment
		// along the axis also gets a cut point.
		for (int p=0; p<verticalProfile.size(); p++){
			
			int p1 = p;
			int p2 = (p+1)%verticalProfile.size();
			
			// add points when necessary
			newVerticalProfile.add(verticalProfile.get(p1));
			// The test is strict, so a point already at the cut height adds no copy.
			if (isBetween(cutHeight, verticalProfile.get(p1).z, verticalProfile.get(p2).z)){
				Point3f newPoint = getInterpolatedPoint(cutHeight, verticalProfile.get(p1), verticalProfile.get(p2));
				newVerticalProfile.add(newPoint);
			}
		}
		return newVerticalProfile;
	}
	
	private boolean isBetween(float z, float z1, float z2){
		// Works for either direction of the segment.
		if (z>z1 && z<z2) return true;
		if (z>z2 && z<z1) return true;
		return false;
	}
	
	private Point3f getInterpolatedPoint(float cutHeight, Point3f pt1, Point3f pt2){
		// isBetween makes pt1.z and pt2.z differ and puts scaling strictly between 0 and 1.
		// Example: from (0, 0, 1) to (0.5, 0.5, 0), a cut at 0.5 gives scaling 0.5 and the point
		// (0.25, 0.25, 0.5).
		float scaling = (cutHeight-pt1.z)/(pt2.z-pt1.z);
		Point3f newPoint = new Point3f(pt2);
		newPoint.sub(pt1);
		newPoint.scale(scaling);
		newPoint.add(pt1);
		System.out.println(pt1);
		return newPoint;
	}
	
	
	@Override
	public void fitInBoundingBox(BoundingBox3f bb) {
		System.out.println(verticalProfile);
		// determine original bbox
		Point3f max = new Point3f(verticalProfile.get(0));
		float min_z = verticalProfile.get(0).z;
		// Only the largest radii and the height range matter; the axis sits at 0, so the width is
		// twice the largest radius.
		for (int p=1; p<verticalProfile.size(); p++){
			max.x = Math.max(max.x, verticalProfile.get(p).x);
			max.y = Math.max(max.y, verticalProfile.get(p).y);
			max.z = Math.max(max.z, verticalProfile.get(p).z);
			min_z = Math.min(min_z, verticalProfile.get(p).z);
		}
		
		// scale
		double xScale = (bb.max.x - bb.min.x)/(max.x*2f);
		double yScale = (bb.max.y - bb.min.y)/(max.y*2f);
		double zScale = (bb.max.z - bb.min.z)/(max.z - min_z);
		for (int p=0; p<verticalProfile.size(); p++){
			Point3f pt = verticalProfile.get(p);
			pt.z -= min_z; // translate to z=O
			pt.x *= xScale;
			pt.y *= yScale;
			pt.z *= zScale;
			pt.z += bb.min.z; // translate to bbox
		}
		
		// translate to bbox
		translation = new Point3f(bb.min);
		translation.add(bb.max);
		translation.scale(0.5f);
		translation.z = 0;
		
		System.out.println("fit vert profile: "+verticalProfile);
	}
	
	/**
	 * getMesh rebuilds the mesh, so the scaling is kept in scale, which getMesh applies before the
	 * translation, and the translation made so far is scaled with the mesh.
	 */
	@Override
	public void extendMesh(float height, float width, float depth) {
		if (scale == null)
			scale = new Point3f(1, 1, 1);
		// Width scales x, depth y and height z; the translation is scaled too, so a move made
		// before scaling stays in step with the points.
		scale.set(scale.x * width, scale.y * depth, scale.z * height);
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
		computeMesh();
		// The mesh is rebuilt first, so the scaling and the translation are never applied twice.
		if (scale!=null)
			extendMesh(mesh, scale.z, scale.x, scale.y);
		if (translation!=null){
			for (Point3f pt : mesh.getPoints()){
				pt.add(translation);
			}
		}
		return mesh;
	}

	private void computeMesh(){
		
		double azimuthStep = 2*Math.PI / nbAzimuths;
		
		ArrayList<Point3f> meshPoints = new ArrayList<Point3f>();
		ArrayList<Integer> slice = new ArrayList<Integer>();
		ArrayList<ArrayList<Integer>> slicesIndices = new ArrayList<ArrayList<Integer>>();
		// slices, in profile order
		int ptIndex = 0;
		for (int n=0; n<verticalProfile.size(); n++){
			// create slice points (a single point when on the axis)
			Point3f point = verticalProfile.get(n);
			System.out.println("pt: "+point);
			slice = new ArrayList<Integer>();
			int nbAz = nbAzimuths;
			// A radius under 0.001 gives a single axis point instead of a ring of identical
			// points.
			if (point.x < 0.001) nbAz = 1;
			for (int az=0; az<nbAz; az++){
				double azimuth = azimuthStep * az;
				// x and y use their own radius, so unequal x and y scales from fitInBoundingBox
				// give an elliptic ring.
				float x = (float)(point.x * Math.cos(azimuth));
				float y = (float)(point.y * Math.sin(azimuth));
				Point3f pt = new Point3f(x, y, point.z);
				meshPoints.add(pt);
				slice.add(ptIndex);
				ptIndex++;
			}
			slicesIndices.add(slice);
		}
		
		System.out.println("first x: "+verticalProfile.get(0).x);
		System.out.println("last x: "+verticalProfile.get(verticalProfile.size()-1).x);
		
		// close the profile when both first and last points lie off the axis
		if (verticalProfile.get(0).x > 0.001  &&
			verticalProfile.get(verticalProfile.size()-1).x > 0.001){
			// The added slice repeats the first ring's indices, so the last ring joins back to the
			// first; that ring has nbAzimuths points because the first point is off the axis.
			slice = new ArrayList<Integer>();
			for (int az=0; az<nbAzimuths; az++){
				slice.add(az);
			}
			slicesIndices.add(slice);
		}
		
		int[][] connections = getConnections(slicesIndices, nbAzimuths);
		
		Point3f[] pts = new Point3f[meshPoints.size()];
		for (int p=0; p<pts.length; p++){
			pts[p] = meshPoints.get(p);
		}
		
		Mesh mesh = new Mesh(pts, connections);
		mesh.computeNormals();
		this.mesh = mesh;
	}
	
	/**
	 * Joins each slice to the next with up to two triangles per azimuth, the halves of the quad
	 * between azimuths az and az+1. The modulo makes a single-point slice repeat its one index and
	 * wraps az+1 back to 0. A triangle is skipped when it would take two corners from a
	 * single-point slice, so a pole gives a fan. Example: the 9-slice sphere gives 12 + 7 × 24 +
	 * 12 = 192 triangles on 98 points.
	 */
	private static int[][] getConnections(ArrayList<ArrayList<Integer>> indices, int nbAzimuths) {

		// construct triangles
		ArrayList<Integer> face = new ArrayList<Integer>();
		ArrayList<ArrayList<Integer>> faces = new ArrayList<ArrayList<Integer>>();
		for (int s =0; s<indices.size()-1; s++) {
			
			// current and next slices
			ArrayList<Integer> upper = indices.get(s);
			ArrayList<Integer> lower = indices.get(s + 1);
			
			for (int az=0; az<nbAzimuths; az++) {
				// get the 4 (maybe repeated) indices
				if (lower.size()>1){
					face = new ArrayList<Integer>();
					face.add(upper.get(az % upper.size()));
					face.add(lower.get(az % lower.size()));
					face.add(lower.get((az+1) % lower.size()));
					faces.add(face);
				}
				
				if (upper.size()>1){
					face = new ArrayList<Integer>();
					face.add(upper.get((az + 1) % upper.size()));
					face.add(upper.get(az % upper.size()));
					face.add(lower.get((az + 1) % lower.size()));
					faces.add(face);
				}
			}
		}

		int[][] connections = new int[faces.size()][];
		for (int f = 0; f < faces.size(); f++) {
			face = faces.get(f);
			// Every face here is a triangle, so three indices are copied.
			connections[f] = new int[3];
			for (int p = 0; p < 3; p++) {
				connections[f][p] = face.get(p);
			}
		}
		return connections;
	}
	
}

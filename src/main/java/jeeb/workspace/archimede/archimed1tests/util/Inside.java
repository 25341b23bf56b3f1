/*
 * Tests whether a point is inside a mesh by ray casting. isInsideMeshXYZ runs a segment through
 * the point, parallel to one axis, across the whole mesh box and collects where it crosses faces.
 * It then checks whether the point lies between a pair of crossings. Each crossing comes from
 * intersSegmentPolygon, which intersects the segment with the face plane and tests the hit with
 * isInsidePolygon. isInsideMesh tries up to three axes and moves to the next only when the
 * crossing count is odd.
 */
package jeeb.workspace.archimede.archimed1tests.util;

import java.util.ArrayList;
import java.util.Collections;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.structure.geometry.util.BoundingBox3d;

public class Inside {
	
	public static boolean isInsideMesh(SimpleMesh mesh, Point3f point) {
		return Inside.isInsideMesh(mesh, new Point3d(point));
	}
	
	/**
	 * Axes are tried in the order y, z, x, and the first definite answer is returned. An odd
	 * crossing count on all three axes is treated as inside.
	 */
	public static boolean isInsideMesh(SimpleMesh mesh, Point3d point) {
		
		int firstAxis = 1;
		int inside = Inside.isInsideMeshXYZ(mesh, point, firstAxis);
		
		if(inside==-1)
			return false;
		else if(inside==1)
			return true;
		else if(inside==0) {
			inside = Inside.isInsideMeshXYZ(mesh, point, firstAxis+1);
			if(inside==-1)
				return false;
			else if(inside==1)
				return true;
			else if(inside==0) {
				inside = Inside.isInsideMeshXYZ(mesh, point, (firstAxis+2)%3);
				if(inside==-1)
					return false;
				else if(inside==1)
					return true;
				else if(inside==0)
					return true;
			}
		}
		return true;
		
	}
	
	/**
	 * Returns 1 for inside, -1 for outside, and 0 when an odd crossing count cannot be paired.
	 * Pairing relies on the mesh being closed, so that crossings come as entry and exit.
	 */
	private static int isInsideMeshXYZ(SimpleMesh mesh, Point3d point, int xyz) {
		
		BoundingBox3d bb = mesh.getBBox();
		Point3d ptMax = new Point3d(point);
		// The segment ends are pushed 1 unit past the mesh box on the chosen axis, so every face
		// that line meets lies within the segment.
		double margin = 1;
		Inside.setCoordinate(ptMax, xyz, Inside.getCoordinate(new Point3d(bb.getMax()), xyz)+margin);
		Point3d ptMin = new Point3d(point);
		Inside.setCoordinate(ptMin, xyz, Inside.getCoordinate(new Point3d(bb.getMin()), xyz)-margin);
		
		int[][] paths = mesh.getPaths();
		Point3f[] meshPoints = mesh.getPoints();
		ArrayList<Double> xyzIntersections = new ArrayList<>();
		
		for(int f=0; f<paths.length; f++) {
			
			int nbPts = paths[f].length;
			Point3f[] facePoints = new Point3f[nbPts];
			
			for(int p=0; p<nbPts; p++) {
				facePoints[p] = meshPoints[paths[f][p]];
			}
			
			// Faces whose extent on the other two axes misses the point cannot be hit by this
			// line, so they are skipped before the costlier plane test.
			if(Inside.testBBox(point, facePoints, xyz)) {
				
				Point3d inters = new Point3d();
				if(Inside.intersSegmentPolygon(facePoints, ptMin, ptMax, inters)) {
					xyzIntersections.add(Inside.getCoordinate(inters, xyz));
				}
			}
		}
		
		if(xyzIntersections.size()==0)
			return -1;
		
		Collections.sort(xyzIntersections);
		
		if(Inside.getCoordinate(point, xyz) < xyzIntersections.get(0) || Inside.getCoordinate(point, xyz) > xyzIntersections.get(xyzIntersections.size()-1)) {
			return -1;
		}
		else {
			// Sorted crossings pair up as enter and leave. With crossings 1, 3, 5 and 7, a point
			// at 4 lies between 3 and 5, inside neither pair, so it is outside.
			if(xyzIntersections.size()%2==0) {
				for(int n=0; n<xyzIntersections.size(); n+=2) {
					if(Inside.getCoordinate(point, xyz) >= xyzIntersections.get(n)
							&& Inside.getCoordinate(point, xyz) <= xyzIntersections.get(n+1)) {
						return 1;
					}
				}
				return -1;
			}
			else
				return 0;
		}
	}
	
	/**
	 * Compares only the two axes other than xyz: for xyz=1 it checks z and x.
	 */
	private static boolean testBBox(Point3d point, Point3f[] polygonPoints, int xyz) {
		
		Point3d min = new Point3d(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
		Point3d max = new Point3d(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
		for(Point3f pt : polygonPoints) {
			min.x = Math.min(min.x, pt.x);
			min.y = Math.min(min.y, pt.y);
			min.z = Math.min(min.z, pt.z);
			max.x = Math.max(max.x, pt.x);
			max.y = Math.max(max.y, pt.y);
			max.z = Math.max(max.z, pt.z);
		}
		
		if(Inside.getCoordinate(point, (xyz+1)%3) < Inside.getCoordinate(min, (xyz+1)%3))
			return false;
		if(Inside.getCoordinate(point, (xyz+2)%3) < Inside.getCoordinate(min, (xyz+2)%3))
			return false;
		
		if(Inside.getCoordinate(point, (xyz+1)%3) > Inside.getCoordinate(max, (xyz+1)%3))
			return false;
		if(Inside.getCoordinate(point, (xyz+2)%3) > Inside.getCoordinate(max, (xyz+2)%3))
			return false;
		
		return true;
	}
	
	/**
	 * Index 0 is x, 1 is y, and any other value is z.
	 */
	private static double getCoordinate(Point3d pt, int xyz) {
		if(xyz==0)
			return pt.x;
		else if(xyz==1)
			return pt.y;
		else return pt.z;
	}
	
	private static void setCoordinate(Point3d pt, int coord, double value) {
		if(coord==0)
			pt.x = value;
		else if(coord==1)
			pt.y = value;
		else pt.z = value;
	}
	
	/**
	 * inters is left unchanged when nothing is found.
	 */
	public static boolean intersSegmentPolygon(Point3f[] polyPts, Point3f pt1, Point3f pt2, Point3f inters) {
		Point3d intersD = new Point3d(inters);
		boolean found = Inside.intersSegmentPolygon(polyPts, new Point3d(pt1), new Point3d(pt2), intersD);
		if (found)
			inters.set(intersD);
		return found;
	}
	
	/**
	 * Needs at least three points, with the first three not collinear, since they define the plane
	 * normal. inters is written only on a hit.
	 */
	public static boolean intersSegmentPolygon(Point3f[] polyPts, Point3d pt1, Point3d pt2, Point3d inters) {
		
		
		Vector3d v12 = new Vector3d(pt2);
		v12.sub(pt1);
		double segmentLength = v12.length();
		
		Vector3d v1 = new Vector3d(polyPts[1]);
		v1.sub(new Point3d(polyPts[0]));
		v1.normalize();
		Vector3d v2 = new Vector3d(polyPts[2]);
		v2.sub(new Point3d(polyPts[0]));
		v2.normalize();
		
		v1.cross(v1, v2);
		Vector3d polNormal = v1;
		polNormal.normalize();
		Vector3d v0 = new Vector3d(polyPts[0]);
		double plcst = v0.dot(polNormal); 
		
		Vector3d vOrigin = new Vector3d(pt1);
		Point3d pt12 = new Point3d(pt2);
		pt12.sub(pt1);
		Vector3d direction = new Vector3d(pt12);
		direction.normalize();
		double dp1 = polNormal.dot(vOrigin);
		double dp2 = polNormal.dot(direction);
		
		// A direction almost perpendicular to the normal means the segment runs parallel to the
		// plane.
		if (Math.abs(dp2) < 1e-7)
		{
			return false;
		}
		// Distance along the unit direction from pt1 to the plane, t = (n·p0 - n·pt1)/(n·dir).
		// Hits at or behind pt1, or past pt2, are rejected.
		double dist_to_plane = (-dp1 + plcst) / dp2;
		
		if (dist_to_plane <= 1e-7)
		{
			return false;
		}
		if (dist_to_plane > segmentLength)
		{
			return false;
		}
		
		
		Point3d intersection = new Point3d(direction);
		intersection.scale(dist_to_plane);
		intersection.add(pt1);
		
		boolean inside = Inside.isInsidePolygon(intersection, polyPts);
		if (inside) {
			inters.set(intersection);
		}
		return inside;
	}
	
	public static boolean isInsidePolygon(Point3f point, Point3f[] pts) {
		return Inside.isInsidePolygon(new Point3d(point), pts);
	}
	
	/**
	 * Sums the angles between rays from the point to consecutive vertices, wrapping back to the
	 * first. A point inside the polygon sees a full turn: the centre of a square sees four 90
	 * degree angles, totalling 2π. A point outside sees less.
	 */
	public static boolean isInsidePolygon(Point3d point, Point3f[] pts) {
		
		Vector3d v1 = new Vector3d(pts[0]);
		v1.sub(point);
		v1.normalize();
		
		double sumAngles = 0;
		
		for (int p=1; p<=pts.length; p++) {

			Vector3d v2 = new Vector3d(pts[p%pts.length]);
			v2.sub(point);
			v2.normalize();
			
			// Rounding can push the dot product of two unit vectors just above 1, where acos would
			// give NaN.
			double dot = Math.min(1.0, v1.dot(v2));
			
			sumAngles += Math.acos(dot);
			v1 = new Vector3d(v2);
		}
		
		// Allows a shortfall of 1e-3 from 2π. The point must lie in the polygon plane, as the hit
		// from intersSegmentPolygon does.
		if(2*Math.PI-sumAngles > 1e-3f) {
			return false;
		}
		return true;
		
	}

}

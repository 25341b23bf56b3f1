/*
 * Tests point containment. isInsideMesh casts an axis-parallel segment through the point across
 * the mesh bounding box and collects where it crosses the faces. It pairs the sorted crossings
 * into inside intervals, moving on to the next axis while the count is odd. isPointInsidePolygon
 * instead sums the angles the polygon's vertices subtend around the point.
 */
package jeeb.workspace.sunrapp.geometry.utils;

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

public class Inside{
	
	

	public static boolean isPointInsideMesh(Point3f point,SimpleMesh mesh){
		return isInsideMesh(new Point3d(point), mesh);
	}
	

	/**
	 * Tries the x, y and z axes in turn and stops at the first decided answer; when all three
	 * leave an odd crossing count, the point is reported inside.
	 */
	public static boolean isInsideMesh(Point3d point,SimpleMesh mesh){
		int c = 0;
		int inside = isInsideMeshXYZ(mesh,point,c);		
		
		
		if(inside == -1) return false;
		else if(inside == 1) return true;
		else if (inside == 0){
			
			inside = isInsideMeshXYZ(mesh,point,c+1);
			if(inside == -1) return false;
			else if(inside == 1) return true;
			else if (inside == 0){
				
				inside = isInsideMeshXYZ(mesh,point,c+2);
				if(inside == -1) return false;
				else if(inside == 1) return true;
				else if (inside == 0){
					return true;
				}
				
			}
		}
		
		
		return true;
	
	}
	
	// Returns 1 if inside, -1 if outside, 0 if undecided (odd number of crossings along the axis)
	private static int isInsideMeshXYZ(SimpleMesh mesh, Point3d point, int xyz){
		
		BoundingBox3d bb = mesh.getBBox();		
		Point3d ptMax = new Point3d(point);
		// The segment runs along axis xyz from one unit below to one unit above the mesh bounding
		// box, keeping the point's other two coordinates, so every face it could cross lies
		// between its ends.
		double margin = 1.0;
		setCoordinate(ptMax, xyz, getCoordinate(new Point3d(bb.getMax()),xyz)+margin);
		Point3d ptMin = new Point3d(point);
		setCoordinate(ptMin, xyz, getCoordinate(new Point3d(bb.getMin()),xyz)-margin);
		
		
		int[][] paths = mesh.getPaths();
		Point3f[] meshPoints = mesh.getPoints();
		
		ArrayList<Double> xyzIntersections = new ArrayList<Double>();
		
		for(int f = 0 ;f<paths.length;f++){
			int nbPts = paths[f].length;
			Point3f[] facePoints = new Point3f[nbPts];
			for(int p = 0 ;p<nbPts;p++){
				facePoints[p] = meshPoints[paths[f][p]];
			}
			// Skips faces whose extent in the two other axes does not contain the point, since the
			// segment cannot meet them.
			if(testBBox(point, facePoints, xyz)){
				
				LineSegment seg = new LineSegment(new Point3f(ptMin), new Point3f(ptMax));
				Polygon poly = new Polygon(facePoints);
				// At most one hit per face is recorded, and only its coordinate along the axis is
				// kept.
				Intersection inter = poly.getNearestIntersection(seg);
				
				if(inter!=null){
					Point3d intersectionPt = new Point3d(seg.getDirection());					 
					intersectionPt.scale(inter.getDistance());
					intersectionPt.add(new Point3d(seg.getOrigin()));
					xyzIntersections.add(getCoordinate(intersectionPt, xyz));
				}
			}
		}
		
		if(xyzIntersections.size()==0){
			return -1;
		}
		
		Collections.sort(xyzIntersections);

				
		if(getCoordinate(point,xyz)<xyzIntersections.get(0) || 
		   getCoordinate(point,xyz)>xyzIntersections.get(xyzIntersections.size()-1))
			return -1;
		
		
		// Sorted hits pair up as entry/exit intervals, ends included: with hits at 1, 3, 5 and 7,
		// a point at 2 lies in [1, 3] and is inside, while a point at 4 falls between pairs and is
		// outside.
		if(xyzIntersections.size()%2==0){
			for(int n = 0 ; n < xyzIntersections.size() ; n+=2){
				
				if(getCoordinate(point,xyz)>=xyzIntersections.get(n) && 
				   getCoordinate(point,xyz)<=xyzIntersections.get(n+1)){
					return 1;
				}
			}
		}
		else{
			return 0;
		}
		
		return -1;
		
		
	}
	
	private static boolean  testBBox(Point3d point, Point3f[] polygonPoints, int xyz){
		Point3d min = new Point3d(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
		Point3d max = new Point3d(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
		
		
		for(Point3f pt : polygonPoints){
			min.x = Math.min(min.x, pt.x);
			min.y = Math.min(min.y, pt.y);
			min.z = Math.min(min.z, pt.z);
			max.x = Math.max(max.x, pt.x);
			max.y = Math.max(max.y, pt.y);
			max.z = Math.max(max.z, pt.z);			
		}
		
		// (xyz+1)%3 and (xyz+2)%3 name the two axes other than xyz, for example x and y when xyz
		// is 2.
		if(getCoordinate(point,(xyz+1)%3)<getCoordinate(min,(xyz+1)%3)) return false;
		if(getCoordinate(point,(xyz+2)%3)<getCoordinate(min,(xyz+2)%3)) return false;
		if(getCoordinate(point,(xyz+1)%3)>getCoordinate(max,(xyz+1)%3)) return false;
		if(getCoordinate(point,(xyz+2)%3)>getCoordinate(max,(xyz+2)%3)) return false;
		
		
		return true;
		
	}
	
	/**
	 * Index 0 is x, 1 is y and any other value is z; setCoordinate follows the same rule.
	 */
	private static double getCoordinate(Point3d pt, int xyz){
		if(xyz==0) return pt.x;
		else if(xyz==1) return pt.y;
		else return pt.z;
	}

	
	private static void  setCoordinate(Point3d pt, int coord, double value){
		
		if(coord==0) pt.x=value;
		else if(coord==1) pt.y=value;
		else pt.z=value;		
	}
	
	
	
	
	public static boolean isPointInsidePolygon(Point3f point,Point3f[]pts){
		return isPointInsidePolygon(new Point3d(point),pts);
	}
	
	/**
	 * Sums the angles between directions from the point to consecutive vertices; a sum short of
	 * 2*pi by more than 0.001 means outside. Seen from the centre of a square, each edge spans 90
	 * degrees and the four add up to exactly 2*pi.
	 */
	public static boolean isPointInsidePolygon(Point3d point,Point3f[]pts){
		Vector3d v1 = new Vector3d(pts[0]);
		v1.sub(point);
		v1.normalize();

		double sumAngles = 0;
		// p runs up to pts.length, so the last step wraps to pts[0] and closes the outline.
		for(int p = 1 ; p<=pts.length ; p++){
			Vector3d v2 = new Vector3d(pts[p%pts.length]);
			v2.sub(point);
			v2.normalize();
			// Clamping to 1 keeps acos from returning NaN when rounding pushes the dot product of
			// two unit vectors slightly above 1.
			double dot = Math.min(1, v1.dot(v2));
			sumAngles+= Math.acos(dot);
			v1 = new Vector3d (v2);

		}

		if(2*Math.PI-sumAngles>0.001f){
			return false;
		}

		return true;
	}
}

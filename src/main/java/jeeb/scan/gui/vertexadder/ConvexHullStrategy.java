package jeeb.scan.gui.vertexadder;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import jeeb.lib.maps.geom.Point2;
import jeeb.lib.maps.geom.Polygon2;
import jeeb.lib.structure.geometry.util.BoundingBox3f;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.Translator;
import jeeb.scan.app.Circle;
import jeeb.scan.app.Circle3D;
import jeeb.scan.app.Dot;
import jeeb.scan.app.ItemId;
import jeeb.scan.app.Line;
import jeeb.scan.app.Point;
import jeeb.scan.app.QuickHull;
import jeeb.scan.app.Scan;
import jeeb.scan.app.Vertex;
import jeeb.scan.gui.ScanConstants;
import jeeb.scan.gui.preview.Preview;

import org.apache.commons.math3.geometry.euclidean.threed.Plane;
import org.apache.commons.math3.geometry.euclidean.threed.Rotation;
import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;
import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;

/**
 * Adds the best circle which is encompassed by a projected thickened cross
 * section slice of a point cloud.
 */
public class ConvexHullStrategy implements VertexAdderStrategy {
	
	/**
	 * Inputs of the last getVertex call are kept here so that actionPerformed can rerun the
	 * strategy with the same points. actionPerformed therefore needs getVertex to have been called
	 * first.
	 */
	private VertexAdder vertexAdder;
	private Scan fullScan;
	private Point3d a;
	private Point3d b;
	private Point3d c;
	private Vertex r;
	private Preview preview;
	
	/**
	 * Divisor for the slab thickness: with |AB| = 10 and the default 4, the slab is 2.5 thick and
	 * the filter keeps the points within 1.25 of the plane.
	 */
	protected double thicknessParameter = 4;
	
	// limit the size of the convex hull algorithm input:
	protected int chsSizeLimit = 5000;

	@Override
	public String getName() {
		
		return Translator.swap("ConvexHullStrategy.name");
	}

	@Override
	public InstantPanel getInstantPanel() {
		
		return new ConvexHullStrategyPanel (this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		System.out.println("ConvexHullStrategy actionPerformed ()...");
		Vertex d = vertexAdder.getScanModel().getSelectedVertex ();
		// Reruns with the cached inputs. If a vertex is selected, it is overwritten in place
		// instead of a new one being made.
		this.getVertex(vertexAdder, fullScan, a, b, c, r, preview, d);
		vertexAdder.updateTopologyInPanel3D();

	}

	@Override
	public Vertex getVertex (VertexAdder vertexAdder, Scan fullScan,
			Point3d a, Point3d b, Point3d c, Vertex r, Preview preview, Vertex d) {

		// save method-parameter to local fields:
		this.vertexAdder = vertexAdder;
		this.fullScan = fullScan;
		this.a = a;
		this.b = b;
		this.c = c;
		this.r = r;
		this.preview = preview;

		// distance between A and B:
		double distanceAB = a.distance(b);
		
		// sub scan around C within the distance AB:
		Scan subScan = fullScan.getSubScan(new Point3f((float) c.x,
				(float) c.y, (float) c.z), (float) distanceAB);
		// Second cut on the sphere of radius |AB| around C, bounding how many points reach the
		// hull algorithm.
		subScan = subScan.getSubScan(chsSizeLimit);

		System.out.println("ConvexHullStrategy.getVertex () r: " + r);
		Vector3d normalABC = null;

		// vectorAB:
		Vector3d vectorAB = new Vector3d(b.x - a.x, b.y - a.y, b.z - a.z);
		// Only the direction of the cross product matters, since normalABC is normalized
		// afterwards. A, B and C must not be collinear, or the normal has zero length.
		vectorAB.normalize();

		// vectorAC:
		Vector3d vectorAC = new Vector3d(c.x - a.x, c.y - a.y, c.z - a.z);

		// normalABC:
		normalABC = new Vector3d();
		normalABC.cross(vectorAB, vectorAC);
		normalABC.normalize();

		// The plane is built through the origin and then moved to pass through C. toSubSpace and
		// toSpace later use this same plane, so hull points and the circle center map back to the
		// 3D positions they came from.
		Plane planeABC = new Plane(new Vector3D(normalABC.x, normalABC.y,
				normalABC.z));
		planeABC = planeABC.translate(new Vector3D(c.x, c.y, c.z));
		
		double thickness = distanceAB / thicknessParameter;
		// project all the points of the scan that are in thickened plane ABC to the plane:
		ArrayList<Vector2D> projectedVector2D = projectPointsOnPlane2D (subScan.getPoints(), planeABC, thickness);
		ArrayList<Vector2D> quickHull = QuickHull.quickHull(projectedVector2D);

		// now compute the true entire circle:
		Circle circle = computeCircle (quickHull);
		// No vertex is made and the preview is left untouched, so a selected d keeps its old
		// values.
		if (circle == null) {
			// could not compute circle
			return null;
		}
		
		// transform 2D space coordinates into the 3D point D:
		Vector2D pD = new Vector2D (circle.getX(), circle.getY());
		// The center goes back through the same plane frame that produced the 2D hull.
		Vector3D D = planeABC.toSpace(pD);
		
		// create circle in 3D space;
		Circle3D circle3D = new Circle3D (D.getX(), D.getY(), D.getZ(), circle.getRadius(), normalABC);
		
		// create vertex object
		Vertex v = new Vertex (D.getX(), D.getY(), D.getZ(), ItemId.DISPENSER.next(), a, b, c, r, normalABC,
                circle.getRadius());

		// show the points A, B and C in the preview overlay:
		preview.addDot(a.x, a.y, a.z, ScanConstants.POINT_A_COLOR);
		preview.addDot(b.x, b.y, b.z, ScanConstants.POINT_B_COLOR);
		preview.addDot(c.x, c.y, c.z, ScanConstants.POINT_C_COLOR);

		// show the convex hull in the preview overlay:
		Dot prevDot = null, firstDot = null, currentDot = null;
		// Hull vertices are drawn in hull order, so consecutive dots form its outline.
		for (Vector2D ve : quickHull) {
			Vector3D v3d = planeABC.toSpace(ve);
			currentDot = preview.addDot(v3d.getX(), v3d.getY(), v3d.getZ(),
					ScanConstants.TOOL_COLOR);

			// set the "onLoop"-Element:
			if (firstDot == null) {
				firstDot = currentDot;
			}
			// draw the line from last Dot:
			if (prevDot != null) {
				preview.addLine(new Line(prevDot, currentDot,
						ScanConstants.TOOL_COLOR));
			}

			prevDot = currentDot;
		}

		// close the loop: draw from last Dot to the first Dot:
		preview.addLine(new Line(currentDot, firstDot, ScanConstants.TOOL_COLOR));

		// A selected vertex is updated in place, so existing references to it see the new circle.
		// Otherwise the new vertex is returned.
		if (d != null) {
			d.copyFrom(v);
		} else {
			d = v;
		}
		
		return d;
	}

	/**
	 * Arithmetic mean of the points. An empty collection gives NaN coordinates from 0/0.
	 */
	private Vector2D computeCentroid2D (Collection <Vector2D> points) {
		double centroidX = 0.0;
		double centroidY = 0.0;
		for (Vector2D knot : points) {
			centroidX += knot.getX();
			centroidY += knot.getY();
		}
		return new Vector2D (centroidX / points.size(), centroidY / points.size());
	}

	/**
	 * Keeps points within thickness / 2 of the plane (on both sides), projects them onto the plane and
	 * returns them in the plane's own 2D coordinates.
	 */
	private ArrayList<Vector2D> projectPointsOnPlane2D (Collection <Point> points, Plane planeABC, double thickness) {
		
		ArrayList<Vector2D> projectedVector2D = new ArrayList<Vector2D> ();
		for (Point p : points) {
			Vector3D v = new Vector3D (p.x, p.y, p.z);
			if (Math.abs(planeABC.getOffset(v)) <= thickness / 2.0) {
				Vector3D pv = (Vector3D) planeABC.project(v);
				projectedVector2D.add(planeABC.toSubSpace(pv));
			}
		}
		return projectedVector2D;
	}
	
	/**
	 * Same filter and projection as projectPointsOnPlane2D, but returns 3D Points built with 0 and
	 * null for the remaining fields.
	 */
	private ArrayList<Point> projectPointsOnPlane3D (Collection <Point> points, Plane planeABC, double thickness) {
		
		ArrayList<Point> projectedVector3D = new ArrayList<Point> ();
		for (Point p : points) {
			Vector3D v = new Vector3D (p.x, p.y, p.z);
			if (Math.abs(planeABC.getOffset(v)) <= thickness / 2.0) {
				Vector3D pv = (Vector3D) planeABC.project(v);
				projectedVector3D.add(new Point ((float) pv.getX(), (float) pv.getY(), (float) pv.getZ(), 0, null));
			}
		}
		return projectedVector3D;
	}
	
	/**
	 * Searches plane tilts around D for the smallest-area hull circle: first about AB, then about
	 * AD. normalABC is overwritten with the winning plane's normal, so the caller's vector
	 * changes.
	 */
	private Circle findBestCircle (Collection <Point> points, Point3d a, Point3d b, Point3d c, Point3d d, Vector3d normalABC, double thickness) {

		// vectorAB:
		Vector3d vectorAB = new Vector3d(b.x - a.x, b.y - a.y, b.z - a.z);
		vectorAB.normalize();

		// vectorAC:
		Vector3d vectorAC = new Vector3d(c.x - a.x, c.y - a.y, c.z - a.z);

		Plane planeABC = new Plane(new Vector3D(normalABC.x, normalABC.y, normalABC.z));
		planeABC = planeABC.translate(new Vector3D(d.x, d.y, d.z));
		
		Circle bestCircle = null;
		Circle maybeCircle = null;
		
		// Angles run from -45 to 45 degrees, giving 19 tilts per axis and 38 hull computations in
		// total.
		int step = 5;
		
		// find normal by rotating around AB:
		for (int i = -45 ; i <= 45 ; i += step) {

			Plane planeRot = planeABC.rotate(new Vector3D(d.x, d.y, d.z), new Rotation(new Vector3D(vectorAB.x, vectorAB.y, vectorAB.z), Math.toRadians(i)));
			
			ArrayList<Vector2D> projectedVector2D = projectPointsOnPlane2D (points, planeRot, thickness);
			ArrayList<Vector2D> quickHull = QuickHull.quickHull(projectedVector2D);

			// now compute the true entire circle:
			maybeCircle = computeCircle (quickHull);
			
			// remember circle with smallest area
			if (bestCircle == null || maybeCircle.getArea() < bestCircle.getArea()) {
				
				bestCircle = maybeCircle;
				normalABC.set(planeRot.getNormal().getX(), planeRot.getNormal().getY(), planeRot.getNormal().getZ());
			}
		}
		
		// The second sweep starts from the best tilt found about AB, not from the original plane.
		planeABC = new Plane(new Vector3D(normalABC.x, normalABC.y, normalABC.z));
		planeABC = planeABC.translate(new Vector3D(d.x, d.y, d.z));

		// project A on the new plane to get vector AD:
		Vector3D aProj = (Vector3D) planeABC.project(new Vector3D (a.x, a.y, a.z));
		// vectorAD:
		Vector3d vectorAD = new Vector3d (d.x - aProj.getX(), d.y - aProj.getY(), d.z - aProj.getZ());

		// find normal by rotating around AD:
		for (int i = -45 ; i <= 45 ; i += step) {

			Plane planeRot = planeABC.rotate(new Vector3D(d.x, d.y, d.z), new Rotation(new Vector3D(vectorAD.x, vectorAD.y, vectorAD.z), Math.toRadians(i)));
			
			ArrayList<Vector2D> projectedVector2D = projectPointsOnPlane2D (points, planeRot, thickness);
			ArrayList<Vector2D> quickHull = QuickHull.quickHull(projectedVector2D);

			// now compute the true entire circle:
			maybeCircle = computeCircle (quickHull);

			// remember circle with smallest area
			if (bestCircle == null || maybeCircle.getArea() < bestCircle.getArea()) {
				
				bestCircle = maybeCircle;
				normalABC.set(planeRot.getNormal().getX(), planeRot.getNormal().getY(), planeRot.getNormal().getZ());
			}
		}

		return bestCircle;
	}

	/**
	 * The center is the hull's bounding-box center, not its centroid: x in 2..6 and y in 1..3 give
	 * (4, 2). Any exception is logged and turned into null.
	 */
	private Circle computeCircle (ArrayList<Vector2D> points) {

		try {
			// transform to jeeb.lib.maps.geom.Polygon2 ...
			List <Point2> p2s = new ArrayList <Point2> ();
			for (Vector2D p : points) {
				Point2 p2 = new Point2 (p.getX(), p.getY());
				p2s.add(p2);
			}
			Polygon2 polygon2 = new Polygon2 (p2s);
			
			// compute circle's area:
			double area = polygon2.getPositiveArea();

			// center of the bounding box:
			double x = (polygon2.getXmin() + polygon2.getXmax()) / 2.0;
			double y = (polygon2.getYmin() + polygon2.getYmax()) / 2.0;

			return Circle.getCircle(x, y, area);

		} catch (Exception e) {

			Log.println (Log.WARNING, "ConvexHullStrategy.computeCircle ()", "could not compute circle, aborted by returning null", e);
			return null;
		}
	}

	/**
	 * Circle inscribed in the bounding box, using half the shorter side: x in 2..6 and y in 1..3
	 * give center (4, 2) and radius 1.
	 */
	private Circle computeCircleFromBBox (ArrayList<Vector2D> points) {
		
		BoundingBox3f bbox = new BoundingBox3f();
		for (Vector2D p : points) {
			bbox.update((float) p.getX(), (float) p.getY(), 0f);
		}
		float xc = (float) (bbox.min.x + (bbox.max.x - bbox.min.x) / 2.0);
		float yc = (float) (bbox.min.y + (bbox.max.y - bbox.min.y) / 2.0);
		
		float radius = Math.min(Math.abs(bbox.max.x - bbox.min.x),
				Math.abs(bbox.max.y - bbox.min.y)) / 2.0F;
		
		return new Circle (xc, yc, radius);
	}
}

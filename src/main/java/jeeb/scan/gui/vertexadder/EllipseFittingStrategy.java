package jeeb.scan.gui.vertexadder;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.Translator;
import jeeb.scan.app.Dot;
import jeeb.scan.app.FitEllipse2D;
import jeeb.scan.app.ItemId;
import jeeb.scan.app.Line;
import jeeb.scan.app.Point;
import jeeb.scan.app.Scan;
import jeeb.scan.app.Vertex;
import jeeb.scan.gui.ScanConstants;
import jeeb.scan.gui.preview.Preview;

import org.apache.commons.math3.geometry.euclidean.threed.Plane;
import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;
import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;

/**
 * Adds the best fitting ellipse of a projected thickened cross section slice of
 * a point cloud.
 */
public class EllipseFittingStrategy implements VertexAdderStrategy {

	/**
	 * Inputs of the last getVertex call are kept here so that actionPerformed can rerun with the
	 * same points. getVertex must have run first.
	 */
	private VertexAdder vertexAdder;
	private Scan fullScan;
	private Point3d a;
	private Point3d b;
	private Point3d c;
	private Vertex r;
	private Preview preview;

	protected double thicknessParameter = 4;

	private Scan subScan;

	@Override
	public String getName() {

		return Translator.swap("EllipseFittingStrategy.name");
	}

	@Override
	public InstantPanel getInstantPanel() {

		return new EllipseFittingStrategyPanel(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		System.out.println("EllipseFittingStrategy actionPerformed ()...");
		Vertex d = vertexAdder.getScanModel().getSelectedVertex();
		this.getVertex(vertexAdder, fullScan, a, b, c, r, preview, d);
		vertexAdder.updateTopologyInPanel3D();
	}

	@Override
	public Vertex getVertex(VertexAdder vertexAdder, Scan fullScan, Point3d a, Point3d b, Point3d c, Vertex r,
			Preview preview, Vertex d) {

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

		Vector3d normalABC = null;

		// vectorAB:
		Vector3d vectorAB = new Vector3d(b.x - a.x, b.y - a.y, b.z - a.z);
		// A, B and C must not be collinear, or the cross product has zero length.
		vectorAB.normalize();

		// vectorAC:
		Vector3d vectorAC = new Vector3d(c.x - a.x, c.y - a.y, c.z - a.z);

		// normalABC:
		normalABC = new Vector3d();
		normalABC.cross(vectorAB, vectorAC);
		normalABC.normalize();

		Plane planeABC = new Plane(new Vector3D(normalABC.x, normalABC.y, normalABC.z));
		planeABC = planeABC.translate(new Vector3D(c.x, c.y, c.z));

		Scan subScan = fullScan.getSubScan(new Point3f((float) c.x, (float) c.y, (float) c.z),
				(float) distanceAB);
		// Fixed cap of 10000 points after the sphere cut. Unlike ConvexHullStrategy, this cap is
		// not exposed in the panel.
		subScan = subScan.getSubScan(10000);

		double thickness = distanceAB / thicknessParameter;

		// project all the points of the scan that are in thickened plane ABC to
		// the plane:
		ArrayList<Point> projectedPoints = new ArrayList<Point>();
		ArrayList<Vector2D> projectedVector2D = new ArrayList<Vector2D>();
		for (Point p : subScan.getPoints()) {
			Vector3D v = new Vector3D(p.x, p.y, p.z);
			// Points within half the slab thickness of the plane, on both sides, are projected.
			// With |AB| = 10 and the default 4, that limit is 1.25.
			if (Math.abs(planeABC.getOffset(v)) <= thickness / 2.0) {
				Vector3D pv = (Vector3D) planeABC.project(v);
				projectedPoints.add(new Point((float) pv.getX(), (float) pv.getY(), (float) pv.getZ(), 0, null));
				projectedVector2D.add(planeABC.toSubSpace(pv));
			}
		}

		FitEllipse2D fitter = new FitEllipse2D();
		// The fit works on the plane's 2D coordinates, so its center and radii are converted back
		// with planeABC.
		fitter.fit(projectedVector2D);

		// center of the ellipse in subplane:
		Vector2D pD = fitter.getCenter();

		// center of the ellipse in the 3D space:
		Vector3D D = planeABC.toSpace(pD);

		// get the radii of the ellipse in subplane:
		Vector2D radii = fitter.getRadii();
		double minRadius = Math.min(radii.getX(), radii.getY());
		double maxRadius = Math.max(radii.getX(), radii.getY());
		double meanRadius = (minRadius + maxRadius) / 2.0;
		// A clearly elongated ellipse uses its short radius: radii 4 and 5 give 4.5, but 4 and 7
		// give 4.
		if (maxRadius >= minRadius * 1.5) {
			meanRadius = minRadius;
		}

		// The vertex keeps plane ABC's normal, since the ellipse fit does not tilt the plane.
		Vector3D normal = planeABC.getNormal();

		// create vertex object
		Vertex v = new Vertex(D.getX(), D.getY(), D.getZ(), ItemId.DISPENSER.next(), a, b, c, r, new Vector3d(
				normal.getX(), normal.getY(), normal.getZ()), meanRadius);

		// show the points A, B and C in the preview overlay:
		preview.addDot(a.x, a.y, a.z, ScanConstants.POINT_A_COLOR);
		preview.addDot(b.x, b.y, b.z, ScanConstants.POINT_B_COLOR);
		preview.addDot(c.x, c.y, c.z, ScanConstants.POINT_C_COLOR);

		// show the ellipse in the preview overlay:

		// precision: 10 segments per ellipse
		double step = Math.PI / 5;

		double orientation = fitter.getOrientation();
		double sAngle = Math.sin(orientation);
		double cAngle = Math.cos(orientation);

		Dot prevDot = null, firstDot = null, currentDot = null;
		for (double theta = 0.0; theta <= 2.0 * Math.PI; theta += step) {

			// Point on the axis-aligned ellipse, which is then rotated about the center by the
			// fitted orientation in radians.
			double x = pD.getX() + radii.getX() * Math.cos(theta);
			double y = pD.getY() + radii.getY() * Math.sin(theta);

			// rotate around the center by the ellipse orientation:
			double dx = x - pD.getX();
			double dy = y - pD.getY();
			x = pD.getX() + dx * cAngle - dy * sAngle;
			y = pD.getY() + dx * sAngle + dy * cAngle;

			Vector3D v3d = planeABC.toSpace(new Vector2D(x, y));

			currentDot = preview.addDot(v3d.getX(), v3d.getY(), v3d.getZ(), ScanConstants.TOOL_COLOR);

			// set the "onLoop"-Element:
			if (firstDot == null) {
				firstDot = currentDot;
			}
			
			// draw the line from last Dot:
			if (prevDot != null) {
				preview.addLine(new Line(prevDot, currentDot, ScanConstants.TOOL_COLOR));
			}

			prevDot = currentDot;
		}

		// close the loop: draw from last Dot to the first Dot:
		preview.addLine(new Line(currentDot, firstDot, ScanConstants.TOOL_COLOR));

		// A selected vertex is updated in place. Otherwise the new vertex is returned.
		if (d != null) {
			d.copyFrom(v);
		} else {
			d = v;
		}

		return d;
	}

	/**
	 * Float mean of the points. An empty collection gives NaN from 0/0.
	 */
	private Point3f computeCentroid(Collection<Point> points) {
		float centroidX = 0f;
		float centroidY = 0f;
		float centroidZ = 0f;
		for (Point knot : points) {
			centroidX += knot.getX();
			centroidY += knot.getY();
			centroidZ += knot.getZ();
		}
		return new Point3f(centroidX / points.size(), centroidY / points.size(), centroidZ / points.size());
	}
}

/*
 * Meets a line with an infinite plane by solving the signed distance of the line's origin along
 * the line's direction. A plane has at most one hit, so isIntersectedBy and getIntersections both
 * reuse getNearestIntersection. The constructor marks the shape as not finite.
 */
package jeeb.lib.archimed2.geometry.shapes;

import java.util.ArrayList;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.Intersection;
import jeeb.lib.archimed2.geometry.LineElement;
import jeeb.lib.archimed2.geometry.Transformations;

/**
 * An infinite plane through a point with a normal. When it is not double sided, only lines coming
 * against its normal meet it.
 */
public class Plane extends Shape {

	private Point3f point;
	private Vector3f normal;
	private boolean doubleSided;

	public Plane(Point3f point, Vector3f normal, boolean doubleSided) {
		this.point = new Point3f(point);
		this.normal = new Vector3f(normal);
		this.normal.normalize();
		this.doubleSided = doubleSided;
		finite = false;
	}

	public Point3f getPoint() {
		return point;
	}

	public Vector3f getNormal() {
		return normal;
	}

	/** signed distance of a point to the plane, positive on the normal side */
	public float distance(Point3f p) {
		Vector3f v = new Vector3f(p);
		v.sub(point);
		return v.dot(normal);
	}

	@Override
	public Intersection getNearestIntersection(LineElement line) {
		float dn = normal.dot(line.getDirection());
		// dn is the cosine between the normal and the line; 0 means the line is parallel, and a
		// positive value means it moves toward the normal side, which a one-sided plane ignores.
		if (dn == 0 || (!doubleSided && dn > 0)) {
			return null;
		}
		// t solves distance(origin) + t·dn = 0, e.g. an origin 2 above the plane with dn = -1
		// gives t = 2.
		float t = -distance(line.getOrigin()) / dn;
		// Hits within EPSILON of the origin are dropped so a ray leaving this plane does not meet
		// it again; the far end gets the same slack.
		if (t <= TriangulatedMesh.EPSILON || t > line.getLength() + TriangulatedMesh.EPSILON) {
			return null;
		}
		return new Intersection(t, new Vector3f(normal));
	}

	@Override
	public boolean isIntersectedBy(LineElement line) {
		return getNearestIntersection(line) != null;
	}

	@Override
	public ArrayList<Intersection> getIntersections(LineElement line) {
		ArrayList<Intersection> list = new ArrayList<Intersection>();
		Intersection i = getNearestIntersection(line);
		if (i != null) {
			list.add(i);
		}
		return list;
	}

	public void transform(Transformations t) {
		t.apply(point);
		t.apply(normal);
		// A scaling transform changes the normal's length, so it is made unit again.
		normal.normalize();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return new Plane(point, normal, doubleSided);
	}
}

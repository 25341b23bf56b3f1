/*
 * Meets a line with a sphere by solving the quadratic for the distances where the line lies at the
 * radius from the center. Roots inside the line's span are kept in entry-then-exit order, each
 * with an outward unit normal. getNearestIntersection and isIntersectedBy build on
 * getIntersections.
 */
package jeeb.lib.archimed2.geometry.shapes;

import java.util.ArrayList;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.Intersection;
import jeeb.lib.archimed2.geometry.LineElement;
import jeeb.lib.archimed2.geometry.Transformations;

/**
 * A sphere; its normals point outward.
 */
public class Sphere extends Shape implements VolumicShape {

	private Point3f center;
	private float radius;

	public Sphere() {
		this(new Point3f(), 1);
	}

	public Sphere(Point3f center, float radius) {
		this.center = new Point3f(center);
		this.radius = radius;
	}

	public Point3f getCenter() {
		return center;
	}

	public float getRadius() {
		return radius;
	}

	public boolean contains(Point3f point) {
		// Points on the surface count as inside.
		return point.distance(center) <= radius;
	}

	/** the distances along the line where it crosses the sphere, entry then exit */
	private float[] roots(LineElement line) {
		Vector3f oc = new Vector3f(line.getOrigin());
		oc.sub(center);
		Vector3f d = line.getDirection();
		// With a unit direction the quadratic is t² + 2bt + c = 0; e.g. origin (-5,0,0), center at
		// zero, radius 1 and direction +x give b = -5, c = 24, disc = 1 and roots 4 and 6.
		float b = oc.dot(d);
		float c = oc.dot(oc) - radius * radius;
		float disc = b * b - c;
		if (disc < 0) {
			return new float[0];
		}
		float s = (float) Math.sqrt(disc);
		// A tangent line (disc 0) yields two equal roots, so the same point is reported twice.
		return new float[] {-b - s, -b + s};
	}

	@Override
	public ArrayList<Intersection> getIntersections(LineElement line) {
		ArrayList<Intersection> list = new ArrayList<Intersection>();
		for (float t : roots(line)) {
			// From inside the sphere the entry root is negative and dropped, leaving only the
			// exit; the order is kept, so get(0) is the nearest hit.
			if (t > TriangulatedMesh.EPSILON && t <= line.getLength() + TriangulatedMesh.EPSILON) {
				Point3f p = new Point3f(line.getDirection());
				p.scale(t);
				p.add(line.getOrigin());
				Vector3f n = new Vector3f(p);
				n.sub(center);
				n.normalize();
				list.add(new Intersection(t, n));
			}
		}
		return list;
	}

	@Override
	public Intersection getNearestIntersection(LineElement line) {
		ArrayList<Intersection> list = getIntersections(line);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public boolean isIntersectedBy(LineElement line) {
		return !getIntersections(line).isEmpty();
	}

	public void transform(Transformations t) {
		// The radius is scaled by transforming a (radius,0,0) vector, which ignores translation,
		// and gives the true radius only for a uniform scale.
		Vector3f r = new Vector3f(radius, 0, 0);
		t.apply(r);
		t.apply(center);
		radius = r.length();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return new Sphere(center, radius);
	}
}

package jeeb.lib.archimed2.geometry;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * A line from an origin along a direction, without end.
 */
public class HalfLine extends LineSegment {

	public HalfLine(Point3f origin, Vector3f direction) {
		super(origin, direction, Float.MAX_VALUE);
	}

	@Override
	public Object clone() {
		return new HalfLine(origin, direction);
	}
}

package jeeb.lib.math;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A function given by control points (x, y), linear between two of them and constant beyond
 * the first and the last one. When sorted, each new control point is placed in x order, else
 * the points keep the order they were added in.
 */
public class PiecewiseFunction implements Serializable {

	private static final long serialVersionUID = 1L;

	protected List<Point2D.Double> controlPoints = new ArrayList<Point2D.Double>();
	private boolean sorted;

	public PiecewiseFunction(boolean sorted) {
		this.sorted = sorted;
	}

	public PiecewiseFunction(Point2D.Double[] points) {
		this(points, true);
	}

	public PiecewiseFunction(Point2D.Double[] points, boolean sorted) {
		this.sorted = sorted;
		for (Point2D.Double p : points) {
			addControlPoint(p);
		}
	}

	/** A function holding one control point (x, y). */
	public PiecewiseFunction(double x, double y) {
		this(true);
		addControlPoint(x, y);
	}

	public void addControlPoint(double x, double y) {
		addControlPoint(new Point2D.Double(x, y));
	}

	public void addControlPoint(Point2D.Double p) {
		int i = controlPoints.size();
		if (sorted) {
			while (i > 0 && controlPoints.get(i - 1).x > p.x) {
				i--;
			}
		}
		controlPoints.add(i, p);
	}

	public Point2D.Double[] getControlPoints() {
		return controlPoints.toArray(new Point2D.Double[controlPoints.size()]);
	}

	public int getSize() {
		return controlPoints.size();
	}

	/**
	 * The value at x: linear between the two control points around x, the first or last value
	 * outside them, 0 when there is no control point.
	 */
	public double evaluate(double x) {
		int n = controlPoints.size();
		if (n == 0) {
			return 0;
		}
		Point2D.Double first = controlPoints.get(0);
		Point2D.Double last = controlPoints.get(n - 1);
		if (x <= first.x) {
			return first.y;
		}
		if (x >= last.x) {
			return last.y;
		}
		for (int i = 1; i < n; i++) {
			Point2D.Double a = controlPoints.get(i - 1);
			Point2D.Double b = controlPoints.get(i);
			if (x >= Math.min(a.x, b.x) && x <= Math.max(a.x, b.x)) {
				if (b.x == a.x) {
					return b.y;
				}
				return a.y + (b.y - a.y) * (x - a.x) / (b.x - a.x);
			}
		}
		return last.y;
	}

	@Override
	public String toString() {
		return "PiecewiseFunction" + controlPoints;
	}

}

package jeeb.lib.archimed2.scene;

import javax.vecmath.Point2f;

/**
 * The horizontal extent of a plot, from min to max.
 */
public class PlotBox {

	public Point2f min;
	public Point2f max;

	public PlotBox(Point2f min, Point2f max) {
		this.min = min;
		this.max = max;
	}

	public Point2f getMin() {
		return min;
	}

	public Point2f getMax() {
		return max;
	}
}

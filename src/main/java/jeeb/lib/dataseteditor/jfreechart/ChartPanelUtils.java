/*
 * Maps mouse positions on a JFreeChart ChartPanel to chart entities and to data coordinates. The
 * getPoint overloads turn screen pixels into domain and range values through the XY plot's domain
 * axis and a chosen range axis. The MouseEvent variant throws for polar and other non-XY plots,
 * and returns null when either value falls outside its axis range. The Point variant returns null
 * when the point lies outside the last rendered data area. Range tests include both bounds.
 */
package jeeb.lib.dataseteditor.jfreechart;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import jeeb.lib.dataseteditor.factories.exceptions.InstantiationExceptions;
import jeeb.lib.dataseteditor.factories.exceptions.UnsupportedOperationExceptions;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.plot.PolarPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;

@SuppressWarnings("boxing")
public class ChartPanelUtils {

	public static ChartEntity getEntityAt(ChartPanel panel, ChartMouseEvent e) throws NullPointerException {

		final int x = e.getTrigger().getX();
		final int y = e.getTrigger().getY();

		return panel.getEntityForPoint(x, y);
	}

	public static ChartEntity getEntityAt(ChartPanel p, MouseEvent e) {

		// Reads the entity collection of the last rendering, using the event's raw pixel
		// coordinates without translation.
		return p.getChartRenderingInfo().getEntityCollection().getEntity(e.getX(), e.getY());

	}



	public static double[] getPoint(ChartPanel panel, ChartMouseEvent e, int rangeAxis) throws NullPointerException {


		return getPoint(panel, e.getTrigger(), rangeAxis);

	}

	public static double[] getPoint(ChartPanel panel, MouseEvent e, int rangeAxis) throws UnsupportedOperationException {

		final double[] points = new double[2];

		// Polar plots are rejected first, with an exception naming the plot class.
		if (panel.getChart().getPlot() instanceof PolarPlot) {

			final PolarPlot polarPlot = (PolarPlot) panel.getChart().getPlot();
			throw UnsupportedOperationExceptions.classNotSupported(polarPlot.getClass());

		}
		if (panel.getChart().getPlot() instanceof XYPlot) {

			final XYPlot xyPlot = panel.getChart().getXYPlot();

			final ValueAxis xAxis = xyPlot.getDomainAxis();
			// rangeAxis picks which of the plot's range axes converts the vertical pixel, and the
			// same index selects its edge below.
			final ValueAxis yAxis = xyPlot.getRangeAxis(rangeAxis);

			// Both conversions use the screen data area, so the event coordinates are taken in
			// panel space as given.
			points[0] = xAxis.java2DToValue(e.getX(), panel.getScreenDataArea(), xyPlot.getDomainAxisEdge());
			points[1] = yAxis.java2DToValue(e.getY(), panel.getScreenDataArea(), xyPlot.getRangeAxisEdge(rangeAxis));

			// Example: a domain range of 0 to 10 and a range axis of 0 to 5 with the mouse mapping
			// to (4, 6) gives null, because 6 exceeds 5.
			return isOutOfPlot(points, xAxis, yAxis) ? null : points;



		}

		throw UnsupportedOperationExceptions.classNotSupported(panel.getChart().getPlot().getClass());

	}

	public static Point2D getPoint(ChartPanel p, Point point, int rangeAxis) {

		// The screen point is translated into Java2D space first, so it can be compared with the
		// rendered data area.
		Point2D point2d = p.translateScreenToJava2D(point);
		XYPlot plot = p.getChart().getXYPlot();

		Rectangle2D dataArea = p.getChartRenderingInfo().getPlotInfo().getDataArea();

		if (!dataArea.contains(point2d)) {
			return null;
		}

		Point2D toReturn = new Point2D.Double();
		double x = plot.getDomainAxis().java2DToValue(point2d.getX(), dataArea, plot.getDomainAxisEdge());
		double y = plot.getRangeAxis(rangeAxis).java2DToValue(point2d.getY(), dataArea, plot.getRangeAxisEdge(rangeAxis));
		toReturn.setLocation(x, y);
		return toReturn;
	}

	public static boolean isOutOfPlot(double[] points, ValueAxis xAxis, ValueAxis yAxis) throws NullPointerException {
		if (isOutOfRange(points[0], xAxis.getRange()) || isOutOfRange(points[1], yAxis.getRange())) {
			return true;
		}
		return false;
	}

	public static boolean isOutOfRange(double d, Range range) throws NullPointerException {
		// Both bounds are inclusive: a value equal to the lower or upper bound counts as inside.
		if (d < range.getLowerBound() || d > range.getUpperBound()) {
			return true;
		}
		return false;
	}

	private ChartPanelUtils() throws InstantiationException {

		throw InstantiationExceptions.classCantBeInstantiated();

	}

}

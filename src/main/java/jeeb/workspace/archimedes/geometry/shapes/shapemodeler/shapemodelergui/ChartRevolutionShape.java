/*
 * Draws the vertical profile of a revolution shape held in a DataTableRevolutionShape as a
 * JFreeChart line chart. createChart reads the model's table, editable-column flags, scale and
 * position. It asks createChartDataset for eight series: four profile lines and four single-point
 * markers for the selected row. The plot is horizontal, so height runs up the vertical axis and
 * radius runs across. The axis ranges are then forced to a fixed ratio, and series colours and
 * marker fills follow the table's columns and their editability.
 */
package jeeb.workspace.archimedes.geometry.shapes.shapemodeler.shapemodelergui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import javax.vecmath.Point3f;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class ChartRevolutionShape {

	Object[][] data;

	/**
	 * row picks the table row that gets marker circles; an index that matches no row leaves the
	 * marker series empty. Every cell in all five columns must be a Number.
	 */
	static JFreeChart createChart(DataTableRevolutionShape dataTable, int row) {
		Object[][] data = dataTable.getTable();
		boolean[] editable = dataTable.editableColumns;

		float scaleX = dataTable.getScale().x;
		float scaleY = dataTable.getScale().y;
		float scaleZ = dataTable.getScale().z;
		Point3f position = dataTable.getPosition();

		// With HORIZONTAL orientation the domain, which holds the height value given first to each
		// series, is drawn vertically, and the range, which holds the radius, is drawn
		// horizontally.
		JFreeChart chart = ChartFactory.createXYLineChart(
				"Vertical profile",      // chart title
				"height", // x axis label
				"radius", // y axis label
				createChartDataset(data, scaleX, scaleY,scaleZ, position, row),
				PlotOrientation.HORIZONTAL ,
				true,                   // include legend
				true,                   // tooltips
				false                   // urls
				);

		TextTitle title = chart.getTitle();
		Font font = new Font("Tahoma", Font.BOLD, 16);
		title.setFont(font);

		XYPlot plot = (XYPlot) chart.getPlot();

		// keep a fixed ratio between the vertical and horizontal axis ranges
		double hvRatio = 1.4;
		ValueAxis haxis = plot.getRangeAxis(0);
		ValueAxis vaxis = plot.getDomainAxis();
		// haxis is the horizontal radius axis and vaxis the vertical height axis. For example,
		// with hRange 2 and vRange 4, maxR is max(2, 4/1.4 ≈ 2.86) = 2.86. The height span becomes
		// 2.86 × 1.4 = 4 from its lower bound, and the radius span is widened to 2.86 about its
		// centre, so no curve is cut off.
		double hRange = haxis.getUpperBound() - haxis.getLowerBound();
		double vRange = vaxis.getUpperBound() - vaxis.getLowerBound();
		double maxR = Math.max(hRange, vRange / hvRatio);
		vaxis.setUpperBound(maxR * hvRatio + vaxis.getLowerBound());
		double hCentre = (haxis.getLowerBound() + haxis.getUpperBound()) / 2;
		haxis.setLowerBound(hCentre - maxR / 2);
		haxis.setUpperBound(hCentre + maxR / 2);

		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		plot.setRenderer(renderer);

		// A 6-pixel circle centred on the data point, shared by marker series 4 to 7.
		Shape circle = new Ellipse2D.Float(-3f, -3f, 6f, 6f);
		renderer.setSeriesShape(4, circle);
		renderer.setSeriesShape(5, circle);
		renderer.setSeriesShape(6, circle);
		renderer.setSeriesShape(7, circle);
		// A marker is filled only when its column is editable: series 4 marks X+ (column 3), 5
		// marks Y+ (column 4), 6 marks X- (column 0) and 7 marks Y- (column 1).
		renderer.setSeriesShapesFilled(4, editable[3]);
		renderer.setSeriesShapesFilled(5, editable[4]);
		renderer.setSeriesShapesFilled(6, editable[0]);
		renderer.setSeriesShapesFilled(7, editable[1]);

		// The profile lines show no point shapes, so only the selected row carries markers.
		renderer.setSeriesShapesVisible(0, false);
		renderer.setSeriesShapesVisible(1, false);
		renderer.setSeriesShapesVisible(2, false);
		renderer.setSeriesShapesVisible(3, false);

		// Each marker takes its line's colour, and these match the colours DataTableRenderer gives
		// the same columns.
		plot.getRenderer().setSeriesPaint(0, Color.RED);
		plot.getRenderer().setSeriesPaint(4, Color.RED);
		plot.getRenderer().setSeriesPaint(1, Color.BLUE);
		plot.getRenderer().setSeriesPaint(5, Color.BLUE);
		// loin
		plot.getRenderer().setSeriesPaint(2, new Color(250,80,80));
		plot.getRenderer().setSeriesPaint(6, new Color(250,80,80));
		plot.getRenderer().setSeriesPaint(3, new Color(80,80,250));
		plot.getRenderer().setSeriesPaint(7, new Color(80,80,250));

		plot.getRenderer().setSeriesVisibleInLegend(4, false);
		plot.getRenderer().setSeriesVisibleInLegend(5, false);
		plot.getRenderer().setSeriesVisibleInLegend(6, false);
		plot.getRenderer().setSeriesVisibleInLegend(7, false);

		// The X+ and X- lines are dashed (6 on, 6 off) to set them apart from the solid Y lines.
		plot.getRenderer().setSeriesStroke(
				0, new BasicStroke(
						2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,
						1.0f, new float[] {6.0f, 6.0f}, 0.0f
				)
		);

		plot.getRenderer().setSeriesStroke(
				2, new BasicStroke(
						2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,
						1.0f, new float[] {6.0f, 6.0f}, 0.0f
				)
		);

		return chart;

	}

	
	/**
	 * The first pass walks the rows top to bottom for the plus side, and the second walks them
	 * bottom to top for the minus side. Each value is scaled, then shifted: for example, X- 1 with
	 * scaleX 2 and position.x 0.5 gives -1*2+0.5 = -1.5.
	 */
	public static XYDataset createChartDataset(Object[][] data, float scaleX, float scaleY, float scaleZ, Point3f position, int row) {

		// The false argument turns off sorting by x, so the lines join points in row order.
		XYSeries series1 = new XYSeries("X+",false);
		XYSeries series2 = new XYSeries("Y+",false);
		XYSeries series3 = new XYSeries("X-",false);
		XYSeries series4 = new XYSeries("Y-",false);
		// loin
		XYSeries series5 = new XYSeries("",false);
		XYSeries series6 = new XYSeries(" ",false);
		XYSeries series7 = new XYSeries("  ",false);
		XYSeries series8 = new XYSeries("   ",false);

		
		// X+
		for (int r = 0; r < data.length; r++) {
			double x = ((Number) data[r][3]).doubleValue();
			double y = ((Number) data[r][4]).doubleValue();
			double z = ((Number) data[r][2]).doubleValue();
			x = x * scaleX;
			y = y * scaleY;
			z = z * scaleZ;
			x = x + position.x;
			y = y + position.y;
			z = z + position.z;
			series1.add(z,x);
			series2.add(z,y);
			if(r==row){				
				series5.add(z,x);
				series6.add(z,y);
			}
		}
		// X-
		for (int r = data.length-1; r >= 0; r--) {
			// The minus-side columns hold magnitudes, so they are negated to land across the axis.
			double x = - ((Number) data[r][0]).doubleValue();
			double y = - ((Number) data[r][1]).doubleValue();
			double z = ((Number) data[r][2]).doubleValue();
			x = x * scaleX;
			y = y * scaleY;
			z = z * scaleZ;
			x = x + position.x;
			y = y + position.y;
			z = z + position.z;			
			series3.add(z,x);
			series4.add(z,y);
			if(r==row){
				series7.add(z,x);
				series8.add(z,y);
			}

		}

		// The order of addition fixes the series indices 0 to 7 that createChart styles.
		XYSeriesCollection dataset = new XYSeriesCollection();
		dataset.addSeries(series1);
		dataset.addSeries(series2);
		dataset.addSeries(series3);
		dataset.addSeries(series4);
		//loin
		dataset.addSeries(series5);
		dataset.addSeries(series6);
		dataset.addSeries(series7);
		dataset.addSeries(series8);

		return dataset;

	}

}

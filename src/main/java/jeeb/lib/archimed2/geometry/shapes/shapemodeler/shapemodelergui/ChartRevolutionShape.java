/*
 * Builds a JFreeChart line chart of a revolution shape's vertical profile from a
 * DataTableRevolutionShape. createChart reads the table rows, editable flags, scale and position,
 * and passes them to createChartDataset. It then sizes the axes and styles eight series. The
 * dataset plots height on the domain axis and radius on the range axis, and the horizontal
 * orientation puts height vertically. Series 0 to 3 are the X+, Y+, X- and Y- curves, and series 4
 * to 7 mark the selected row's four points, so the style indices in createChart depend on the
 * order the dataset adds them.
 */
package jeeb.lib.archimed2.geometry.shapes.shapemodeler.shapemodelergui;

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

/**
 * Chart tools (JFreeChart) to represent the vertical profile of a revolution shape
 *
 */
public class ChartRevolutionShape  {
  Object[][] data;


  /**
   * Builds the chart for one table and one selected row; a row outside the table leaves the four
   * point series empty, so no markers are drawn. Every cell of the five columns must hold a
   * Number, since the dataset casts each one.
   */
  static JFreeChart createChart(DataTableRevolutionShape dataTable, int row) {

    Object[][] data = dataTable.getTable() ;
    boolean[] editable  = dataTable.editableColumns;
    float scaleX = dataTable.getScale().x ;
    float scaleY = dataTable.getScale().y ;
    float scaleZ = dataTable.getScale().z ;
    Point3f position = dataTable.getPosition() ;

    JFreeChart chart = ChartFactory.createXYLineChart(
        "Vertical profile",  // chart title
        "height",                    // x axis label
        "radius",                    // y axis label
        createChartDataset(data, scaleX, scaleY, scaleZ, position, row   ),  // data
        PlotOrientation.HORIZONTAL, // orientation
        true,                       // include legend
        true,                       // tooltips
        false                       // urls
        );


    TextTitle title = chart.getTitle() ;
    Font font = new Font("Tahoma", Font.BOLD, 16) ;
    title.setFont(font) ;

    XYPlot plot = (XYPlot) chart.getPlot();
    // The plot frame is kept near a vertical/horizontal ratio of 1.4 without cutting any curve.
    // For example, with hRange 2 and vRange 4, maxR = max(2, 4/1.4) = 2.857: the vertical span
    // stays 4, and the horizontal span is widened to maxR about its centre, so [-1, 1] becomes
    // [-1.43, 1.43].
    double hvRatio = 1.4 ;
    // With horizontal orientation the range axis (radius) runs across and the domain axis (height)
    // runs up, which is why they are named haxis and vaxis.
    ValueAxis haxis= plot.getRangeAxis (0);
    ValueAxis vaxis = plot.getDomainAxis ();
    double hRange = haxis.getUpperBound () - haxis.getLowerBound () ;
    double vRange = vaxis.getUpperBound () - vaxis.getLowerBound () ;
    double maxR = Math.max (hRange, vRange/hvRatio) ;
    vaxis.setUpperBound (maxR * hvRatio + vaxis.getLowerBound ()) ;
    // The horizontal bounds are widened about their centre, so no curve is cut off.
    double hCentre = (haxis.getLowerBound () + haxis.getUpperBound ()) / 2 ;
    haxis.setLowerBound (hCentre - maxR / 2) ;
    haxis.setUpperBound (hCentre + maxR / 2) ;

    // A fresh renderer replaces the one the factory made, so every series style below has to be
    // set after this line to take effect.
    XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer ();
    plot.setRenderer (renderer);

    Shape circle = new Ellipse2D.Float (-3f, -3f, 6f, 6f) ;
    renderer.setSeriesShape (4, circle) ;
    renderer.setSeriesShape (5, circle) ;
    renderer.setSeriesShape (6, circle) ;
    renderer.setSeriesShape (7, circle) ;
    // Marker fill follows the editability of the matching table column: series 4 is X+ (column 3),
    // 5 is Y+ (column 4), 6 is X- (column 0) and 7 is Y- (column 1), so a hollow circle marks a
    // value the user cannot edit.
    renderer.setSeriesShapesFilled (4, editable [3]) ;
    renderer.setSeriesShapesFilled (5 , editable [4]) ;
    renderer.setSeriesShapesFilled (6 , editable [0]) ;
    renderer.setSeriesShapesFilled (7 , editable [1]) ;
    renderer.setSeriesShapesVisible (0, false) ;
    renderer.setSeriesShapesVisible (1, false) ;
    renderer.setSeriesShapesVisible (2, false) ;
    renderer.setSeriesShapesVisible (3, false) ;
    // Each point series takes its curve's colour, and these colours match those DataTableRenderer
    // gives the same editable columns: X+ red, Y+ blue, and lighter tints for X- and Y-.
    plot.getRenderer().setSeriesPaint(0, Color.RED);
    plot.getRenderer().setSeriesPaint(4, Color.RED);
    plot.getRenderer().setSeriesPaint(1, Color.BLUE);
    plot.getRenderer().setSeriesPaint(5, Color.BLUE);
    plot.getRenderer().setSeriesPaint(2, new Color(250, 80, 80));
    plot.getRenderer().setSeriesPaint(6, new Color(250, 80, 80));
    plot.getRenderer().setSeriesPaint(3, new Color(80, 80, 250));
    plot.getRenderer().setSeriesPaint(7, new Color(80, 80, 250));
    plot.getRenderer().setSeriesVisibleInLegend(4, false);
    plot.getRenderer().setSeriesVisibleInLegend(5, false);
    plot.getRenderer().setSeriesVisibleInLegend(6, false);
    plot.getRenderer().setSeriesVisibleInLegend(7, false);
    // The two X curves (series 0 and 2) are drawn dashed, 6 units on and 6 off, while the Y curves
    // stay solid.
    float dash[] = {6.0f, 6.0f};
    plot.getRenderer().setSeriesStroke(0,new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, dash, 0.0f));
    plot.getRenderer().setSeriesStroke(2,new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, dash, 0.0f));

    return chart;
  }

  /**
   * Creates the dataset of the profile curves and of the points of the selected row.
   *
   * @return The dataset.
   */
  public static XYDataset createChartDataset(Object[][] data, float scaleX, float scaleY, float scaleZ, Point3f position, int row) {

    XYSeries series0;
    XYSeries series1;
    XYSeries series2;
    XYSeries series3;
    XYSeries series4;
    XYSeries series5;
    XYSeries series6;
    XYSeries series7;

    // With autoSort off, points keep the order they are added, so a profile whose radius doubles
    // back is drawn as entered; duplicate heights are allowed.
    series0 = new XYSeries("X+", false);
    series1 = new XYSeries("Y+", false);
    series2 = new XYSeries("X-", false);
    series3 = new XYSeries("Y-", false);
    // The point series get blank keys of different lengths, so all eight keys differ while none
    // shows any text.
    series4 = new XYSeries("", false);
    series5 = new XYSeries(" ", false);
    series6 = new XYSeries("  ", false);
    series7 = new XYSeries("   ", false);

    // Positive side, top row first: each value is scaled, then shifted. For example, X+ 2 with
    // scaleX 1.5 and position.x 1 gives 2*1.5+1 = 4, plotted at that row's height.
    for (int r = 0; r < data.length ; r ++) {
      double x = ((Number)data[r][3]).doubleValue() ;
      double y = ((Number)data[r][4]).doubleValue() ;
      double z = ((Number)data[r][2]).doubleValue() ;
      x *= scaleX ;
      y *= scaleY ;
      z *= scaleZ ;
      x += position.x ;
      y += position.y ;
      z += position.z ;
      series0.add (z, x) ;
      series1.add (z, y) ;
      if (r == row) {
        series4.add (z, x) ;
        series5.add (z, y) ;
      }
    }
    // Negative side, last row first: X- and Y- hold distances, so they are negated before scaling.
    // X- 2 with the same scale and position gives -2*1.5+1 = -2.
    for (int r = data.length -1; r >= 0 ; r --) {
      double x = -((Number)data[r][0]).doubleValue() ;
      double y = -((Number)data[r][1]).doubleValue() ;
      double z = ((Number)data[r][2]).doubleValue() ;
      x *= scaleX ;
      y *= scaleY ;
      z *= scaleZ ;
      x += position.x ;
      y += position.y ;
      z += position.z ;
      series2.add (z, x) ;
      series3.add (z, y) ;
      if (r == row) {
        series6.add (z, x) ;
        series7.add (z, y) ;
      }
    }

    XYSeriesCollection dataset = new XYSeriesCollection();
    dataset.addSeries(series0);
    dataset.addSeries(series1);
    dataset.addSeries(series2);
    dataset.addSeries(series3);
    dataset.addSeries(series4);
    dataset.addSeries(series5);
    dataset.addSeries(series6);
    dataset.addSeries(series7);

    return dataset;
  }
}

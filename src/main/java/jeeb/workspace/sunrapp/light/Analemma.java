/*
 * Plots the sun's position at solar noon for every day of the year at one latitude, giving the
 * analemma as a scatter of azimuth against elevation in degrees. The panel stays empty until
 * setValues is called. That call converts the latitude, refills the series collection through
 * compute, and then has revalid swap in a freshly built chart. The series collection and the
 * current chart panel are the state these steps share.
 */
package jeeb.workspace.sunrapp.light;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import jeeb.lib.archimed1.light.Sun;

public class Analemma extends JPanel {

  private static final long serialVersionUID = 2L;

  /**
   * Replaced by a new empty collection on each setValues call, so earlier series are dropped
   * rather than accumulated.
   */
  private XYSeriesCollection xySeries1 = new XYSeriesCollection();

  private ChartPanel panel;

  /**
   * Written by setValues and read by compute, so setValues must set it before compute runs.
   */
  private float latitudeRadian;

  public Analemma() {

    createUI();
  }

  public void setValues(float latitudeDegree) {

    latitudeRadian = (float) Math.toRadians(latitudeDegree);

    xySeries1 = new XYSeriesCollection();

    createUI();
    compute();
    revalid();
  }

  private void createUI() {

    setLayout(new BorderLayout());

  }

  private void compute() {

    XYSeries xy = new XYSeries("Midi solaire sur l'ann\u00e9e");

    // sun position at solar noon for each day of the year
    for (int j = 0; j <= 365; j++) {

      // j counts 0 through 365 inclusive, so 366 points are added, each at hour 12.0.
      Sun sun = new Sun();
      sun.position(latitudeRadian, j, 12.0F);

      // The Sun angles are converted from radians here; azimuth becomes x and elevation becomes y.
      xy.add(Math.toDegrees(sun.azimuth), Math.toDegrees(sun.elevation));

    }

    xySeries1.addSeries(xy);

  }

  private ChartPanel createGraph(String title, String xAxisTitle, String yAxisTitle,
      XYSeriesCollection xySerieCollector, float minX, float maxX, float minY, float maxY) {

    ChartPanel chartPanel = new ChartPanel(null);

    chartPanel.setPreferredSize(new Dimension(400, 400));

    NumberAxis xaxis = new NumberAxis(xAxisTitle);
    xaxis.setAutoRangeIncludesZero(false);

    NumberAxis yaxis = new NumberAxis(yAxisTitle);
    yaxis.setRange(minY, maxY);

    // Lines are turned off and shapes on for series 0, so the daily points appear as a scatter.
    XYLineAndShapeRenderer xylineandshaperenderer = new XYLineAndShapeRenderer(true, false);
    xylineandshaperenderer.setSeriesLinesVisible(0, false);
    xylineandshaperenderer.setSeriesShapesVisible(0, true);

    XYPlot xyplot = new XYPlot(xySerieCollector, xaxis, yaxis, xylineandshaperenderer);

    JFreeChart jfreechart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, xyplot, true);

    ChartPanel panel = new ChartPanel(jfreechart, false);

    chartPanel.setChart(panel.getChart());

    return chartPanel;

  }

  private void revalid() {

    // The previous chart is removed first, so repeated setValues calls leave a single chart in the
    // centre.
    if (panel != null) {
      remove(panel);
    }

    if (xySeries1 != null) {

      panel = createGraph("Analemma", "Azimuth", "Zenith", xySeries1, -180, 180, 0, 90);
      add(panel, BorderLayout.CENTER);
    }

    // Asks Swing to lay the panel out again after its child has been swapped.
    revalidate();

  }

  public static void main(String[] args) {

    JFrame frame = new JFrame();

    Analemma a = new Analemma();
    a.setValues(43.1f);

    frame.add(a);
    frame.setResizable(true);
    frame.pack();
    frame.setVisible(true);

  }

}

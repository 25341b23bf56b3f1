/*
 * Panel showing one JFreeChart line chart of an XY series collection. setValues stores the titles
 * and data and rebuilds the chart, which replaces any previous chart in the center of the border
 * layout.
 */
package jeeb.workspace.sunrapp.gui.viewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeriesCollection;

public class CurveViewer extends JPanel implements ChangeListener {

	private XYSeriesCollection xySeries1;
	private ChartPanel panel;
	private String title = "";
	private String xTitle = "";
	private String yTitle = "";

	public CurveViewer() {

		this.xySeries1 = new XYSeriesCollection();
		createUI();

	}

	private void createUI() {
		removeAll();
		setLayout(new BorderLayout());
	}

	private void createChartPanel() {

		// The old chart is removed first so repeated setValues calls never stack charts; a null
		// collection leaves the center empty.
		if (panel != null) {
			remove(panel);
		}
		if (xySeries1 != null) {
			panel = createGraph(title, xTitle, yTitle, xySeries1, true);
			add(panel, BorderLayout.CENTER);
		}
		revalidate();
	}

	private ChartPanel createGraph(String title, String xAxisTitle,
			String yAxisTitle, XYSeriesCollection dataset, boolean scaleAdapation) {
		// The chart is built on its own and then handed to this panel, which carries the 200 by
		// 200 preferred size.
		ChartPanel chartPanel = new ChartPanel(null);
		chartPanel.setPreferredSize(new Dimension(200, 200));

		NumberAxis xaxis = new NumberAxis(xAxisTitle);
		xaxis.setAutoRange(true);
		xaxis.setAutoRangeIncludesZero(scaleAdapation);

		NumberAxis yaxis = new NumberAxis(yAxisTitle);
		yaxis.setAutoRange(true);
		yaxis.setAutoRangeIncludesZero(scaleAdapation);

		// Lines without point markers, with series 0 drawn light blue; with scaleAdapation true
		// both autoranged axes always include zero.
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);
		XYPlot xpPlot = new XYPlot(dataset, xaxis, yaxis, renderer);

		// xaxis
		xpPlot.setRangeAxis(0, xaxis);
		xpPlot.setDataset(0, dataset);
		xpPlot.setRangeAxis(0, yaxis);
		xpPlot.setRenderer(0, renderer);

		xpPlot.mapDatasetToRangeAxis(1, 1);
		renderer.setSeriesPaint(0, new Color(170, 170, 255));

		JFreeChart jfreechart = new JFreeChart(title,
				JFreeChart.DEFAULT_TITLE_FONT, xpPlot, true);
		ChartPanel panel = new ChartPanel(jfreechart, false);

		chartPanel.setChart(panel.getChart());

		return chartPanel;
	}

	/**
	 * Replaces the shown chart; the collection is kept by reference and drawn as given.
	 */
	public void setValues(XYSeriesCollection xseries, final String title,
			String xTitle, String yTitle) {
		this.title = title;
		this.xTitle = xTitle;
		this.yTitle = yTitle;

		xySeries1 = xseries;
		createChartPanel();

	}

	public void stateChanged(ChangeEvent e) {

	}

}

/*
 * Shows the incidence angle modifier of a glass cover as a curve over incidence angles from 0 to
 * 90 degrees. setValues resets the panel and collection, samples the GlassProperties data in
 * computeKtAlpha, then revalid builds a fixed-range chart.
 */
package jeeb.workspace.sunrapp.gui.viewer;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

import jeeb.workspace.sunrapp.photovoltaics.GlassProperties;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class GlassPropertiesViewer extends JPanel {

	private static final long serialVersionUID = 2L;

	private XYSeriesCollection xySeries1 = new XYSeriesCollection();
	private ChartPanel panel;

	private GlassProperties data;

	public GlassPropertiesViewer() {
		createUI();
	}

	public void setValues(GlassProperties data) {
		createUI();
		xySeries1 = new XYSeriesCollection();
		this.data = data;
		computeKtAlpha();
		revalid();

	}

	private void createUI() {
		removeAll();
		setLayout(new BorderLayout());
	}

	private void computeTransmittance(){
		
		// Both curves are scaled by the normal-incidence transmittance; sandiaModel takes the
		// angle in degrees while computeTalphaOfPhotovoltaicsSystem takes it in radians.
		float t0=data.getTransmittanceFromNormalReflectance();


		XYSeries xy = new XYSeries("Sandia");
		XYSeries xy2 = new XYSeries("Efficience");
		// One point per whole degree, 91 in all.
		for (int j = 0; j <= 90; j++) {
			float angle = (float) Math.toRadians(j);


			float transmittance = data.sandiaModel(j);			
			
			float transmittance2 = data.computeTalphaOfPhotovoltaicsSystem(angle);
		
			transmittance*=t0;
			transmittance2*=t0;
		

			
			xy.add(j, transmittance);
			xy2.add(j, transmittance2);	
		}

		xySeries1.addSeries(xy);
		xySeries1.addSeries(xy2);
		
	}
	
	private void computeKtAlpha() {

		XYSeries xy = new XYSeries("IAM");

		for (int j = 0; j <= 90; j++) {

			float angle = (float) Math.toRadians(j);

			float transmittance = data.getTransmittanceFromData(angle);
			// Negative values are clamped to zero; each sample is also printed to standard output
			// as angle, tab, value.
			transmittance = Math.max(0, transmittance);
			xy.add(j, transmittance);
			System.out.println(j + "\t" + transmittance);
		}
		xySeries1.addSeries(xy);
	}

	private ChartPanel createGraph(final String title, final String xAxisTitle, final String yAxisTitle,
			final XYSeriesCollection dataset, final float minX, final float maxX, final float minY, final float maxY) {
		ChartPanel chartPanel = new ChartPanel(null);
		chartPanel.setPreferredSize(new Dimension(400, 400));

		NumberAxis xaxis = new NumberAxis(xAxisTitle);
		// Fixed ranges instead of autorange keep the axes the same from one data set to the next;
		// values outside them are not shown.
		xaxis.setRange(minX, maxX);
		NumberAxis yaxis = new NumberAxis(yAxisTitle);
		yaxis.setRange(minY, maxY);

		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);

		XYPlot xyplot = new XYPlot(dataset, xaxis, yaxis, renderer);

		JFreeChart jfreechart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, xyplot, true);
		ChartPanel panel = new ChartPanel(jfreechart, false);

		chartPanel.setChart(panel.getChart());

		return chartPanel;
	}

	private void revalid() {
		if (panel != null) {
			remove(panel);
		}

		if (xySeries1 != null) {
			// The y range up to 1.2 leaves room above an IAM of 1.
			panel = createGraph("Incidence Angle Modifier", "Incidence angle", "IAM", xySeries1, 0, 90, 0,
					1.2f);
			add(panel, BorderLayout.CENTER);
		}

		revalidate();
	}

}

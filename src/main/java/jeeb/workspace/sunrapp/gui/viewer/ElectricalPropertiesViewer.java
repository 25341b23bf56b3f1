/*
 * Plots current-voltage and power-voltage curves of a photovoltaic module on one chart with two
 * vertical axes. setValues draws reference curves from the module parameters, and the temperature
 * and irradiance sliders then call stateChanged, which computes curves for those conditions
 * through ElectricityProduction and shows them beside the reference ones. Current curves live in
 * xySeries1 and power curves in xySeries2, each holding the reference series at index 0 and at
 * most one computed series at index 1; xySeries3 and xySeries4 hold the latest computed pair until
 * revalid places them.
 */
package jeeb.workspace.sunrapp.gui.viewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.workspace.sunrapp.photovoltaics.ElectricityProduction;
import jeeb.workspace.sunrapp.util.IntensityFitting;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class ElectricalPropertiesViewer extends JPanel implements ChangeListener {

	private static final long serialVersionUID = 1L;

	private XYSeriesCollection xySeries1 = new XYSeriesCollection();
	private XYSeriesCollection xySeries2 = new XYSeriesCollection();

	private XYSeries xySeries3;
	private XYSeries xySeries4;

	public  ElectricityProduction data;
	private JSlider temperatureCursor;
	private JLabel temperatureField;
	private JSlider irradianceCursor;
	private ChartPanel panel;
	private JLabel irradianceField;

	
	public ElectricalPropertiesViewer() {
		createUI();
		// Sliders stay disabled until setValues supplies data, since any slider change reads data
		// in getAtTemperature.
		temperatureCursor.setEnabled(false);
		irradianceCursor.setEnabled(false);
		
	}

	public void setValues(ElectricityProduction data) {
		temperatureCursor.setEnabled(true);
		irradianceCursor.setEnabled(true);
		
		// createUI replaces the sliders with fresh ones reset to 25 °C and 1000 W/m2, and these
		// new sliders are enabled by default.
		createUI();
		xySeries1 = new XYSeriesCollection();
		xySeries2 = new XYSeriesCollection();
		// Dropping the computed pair makes revalid show only the new reference curves.
		xySeries3 = null;
		xySeries4 = null;
		
		this.data=data;
		getRefSeries2();
		revalid();
	}

	
	private ChartPanel createGraph(String title, String xAxisTitle, String yAxisTitle, String yAxisTitle2, XYSeriesCollection dataset1, XYSeriesCollection dataset2, boolean scaleAdapation) {
		ChartPanel chartPanel = new ChartPanel(null);
		chartPanel.setPreferredSize(new Dimension(200, 200));

		NumberAxis xaxis = new NumberAxis(xAxisTitle);
		xaxis.setAutoRange(true);
		xaxis.setAutoRangeIncludesZero(scaleAdapation);

		NumberAxis yaxis = new NumberAxis(yAxisTitle);
		yaxis.setAutoRange(true);
		yaxis.setAutoRangeIncludesZero(scaleAdapation);

		NumberAxis yaxis2 = new NumberAxis(yAxisTitle2);
		yaxis2.setAutoRange(true);
		yaxis2.setAutoRangeIncludesZero(scaleAdapation);

		XYLineAndShapeRenderer renderer1 = new XYLineAndShapeRenderer(true, false);
		XYLineAndShapeRenderer renderer2 = new XYLineAndShapeRenderer(true, false);
		
		XYPlot xpPlot = new XYPlot(dataset1, xaxis, yaxis, renderer1);

	
		xpPlot.setRangeAxis(0, xaxis);
		xpPlot.setDataset(0, dataset1);
		xpPlot.setRangeAxis(0, yaxis);
		xpPlot.setRenderer(0, renderer1);

		// The power collection gets its own dataset index, renderer and second range axis, so
		// power in watts and current in amps keep separate scales over the shared voltage axis.
		xpPlot.setDataset(1, dataset2);
		xpPlot.setRangeAxis(1, yaxis2);
		xpPlot.setRenderer(1, renderer2);
		
		xpPlot.mapDatasetToRangeAxis(1, 1);
		renderer1.setSeriesPaint(0, new Color(170, 170, 255));
		
		
		// Paint index 1 targets the computed power series; the reference power series at index 0
		// keeps a default paint.
		renderer2.setSeriesPaint(1, new Color(102, 170, 102));
		
		
		

		JFreeChart jfreechart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, xpPlot, true);
		ChartPanel panel = new ChartPanel(jfreechart, false);

		chartPanel.setChart(panel.getChart());

		return chartPanel;
	}

	private void createUI() {
		removeAll();
		setLayout(new BorderLayout());

		ColumnPanel panSouth = new ColumnPanel("Variation");
		temperatureCursor = new JSlider(-20, 200, 0);
		// Values are set before the change listeners are attached, so building the UI fires no
		// stateChanged.
		temperatureCursor.setValue(25);
		temperatureField = new JLabel("25");
		irradianceCursor = new JSlider(0, 2000, 0);
		irradianceCursor.setValue(1000);
		irradianceField = new JLabel("1000");

		temperatureCursor.addChangeListener(this);
		irradianceCursor.addChangeListener(this);

		LinePanel l01 = new LinePanel();
		l01.add(new JWidthLabel("Temperature (\u00b0C) : ", 100));
		l01.add(temperatureCursor);
		l01.add(temperatureField);
		l01.addStrut0();
		panSouth.add(l01);

		LinePanel l02 = new LinePanel();
		l02.add(new JWidthLabel("Irradiance (W/m2) : ", 100));
		l02.add(irradianceCursor);
		l02.add(irradianceField);
		l02.addStrut0();
		panSouth.add(l02);

		createChartPanel();
		add(panSouth, BorderLayout.SOUTH);

	}

	private void createChartPanel() {

		if (panel != null) {
			remove(panel);
		}
		if (xySeries1 != null && xySeries2 != null) {
			panel = createGraph("i-p-v curve", "U(V)", "I(A)","P(W)", xySeries1,xySeries2   ,true);

		}
		

	}

	private void revalid() {
		if (panel != null) {
			remove(panel);
		}

		if (xySeries1 != null && xySeries2 != null &&xySeries3 != null && xySeries4 != null){
			
			//Remove existing computed series
			if( xySeries1.getSeriesCount()>1 ){
				xySeries1.removeSeries(1);
			}
			if( xySeries2.getSeriesCount()>1 ){
				xySeries2.removeSeries(1);
			}
			//Replace by the new one
			xySeries1.addSeries(xySeries3);
			xySeries2.addSeries(xySeries4);
		}		
		if (xySeries1 != null && xySeries2 != null ){
			panel = createGraph("i-p-v curve", "U(V)", "I(A)","P(W)", xySeries1,xySeries2   ,true);
			add(panel, BorderLayout.CENTER);
		}		
		revalidate();
	}

	private void getRefSeries2() {
		float rS = data.rS;
		float i0 = data.i0;
		float iL = data.iL;
		float a = data.a;
		float rSH = data.rSH;
		float vOC = data.vOC;
		float iSC = data.iSC;
		
		// Samples 0 to vOC in steps of vOC / 60; a 36 V open-circuit voltage gives 0.6 V steps,
		// with power taken as current times voltage at each step.
		float pts = 60;
		float inc = vOC / pts;

		XYSeries series1 = new XYSeries("i-v ref");
		XYSeries series2 = new XYSeries("p-v ref");

		// Plot reference curves of the module
		for (float v = 0; v <= vOC; v += inc) {
			float value = IntensityFitting.getGoodIForIVCurve(v, i0, iL,a, rSH, rS, iSC, vOC);
			series1.add(v, value);
			series2.add(v, value*v);
		}	
		
		xySeries1.addSeries(series1);
		xySeries2.addSeries(series2);
		
	}

	public void getAtTemperature(float temperatureCelsius, float irradiance) {
		
		
		xySeries3 = new XYSeries("IV (T = " +temperatureCelsius+"\u00b0C"  + "S = " +irradiance+"W/m2)");
		xySeries4 = new XYSeries("PV(T = " +temperatureCelsius+"\u00b0C" + "S = " + irradiance+"W/m2)");
		float tC = 273.15f;

		// Temperatures go to kelvin, and the reference conditions are 25 °C and 1000 W/m2, the
		// slider defaults, so untouched sliders match the reference conditions.
		float Tc = temperatureCelsius + tC;
		float TRef = 25f + tC;
		

		float a = ElectricityProduction.getA(data.a,Tc,TRef);
		float i0 = ElectricityProduction.getI0(data.i0,Tc,TRef);

		float S = irradiance;
		float Sref = 1000;

		float iL = ElectricityProduction.getIL(S, Sref, data.iL, data.muISCref, Tc, TRef);
		float rSH = ElectricityProduction.getrSH(S, Sref, data.rSH);
		float rS = ElectricityProduction.getrS(data.rS);
		float vOC = ElectricityProduction.getVOC(data.vOC, data.muVOCref, Tc,TRef,a,S,Sref);

		float iSC = ElectricityProduction.getISC(data.iSC, data.muISCref, Tc,TRef,S,Sref);
		
		float pts = 60;
		float inc = vOC / pts;

		// Stop as soon as the current starts rising again
		float diffCoeff=iSC;			
		for (float i = 0; i < vOC; i += inc) {
			float val = IntensityFitting.getGoodIForIVCurve(i, i0, iL, a, rSH, rS, iSC, vOC);
			if ((diffCoeff - val) < -0.001) {
				break;
			} else {
				diffCoeff = val;
				xySeries3.add(i, val);
				xySeries4.add(i, val * i);
			}
		}

	}

	public void stateChanged(ChangeEvent e) {

		// Labels show the float text, such as 25.0; each change, including every step of a drag,
		// recomputes and redraws the chart.
		float temperature = (float) temperatureCursor.getValue();
		temperatureField.setText(Float.toString(temperature));

		float irradiance = (float) irradianceCursor.getValue();
		irradianceField.setText(Float.toString(irradiance));

		getAtTemperature(temperature, irradiance);
		revalid();

	}
	
	
	
}

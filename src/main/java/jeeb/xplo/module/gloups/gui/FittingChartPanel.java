/*
 * Draws a chart that compares target and simulated fitting data taken from the fitter of a
 * GLModel, with a combo box that picks which quantity to plot. createUI fills the combo according
 * to whether the target manager reports a standard or a pilote target, then places an empty
 * ChartPanel under it. Picking an item runs actionPerformed, which keeps the item text as the
 * chart title and calls displayChart. displayChart maps the selected index to one of four plot
 * kinds, plots target values as shapes and simulated values as lines on shared axes, and swaps the
 * new chart into the existing ChartPanel. update refills the combo, so item order in both fill
 * methods must match the indexes displayChart tests.
 */
package jeeb.xplo.module.gloups.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.util.Translator;
import jeeb.workspace.gloups.kernel.GLFittingTargetManager;
import jeeb.xplo.module.gloups.model.GLModel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class FittingChartPanel extends JPanel implements ActionListener {

	private ArchiModel model;
	private GLModel glContext;
	private JFrame frame;
	private JComboBox comboPlotableAttribute;
	private ChartPanel chartPanel;
	private JFreeChart chart;
	private String selectedAttribute;
	/**
	 * Palette indexed by series number modulo its length, so a seventh series (index 6) wraps back
	 * to red.
	 */
	private Color[] colors = new Color[] { Color.red, Color.blue, Color.orange,	Color.black, Color.green, Color.magenta };

	

	/**
	 * The cast requires the SketchModel to be an ArchiModel, otherwise it throws
	 * ClassCastException; createUI runs last because it reads glContext.
	 */
	public FittingChartPanel(GLModel glContext, SketchModel model, JFrame frame) {
		this.model = (ArchiModel)model;
		this.frame = frame;
		this.glContext = glContext;
		this.createUI();
	}

	

	public void createUI() {
		System.out.println("Create UI");
		
			// PLOTTABLE ATTRIBUTES
			comboPlotableAttribute = new JComboBox();
			
			// Standard entries 0 to 4 line up with chartMetOrder and entry 5 selects the
			// compartment view; if the target is neither standard nor pilote the combo stays empty
			// and no chart is ever drawn.
			if(glContext.getFitter().targetManager.isStandardTarget()) {
				System.out.println("Standard target");
				comboPlotableAttribute.addItem(Translator.swap("GLFitting.BladeVolume"));
				comboPlotableAttribute.addItem(Translator.swap("GLFitting.PetioleVolume"));
				comboPlotableAttribute.addItem(Translator.swap("GLFitting.InternodeVolume"));
				comboPlotableAttribute.addItem(Translator.swap("GLFitting.FemaleFruitVolume"));
				comboPlotableAttribute.addItem(Translator.swap("GLFitting.MaleFruitVolume"));
				comboPlotableAttribute.addItem(Translator.swap("GLFitting.CompartimentVolume"));
			
			}else if(glContext.getFitter().targetManager.isPiloteTarget()) {
				System.out.println("Pilote target");
				comboPlotableAttribute.addItem(Translator.swap("GLFitting.LAI"));  
				comboPlotableAttribute.addItem(Translator.swap("GLFitting.mass_yeild"));
				
			}
			// The listener is attached only after the initial items are added, so filling the
			// combo here does not call displayChart.
			comboPlotableAttribute.addActionListener(this);
	
			// CHART
			chartPanel = new ChartPanel((JFreeChart) null);
			// Built with a null chart so the panel holds its place in the layout until the first
			// selection; displayChart replaces only the chart inside it.
			chartPanel.setPreferredSize(new Dimension(300, 200));
	
			//Put everything together
			
	
			this.setLayout(new BorderLayout());
			this.add(comboPlotableAttribute, BorderLayout.NORTH);
			this.add(chartPanel, BorderLayout.CENTER);
		
	}
	
	/**
	 * Maps combo indexes 0 to 4 of a standard target to data types, so this order must match the
	 * item order in createUI and update.
	 */
	private static GLFittingTargetManager.GLTargetDataType[] chartMetOrder = new GLFittingTargetManager.GLTargetDataType[] { 
		GLFittingTargetManager.GLTargetDataType.WB,
		GLFittingTargetManager.GLTargetDataType.WP,
		GLFittingTargetManager.GLTargetDataType.WI,
		GLFittingTargetManager.GLTargetDataType.WF,
		GLFittingTargetManager.GLTargetDataType.WM };

	private void displayChart() {

		GLFittingTargetManager.GLTargetDataType dataType = null;
		boolean displayCompartment = false;
		boolean displayLAI = false;
		boolean displayMass_Yeild = false;
		// -1 when nothing is selected; that matches no branch below, so the chart stays as it was.
		int selectedIndex = comboPlotableAttribute.getSelectedIndex();

		if(glContext.getFitter().targetManager.isStandardTarget()){
			// For example index 2 gives WI; index 5 falls outside this five-entry table and is
			// handled by the next test.
			if (selectedIndex >= 0 && selectedIndex < chartMetOrder.length) {
				dataType = chartMetOrder[selectedIndex];
			} else if (selectedIndex == 5) {
				displayCompartment = true;
			}
		}
		else if(glContext.getFitter().targetManager.isPiloteTarget()) {
			if (selectedIndex == 0) {
				displayLAI = true;
			}else if( selectedIndex == 1) {
				displayMass_Yeild = true;
			}
		}
		
		if (dataType != null) {
			// Both datasets walk this same array, so series i in each belongs to the same entry
			// and gets the same colour from both renderers.
			int[] targetGC = glContext.getFitter().targetManager.getTargetGC();

			// TARGET
			XYSeriesCollection targetDataset = new XYSeriesCollection();

			// One series per entry; x is the position in the returned array starting at 1, so
			// values {a, b, c} for entry 3 give (1,a), (2,b), (3,c) in series "GC3_T".
			for (int gc : targetGC) {
				double[] value = glContext.getFitter().getDataByGC(true, dataType, gc);

				XYSeries series = new XYSeries("GC" + gc + "_T");
				for (int gu = 0; gu < value.length; gu++) {
					series.add(gu + 1, value[gu]);
				}
				targetDataset.addSeries(series);
			}

			// SIMULATED
	
				XYSeriesCollection simulatedDataset = new XYSeriesCollection();
				for (int gc : targetGC) {
					double[] value = glContext.getFitter().getDataByGC(false, dataType, gc);
					XYSeries series = new XYSeries("GC" + gc + "_S");
					for (int gu = 0; gu < value.length; gu++) {
						series.add(gu + 1, value[gu]);
					}
					simulatedDataset.addSeries(series);
				}
			
				NumberAxis xAxis = new NumberAxis("GU");
			xAxis.setAutoRangeIncludesZero(false);
			NumberAxis yAxis = new NumberAxis("VOLUME");
			yAxis.setAutoRangeIncludesZero(false);

			// Target series are drawn as shapes without lines, while renderer2 below draws
			// simulated series as lines without shapes, so the two sets can be told apart.
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
			for (int gccpt = 0; gccpt < targetGC.length; gccpt++) {
				renderer.setSeriesPaint(gccpt, colors[gccpt % colors.length]);
			}

			XYPlot plot = new XYPlot(targetDataset, xAxis, yAxis, renderer);

			XYLineAndShapeRenderer renderer2 = new XYLineAndShapeRenderer(true, false);
			for (int gccpt = 0; gccpt < targetGC.length; gccpt++) {
				renderer2.setSeriesPaint(gccpt, colors[gccpt % colors.length]);
			}

			// The simulated data goes in as a second dataset on the same plot and shares the
			// target axes.
			plot.setDataset(1, simulatedDataset);
			plot.setRenderer(1, renderer2);

			JFreeChart newChart = new JFreeChart(selectedAttribute, JFreeChart.DEFAULT_TITLE_FONT, plot, true);

			// This ChartPanel only wraps the new chart; setChart puts the chart into the panel
			// already in the layout, which avoids rebuilding the component tree.
			ChartPanel newPanel = new ChartPanel(newChart, false);

			chartPanel.setChart(newPanel.getChart());
			
		} else if (displayCompartment) {
			
			int[] targetGC = glContext.getFitter().targetManager.getTargetGC();

			// TARGET
			XYSeriesCollection targetDataset = new XYSeriesCollection();
			// One series per COMPORDER type with one point per entry of getTargetGC, where x is
			// the entry value itself and y is only the first element of the returned array.
			for (GLFittingTargetManager.GLTargetDataType key : GLFittingTargetManager.COMPORDER) {
				XYSeries series = new XYSeries(key.toString() + "_T");
				for (int gc : targetGC) {
					double[] value = glContext.getFitter().getDataByGC(true, key, gc);
					series.add(gc, value[0]);
				}
				targetDataset.addSeries(series);
			}

			// SIMULATED
			XYSeriesCollection simulatedDataset = new XYSeriesCollection();
			for (GLFittingTargetManager.GLTargetDataType key : GLFittingTargetManager.COMPORDER) {
				XYSeries series = new XYSeries(key.toString() + "_S");
				for (int gc : targetGC) {
					double[] value = glContext.getFitter().getDataByGC(false, key, gc);
					series.add(gc, value[0]);
				}
				simulatedDataset.addSeries(series);
			}

			NumberAxis xAxis = new NumberAxis("GC");
			xAxis.setAutoRangeIncludesZero(false);
			NumberAxis yAxis = new NumberAxis("BIOMASS");
			yAxis.setAutoRangeIncludesZero(false);

			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
			// Colours are indexed by COMPORDER position, so each type gets the same colour in the
			// target and simulated datasets.
			for (int gccpt = 0; gccpt < GLFittingTargetManager.COMPORDER.length; gccpt++) {
				renderer.setSeriesPaint(gccpt, colors[gccpt % colors.length]);
			}

			XYPlot plot = new XYPlot(targetDataset, xAxis, yAxis, renderer);

			XYLineAndShapeRenderer renderer2 = new XYLineAndShapeRenderer(true, false);
			for (int gccpt = 0; gccpt < GLFittingTargetManager.COMPORDER.length; gccpt++) {
				renderer2.setSeriesPaint(gccpt, colors[gccpt % colors.length]);
			}

			plot.setDataset(1, simulatedDataset);
			plot.setRenderer(1, renderer2);

			JFreeChart newChart = new JFreeChart(selectedAttribute, JFreeChart.DEFAULT_TITLE_FONT, plot, true);

			ChartPanel newPanel = new ChartPanel(newChart, false);

			chartPanel.setChart(newPanel.getChart());

		
		}else if(displayLAI) {
			// TARGET
			XYSeriesCollection targetDataset = new XYSeriesCollection();
			XYSeries targetSeries = new XYSeries("LAI_T");
			// Entries run from 1 to getMaxAge inclusive, one point each from the first array
			// element; if getMaxAge is below 1 the series is empty.
			for (int gc = 1; gc <= glContext.getFitter().targetManager.getMaxAge(); gc++) {
				double[] value = glContext.getFitter().getDataByGC(true, GLFittingTargetManager.GLTargetDataType.LAI, gc);
				targetSeries.add(gc, value[0]);
			}			
			targetDataset.addSeries(targetSeries);
			
			// SIMULATED
			XYSeriesCollection simulatedDataset = new XYSeriesCollection();			
			XYSeries simulatedSeries = new XYSeries("LAI_S");					
				for (int gc = 1; gc <= glContext.getFitter().targetManager.getMaxAge(); gc++) {
					double[] value = glContext.getFitter().getDataByGC(false, GLFittingTargetManager.GLTargetDataType.LAI, gc);
					simulatedSeries.add(gc, value[0]);
				}
				simulatedDataset.addSeries(simulatedSeries);
			
			NumberAxis xAxis = new NumberAxis("GC");
			xAxis.setAutoRangeIncludesZero(false);
			NumberAxis yAxis = new NumberAxis("LAI");
			yAxis.setAutoRangeIncludesZero(false);

			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
			// Each dataset here holds a single series, so target and simulated LAI are both drawn
			// in red.
			for (int i = 0; i < targetDataset.getSeriesCount(); i++) {
				renderer.setSeriesPaint(i, colors[i % colors.length]);
			}

			XYPlot plot = new XYPlot(targetDataset, xAxis, yAxis, renderer);

			XYLineAndShapeRenderer renderer2 = new XYLineAndShapeRenderer(true, false);
			for (int i = 0; i < simulatedDataset.getSeriesCount(); i++) {
				renderer2.setSeriesPaint(i, colors[i % colors.length]);
			}

			plot.setDataset(1, simulatedDataset);
			plot.setRenderer(1, renderer2);

			JFreeChart newChart = new JFreeChart(selectedAttribute, JFreeChart.DEFAULT_TITLE_FONT, plot, true);

			ChartPanel newPanel = new ChartPanel(newChart, false);

			chartPanel.setChart(newPanel.getChart());
		
		}else if(displayMass_Yeild) {
			// TARGET
			XYSeriesCollection targetDataset = new XYSeriesCollection();
			
			XYSeries targetMassSeries = new XYSeries("Mass_T");
			for (int gc = 1; gc <= glContext.getFitter().targetManager.getMaxAge(); gc++) {
				double[] value = glContext.getFitter().getDataByGC(true, GLFittingTargetManager.GLTargetDataType.MASS, gc);
				targetMassSeries.add(gc, value[0]);
			}			
			targetDataset.addSeries(targetMassSeries);
			
			XYSeries targetYeildSeries = new XYSeries("Yeild_T");
			// The yield target is a single point placed at x = getMaxAge, using the first element
			// of getData.
			double[] data = glContext.getFitter().getData(true, GLFittingTargetManager.GLTargetDataType.YEILD);
			targetYeildSeries.add(glContext.getFitter().targetManager.getMaxAge(), data[0]);		
			targetDataset.addSeries(targetYeildSeries);
			
			// SIMULATED
			XYSeriesCollection simulatedDataset = new XYSeriesCollection();			
			XYSeries simulatedMassSeries = new XYSeries("Mass_S");					
				for (int gc = 1; gc <= glContext.getFitter().targetManager.getMaxAge(); gc++) {
					double[] value = glContext.getFitter().getDataByGC(false, GLFittingTargetManager.GLTargetDataType.MASS, gc);
					simulatedMassSeries.add(gc, value[0]);
				}
				simulatedDataset.addSeries(simulatedMassSeries);				
			
			XYSeries simulatedYeildSeries = new XYSeries("Yeild_S");			
			data = glContext.getFitter().getData(false, GLFittingTargetManager.GLTargetDataType.YEILD);
			simulatedYeildSeries.add(glContext.getFitter().targetManager.getMaxAge(), data[0]);
			simulatedDataset.addSeries(simulatedYeildSeries);
			
			//POUR LES COMPARTIMENTS
			for (GLFittingTargetManager.GLTargetDataType key : GLFittingTargetManager.COMPORDER) {
				XYSeries series = new XYSeries(key.toString() + "_S");
				for (int gc = 1; gc <= glContext.getFitter().targetManager.getMaxAge(); gc++) {
					double[] value = glContext.getFitter().getDataByGC(false, key, gc);
					series.add(gc, value[0]);
				}
				simulatedDataset.addSeries(series);
			}
			
			NumberAxis xAxis = new NumberAxis("GC");
			xAxis.setAutoRangeIncludesZero(false);
			NumberAxis yAxis = new NumberAxis("Mass_Yeild");
			yAxis.setAutoRangeIncludesZero(false);

			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
			// Colouring follows each dataset's own series count: Mass and Yeild get red and blue
			// on both sides, and the extra simulated compartment series continue from orange,
			// wrapping past six.
			for (int i = 0; i < targetDataset.getSeriesCount(); i++) {
				renderer.setSeriesPaint(i, colors[i % colors.length]);
			}

			XYPlot plot = new XYPlot(targetDataset, xAxis, yAxis, renderer);

			XYLineAndShapeRenderer renderer2 = new XYLineAndShapeRenderer(true, false);
			for (int i = 0; i < simulatedDataset.getSeriesCount(); i++) {
				renderer2.setSeriesPaint(i, colors[i % colors.length]);
			}

			plot.setDataset(1, simulatedDataset);
			plot.setRenderer(1, renderer2);

			JFreeChart newChart = new JFreeChart(selectedAttribute, JFreeChart.DEFAULT_TITLE_FONT, plot, true);

			ChartPanel newPanel = new ChartPanel(newChart, false);

			chartPanel.setChart(newPanel.getChart());
		
		}
	}

	public void actionPerformed(ActionEvent e) {
		// Only events from the combo are handled, although the panel registers as listener nowhere
		// else in this class.
		if (e.getSource().equals(comboPlotableAttribute)) {
			// Search the plottable attribute selected
			selectedAttribute = (String) comboPlotableAttribute.getSelectedItem();
			displayChart();
		}
	}
	/**
	 * Refills the list of plottable attributes.
	 */
	public void update() {
		// Clearing the combo while the listener is attached can fire action events, so
		// displayChart may run during the refill with a changing selection.
		comboPlotableAttribute.removeAllItems();
		
		
			// Same lists in the same order as createUI, so the index mapping in displayChart stays
			// valid after a refill.
			if(glContext.getFitter().targetManager.isStandardTarget()) {
				
				comboPlotableAttribute.addItem(Translator.swap("GLFitting.BladeVolume"));  
				
				comboPlotableAttribute.addItem(Translator.swap("GLFitting.PetioleVolume"));  
				
				comboPlotableAttribute.addItem(Translator.swap("GLFitting.InternodeVolume")); 
				
				comboPlotableAttribute.addItem(Translator.swap("GLFitting.FemaleFruitVolume"));  
				comboPlotableAttribute.addItem(Translator.swap("GLFitting.MaleFruitVolume"));  
				
				comboPlotableAttribute.addItem(Translator.swap("GLFitting.CompartimentVolume")); 
			
			}else if(glContext.getFitter().targetManager.isPiloteTarget()) {
				
				comboPlotableAttribute.addItem(Translator.swap("GLFitting.LAI"));  
			
				comboPlotableAttribute.addItem(Translator.swap("GLFitting.mass_yeild"));  
			}
	}

}

/*
 * Plots wood density profiles against distance to pith with JFreeChart and, for a single density
 * node, lists its samples in a table on the right. updatePlot takes the first node of a selection
 * and routes it: a node typed ("A", 2) gets one series per density descendant, while a density
 * node gets one series, year-change markers and a table. The shown axis node is remembered so that
 * a typed height can add an interpolated "virtual" series drawn in black. Every path rebuilds or
 * extends the shared series collection, then displayChart binds it to the plot.
 */
package jeeb.xplo.module.federe.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.conditions.ArchiCondition;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.module.federe.model.FDDensityArchiNode;
import jeeb.xplo.module.federe.model.FDDensityData;
import jeeb.xplo.module.federe.model.FDModel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class FDChart extends JPanel implements ActionListener{

	private ChartPanel chartPanel;
	private FDModel model;
	private XYPlot xyplot;
	/**
	 * Replaced by a new collection on each selection; virtual series are appended to whichever
	 * collection is current.
	 */
	private XYSeriesCollection densityXYseriescollection;
	private XYLineAndShapeRenderer xylineandshaperenderer;
	private NumberAxis yaxis;
	private JTextField sampleHeight;
	private JButton computeHeightButton;
	/**
	 * Set only by computeOutputAxis, so height input works on the axis shown most recently.
	 */
	private ArchiNode currentAxis;
	private JScrollPane scrollTable;


	public FDChart(FDModel userModel, ArchiModel archiModel,
			MainFrame frame) {
		this.model = userModel;
		this.createUI();

	}


	/**
	 * Each density descendant with samples becomes one series whose points sit at the midpoint of
	 * the sample's r11..r12 span with density d1, e.g. r11=2, r12=4 plots at x=3.
	 */
	private void computeOutputAxis(ArchiNode axe) throws ArchiNode.ScaleException {
		this.currentAxis = axe;
		// Year markers from a previous single-node view are removed, since the axis view draws
		// none.
		this.xyplot.clearDomainMarkers();
		this.densityXYseriescollection = new XYSeriesCollection();

		Collection <ArchiNode> uDensities = axe.getAllComponents(new ArchiCondition (){

			public boolean isCorrect(ArchiNode node) {
				return node instanceof FDDensityArchiNode;
			}

		});

		for (ArchiNode u : uDensities){ // pour chaque UC (chaque lattes)
			FDDensityArchiNode da = (FDDensityArchiNode) u;

			// Nodes with a null or empty sample list add no series, so an axis without samples
			// shows an empty chart.
			if (da.densitySampleBase != null && !da.densitySampleBase.isEmpty()) {

				/*TODO : display the name of the K lath + association occurence*/
				String titleS = "Lath position "+da.densitySampleBase.get(0).pInAxis;
				if (da.measured)
					titleS += " (From measurement)";
				XYSeries s = new XYSeries(titleS); //AMELIORER

				for (FDDensityData.DensitySample ds : da.densitySampleBase) {
					/*ds.r11 = distance de départ; ds.r12 = distance final 
					 * ds.d1 = densité en g/cm3*/
					s.add(ds.r11+(ds.r12-ds.r11)/2.0, ds.d1);

				}
				this.densityXYseriescollection.addSeries(s);
			}
		}

	}

	/**
	 * Builds the same kind of series as the axis view for one node, plus vertical markers where
	 * the year changes and a table row per sample.
	 */
	private void computeOutputUC(ArchiNode u) throws ArchiNode.ScaleException {
		this.densityXYseriescollection = new XYSeriesCollection();

		// CR11 and CR12 hold the bounds of the first matching sample, if any.
		DefaultTableModel dtm = new DefaultTableModel(new String[] {"Id", "R11", "R12", "D", "CR11", "CR12", "Dist", "Year"}, 0);
		this.xyplot.clearDomainMarkers();

		if (u instanceof FDDensityArchiNode){
			FDDensityArchiNode da = (FDDensityArchiNode) u;

			if (da.densitySampleBase != null && !da.densitySampleBase.isEmpty()) {

				String titleS = "Lath position "+da.densitySampleBase.get(0).pInAxis;
				if (da.measured)
					titleS += " (From measurement)";
				XYSeries s = new XYSeries(titleS); //AMELIORER
				FDDensityData.DensitySample prevds = null;

				for (FDDensityData.DensitySample ds : da.densitySampleBase) {
					s.add(ds.r11+(ds.r12-ds.r11)/2.0, ds.d1);
					// A marker is drawn only when two consecutive samples differ in year. If the
					// new sample's r11 is negative it goes at the previous sample's midpoint,
					// otherwise at its own, e.g. a new sample spanning 3..5 puts it at 4.
					if (prevds != null && prevds.year != ds.year) {
						/* Add a vertical line to show a seasonal transition */
						ValueMarker marker = null;
						if(ds.r11 < 0)
							marker = new ValueMarker(prevds.r11+(prevds.r12-prevds.r11)/2.0);
						else
							marker = new ValueMarker(+ds.r11+(ds.r12-ds.r11)/2.0);
						marker.setPaint(Color.black);
						this.xyplot.addDomainMarker(marker);

					}

					if (ds.matchingSamples != null && !ds.matchingSamples.isEmpty()) {
						FDDensityData.DensitySample ms = ds.matchingSamples.get(0);
						dtm.addRow(new String[] {ds.idTissue, ds.r11+"",ds.r12+"",ds.d1+"", ms.r11+"", ms.r12+"", ds.distanceToNextSample+"", ds.year+""});
					} else {
						// Without matching samples the two match columns stay blank.
						dtm.addRow(new String[] {ds.idTissue, ds.r11+"",ds.r12+"",ds.d1+"", "", "", ds.distanceToNextSample+"", ds.year+""});

					}
					prevds = ds;
				}
				this.densityXYseriescollection.addSeries(s);
			}
		}

		JTable sampleDataTable = new JTable(dtm);
		// The table is rebuilt from scratch each call; revalidating the parent lets the layout
		// resize the east area for the new table, which requires this panel to be already added to
		// a container.
		this.scrollTable.setViewportView(sampleDataTable);
		this.getParent().revalidate();

	}

	private void createUI (){

		// The panel starts with no chart and later takes the chart built through a second
		// ChartPanel.
		this.chartPanel = new ChartPanel(null);
		this.chartPanel.setPreferredSize(new Dimension(300,200));

		NumberAxis xaxis = new NumberAxis(Translator.swap("FDChart.distanceToPith"));
		yaxis = new NumberAxis(Translator.swap("FDChart.density"));

		//* Collection of Density XYSeries */
		this.densityXYseriescollection = new XYSeriesCollection();
		//jfreechart.XYLineAndShapeRenderer ki joue avec l'apparence du plot
		this.xylineandshaperenderer= new XYLineAndShapeRenderer(true, false);
		this.xyplot= new XYPlot(this.densityXYseriescollection, xaxis, yaxis, xylineandshaperenderer); //*C'EST dans le XYPLOT qu'on peut agir sur les curseurs
		JFreeChart jfreechart= new JFreeChart(Translator.swap("FDChart.chartTitle"), JFreeChart.DEFAULT_TITLE_FONT, this.xyplot, true);
		ChartPanel panel = new ChartPanel(jfreechart, false);
		this.chartPanel.setChart(panel.getChart());

		LinePanel l1 = new LinePanel();
		l1.add(new JLabel(Translator.swap("FDChart.currentSampleHeight")+" : "));
		this.sampleHeight = new JTextField(5);
		// Pressing Enter in the field and clicking OK both reach actionPerformed.
		this.sampleHeight.addActionListener(this);
		this.computeHeightButton = new JButton("OK");
		this.computeHeightButton.addActionListener(this);
		l1.add(this.sampleHeight);
		l1.add(this.computeHeightButton);
		l1.addStrut0();

		//TODO create and handle the SAMPLE VOLUME RATE XYSERIE COLLECTOIN aswell as the SAMPLE VOLUME RATE Table / create a tabbedpane on the right
		//Need also to create a reckoning system when viewing UC
		// Currently limited to viewing laths

		this.scrollTable = new JScrollPane();

		///////////////////LAYOUT/////////
		this.setLayout(new BorderLayout());
		this.add(this.chartPanel, BorderLayout.CENTER);
		this.add(l1, BorderLayout.SOUTH);
		this.add(this.scrollTable, BorderLayout.EAST);

	}

	public void actionPerformed(ActionEvent e) {

		if (e.getSource().equals(this.computeHeightButton) || e.getSource().equals(this.sampleHeight)){
			try {
				// On a parse failure the stack trace is printed and the field keeps its text,
				// because clearing happens only after success.
				this.addVirtualSamples(Float.parseFloat(this.sampleHeight.getText()));
				this.sampleHeight.setText("");

			} catch (NumberFormatException e1) {
				e1.printStackTrace();

			} catch (ArchiNode.ScaleException e1) {
				e1.printStackTrace();

			}
		}

	}

	private void addVirtualSamples(float h) throws ArchiNode.ScaleException {

		// The height is made relative to the first sample's pInAxis of the chosen node, e.g. h=2.5
		// with pInAxis 2.0 gives 0.5.
		FDDensityArchiNode u = this.model.getUForH(this.currentAxis, h);

		double distanceFromSample = h - u.densitySampleBase.get(0).pInAxis;
		ArrayList<FDDensityData.DensitySample> densities = this.model.computeInterpolatedLath(u, distanceFromSample);

		// Points use the same midpoint rule as the measured series.
		XYSeries s = new XYSeries("Virtual Lath position "+densities.get(0).pInAxis);
		for (FDDensityData.DensitySample ds : densities) {
			s.add(ds.r11+(ds.r12-ds.r11)/2.0, ds.d1);
		}

		this.densityXYseriescollection.addSeries(s);

		// The virtual lath is the last series added
		this.xylineandshaperenderer.setSeriesPaint(this.densityXYseriescollection.getSeriesCount()-1, Color.black);
		this.displayChart();

	}

	private void displayChart(){

		// Rebinding is needed because the compute methods replace the collection object the plot
		// was built with.
		this.xyplot.setDataset(0, this.densityXYseriescollection);
		this.xyplot.setRenderer(0, this.xylineandshaperenderer);

	}

	public void updatePlot(Collection<ArchiNode> collection) {

		// An empty selection or a null first node leaves the chart and table unchanged.
		if (!collection.isEmpty()){

			ArchiNode a = collection.iterator().next();

			if (a != null){

				// Both type checks run independently; a node matching both would end with the
				// single-node view, which runs second.
				if (a.getType().equals(new ArchiType("A", 2))){ //AXE
					try {
						this.computeOutputAxis(a);
					} catch (ArchiNode.ScaleException e) {
						e.printStackTrace();
					}
				}

				if (a instanceof FDDensityArchiNode){
					try {
						this.computeOutputUC(a);
					} catch (ArchiNode.ScaleException e) {
						e.printStackTrace();
					}
				}

				this.displayChart();

			}
		}

	}


}

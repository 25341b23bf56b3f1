/*
 * Plots three per-step measures of the first plant of each scene, from the project's root step to
 * its last step, adding one set of curves each time refreshChart runs. computeOutput fills the
 * surfaces, axesNumber and biomasses lists, updateChart turns them into three series appended to
 * simulatedXYseriescollection plus a colored check box, and displayChart rebuilds the plotted
 * dataset from the checked boxes. Simulation k owns series indices 3(k-1) to 3(k-1)+2, in surface,
 * axes, volume order, so series and check boxes must stay in step.
 */
package jeeb.xplo.module.profs.gui;

import capsis.kernel.Step;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.conditions.ArchiCondition;
import jeeb.lib.util.ColumnPanel;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.kernel.XploScene;
import jeeb.xplo.module.profs.model.ProfsModel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * ProfsChart is a graphical indicator for profs simulations: leaf surface,
 * number of axes and wood volume along time.
 * 
 * 
 */
public class ProfsChart extends JPanel implements ActionListener {
	private ColumnPanel checkChartColumn;
	
	private ChartPanel chartPanel;

	private ProfsModel model;
	private ArchiModel sketchModel;
	private MainFrame frame;

	private XYPlot xyplot;

	private XYSeriesCollection simulatedXYseriescollection	;
	
	private XYLineAndShapeRenderer xylineandshaperenderer;

	/**
	 * Count of computeOutput calls so far; it starts at 0, so the first refresh labels and colors
	 * its curves as simulation 1.
	 */
	private Integer simulationNumber;

	private NumberAxis yaxis;

	/**
	 * Running maximum of every plotted value over all simulations; it is never reset, so the y
	 * axis always spans 0 to the largest value seen.
	 */
	private double ymax;
	
	/**
	 * Values of the latest computeOutput only, one entry per step that raised no exception.
	 */
	ArrayList<Double> surfaces;
	ArrayList<Double> biomasses;
	ArrayList<Integer> axesNumber;
	
	/**
	 * Accepts nodes typed LEAVES or FEUILLES, whatever their scale.
	 */
	public class LeafCondition implements ArchiCondition {

		public LeafCondition() {
		}

		@Override
		public boolean isCorrect(ArchiNode node) {

			if (node.getType().equals(ProfsType.LEAVES)||node.getType().equals(ProfsType.FEUILLES))
				return true;
			else
				return false;
		}

	}
	
	/**
	 * Accepts scale-2 nodes that are not of a leaf type; these are the nodes counted as axes.
	 */
	public class NotLeafCondition implements ArchiCondition {

		public NotLeafCondition() {
		}

		@Override
		public boolean isCorrect(ArchiNode node) {

			if (node.getScale()==2&&!node.getType().equals(ProfsType.LEAVES)&&!node.getType().equals(ProfsType.FEUILLES))
				return true;
			else
				return false;
		}

	}

	/**
	 * Chart constructor.
	 */
	public ProfsChart(ProfsModel modl, ArchiModel mdlsk, MainFrame frm) {
		model = modl;
		sketchModel = mdlsk;
		frame = frm;
		simulationNumber = new Integer(0);
		// three series for each check box in column panel
		// add([series,labels]+checkbox) at each new simulation

		createUI();
	}

	/**
	 * The lists are rebuilt on each call; a step whose traversal throws is skipped, so later
	 * values move up one index and no longer match their step.
	 */
	private void computeOutput() {
		Vector<Step> vs = model.getProject().getStepsFromRoot(model.getProject().getLastStep());
		surfaces = new ArrayList<Double>();
		biomasses = new ArrayList<Double>();
		axesNumber = new ArrayList<Integer>();
		for (Step s : vs) {

			XploScene scene = (XploScene) s.getScene();
			ArchiTree tree = scene.getArchiTreeIn(scene.getPlant(0));
			double leafSurface = 0;
			double biomass = 0;
			try {
				// Leaf surface uses only the first base component of each leaf, and only if it has
				// a length attribute; length 10 and width 2 add 20.
				Collection<ArchiNode> leaves = tree.getRoot().getDescendants(new LeafCondition());
				int nbLeaves = leaves.size();
				for (ArchiNode a : leaves) {
					Collection<ArchiNode> nodes = a.getBaseComponents();
					ArchiNode node = (ArchiNode)nodes.toArray()[0];
					if ( node.getAttribute(ArchiNode.defaultLengthAttribute) != null )
					leafSurface+=node.getLength()*node.getWidth();
				}
				// Each base component is taken as a cylinder of diameter width: length 10 and
				// width 2 give 10*2*2*pi/4, about 31.4.
				Collection<ArchiNode> axes = tree.getRoot().getDescendants(new NotLeafCondition());
				for (ArchiNode a : axes) {
					Collection<ArchiNode> nodes = a.getBaseComponents();
					for (ArchiNode n : nodes) {
						if ( n.getAttribute(ArchiNode.defaultLengthAttribute) != null )
						biomass+=n.getLength()*n.getWidth()*n.getWidth()*Math.PI/4;
					}
				}
				int nbAxes = axes.size();
				System.out.println("leaf "+nbLeaves+" surface "+leafSurface+" axes "+nbAxes+"   biomasse "+biomass);
				surfaces.add(leafSurface);
				biomasses.add(biomass);
				axesNumber.add(nbAxes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Incremented even when some steps failed, so series names and indices in updateChart
		// still follow the call count.
		simulationNumber=simulationNumber+1;
	}

	private void createUI() {
		chartPanel = new ChartPanel(null);
		chartPanel.setPreferredSize(new Dimension(300, 200));

		NumberAxis xaxis = new NumberAxis("time");
		xaxis.setAutoRangeIncludesZero(false);
		
		yaxis = new NumberAxis("");
		yaxis.setAutoRangeIncludesZero(false);
		
		simulatedXYseriescollection = new XYSeriesCollection();
		
		// Lines are drawn and point shapes are not.
		xylineandshaperenderer = new XYLineAndShapeRenderer(true, false);
		xyplot = new XYPlot(simulatedXYseriescollection, xaxis,	yaxis,	 xylineandshaperenderer);
		JFreeChart jfreechart = new JFreeChart("surfaces/1000(continu) nombre d'axes(pointille long) volume bois/100(pointille court)",JFreeChart.DEFAULT_TITLE_FONT, xyplot,true);
		ChartPanel panel = new ChartPanel(jfreechart,false);
		chartPanel.setChart(panel.getChart());

		// Receives one check box per simulation, added by updateChart.
		checkChartColumn = new ColumnPanel("simulations");

		setLayout(new BorderLayout());

		add(checkChartColumn, BorderLayout.WEST);
		add(chartPanel, BorderLayout.CENTER);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only check box toggles trigger a redraw.
		if (e.getSource().getClass().getName().contains("JCheckBox"))
			displayChart();
	}

	/**
	 * The order matters: updateChart needs the fresh lists and counter, and displayChart needs the
	 * new series and check box.
	 */
	public void refreshChart() {
		computeOutput();
		updateChart();
		displayChart();
	}

	private void displayChart() {
		yaxis.setRange(0,ymax);
		

		// j counts only check boxes, so the j-th box maps to series 3j, 3j+1 and 3j+2 whatever
		// other components the column holds.
		XYSeriesCollection displayedXYseriescollection=new XYSeriesCollection();
		
		checkChartColumn.getComponentCount();
		int j=0;
		JCheckBox c;
		for (int i=0; i<checkChartColumn.getComponentCount(); i++){
			if (checkChartColumn.getComponents()[i].getClass().getName().contains("JCheckBox")){
			c=((JCheckBox)checkChartColumn.getComponents()[i]);
			if (c.isSelected())
				{displayedXYseriescollection.addSeries(simulatedXYseriescollection.getSeries(3*j+0));
				displayedXYseriescollection.addSeries(simulatedXYseriescollection.getSeries(3*j+1));
				displayedXYseriescollection.addSeries(simulatedXYseriescollection.getSeries(3*j+2));
				}
		    j++;}
		}
		xyplot.setDataset(0,displayedXYseriescollection);
		xyplot.setRenderer( 0, xylineandshaperenderer );

	}

	private void updateChart() {

		// At most the first 15 steps are plotted, at x = 1 to 15; surfaces are divided by 1000 and
		// volumes by 100 so all three fit one axis.
		XYSeries xyseriesurf=new XYSeries("surfaces " + simulationNumber);
		for (int i=0; i<Math.min(15, surfaces.size()) ;i++){
			xyseriesurf.add(i+1,surfaces.get(i)/1000);if (ymax<surfaces.get(i)/1000) ymax=surfaces.get(i)/1000;}
		simulatedXYseriescollection.addSeries(xyseriesurf);
		
		XYSeries xyserienb=new XYSeries("nombre d'axes " + simulationNumber);
		for (int i=0; i<Math.min(15, axesNumber.size()) ;i++){
			xyserienb.add(i+1, axesNumber.get(i));if (ymax<axesNumber.get(i)) ymax=axesNumber.get(i);}
		simulatedXYseriescollection.addSeries(xyserienb);
		
		XYSeries xyseriebio=new XYSeries("volume bois " + simulationNumber);
		for (int i=0; i<Math.min(15, biomasses.size()) ;i++){
			xyseriebio.add(i+1,biomasses.get(i)/100);if (ymax<biomasses.get(i)/100) ymax=biomasses.get(i)/100;}
		simulatedXYseriescollection.addSeries(xyseriebio);
		
		// Axis counts get long dashes and wood volume short dashes; surfaces keep the default
		// solid stroke.
		float dash1[] = {20.0f};
		float dash2[] = {10.0f,5.0f};
		BasicStroke d1 = new BasicStroke (1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10.0f, dash1, 0.0f);
		BasicStroke d2 = new BasicStroke (2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10.0f, dash2, 0.0f);
		Color c;
		// Colors cycle every ten simulations: simulation 3 is red, simulation 11 blue.
		switch(simulationNumber%10){
		case 0:{c=Color.black;break; }
		case 1:{c=Color.blue;break; }
		case 2:{c=Color.cyan;break; }
		case 3:{c=Color.red;break; }
		case 4:{c=Color.green;break; }
		case 5:{c=Color.darkGray;break; }
		case 6:{c=Color.magenta;break; }
		case 7:{c=Color.orange;break; }
		case 8:{c=Color.yellow;break; }
		case 9:{c=Color.lightGray;break; }
		default:c=Color.black;
		}
		// Simulation 1 styles series 0, 1 and 2.
		xylineandshaperenderer.setSeriesPaint(3*(simulationNumber-1)+0, c);
		xylineandshaperenderer.setSeriesPaint(3*(simulationNumber-1)+1, c);
		xylineandshaperenderer.setSeriesPaint(3*(simulationNumber-1)+2, c);
		xylineandshaperenderer.setSeriesStroke(3*(simulationNumber-1)+1, d1);
		xylineandshaperenderer.setSeriesStroke(3*(simulationNumber-1)+2, d2);

		// The box starts checked and shares its simulation's color, so the new curves show at
		// once.
		JCheckBox j = new JCheckBox(simulationNumber.toString(), true);
		j.setForeground(c);
		j.addActionListener(this);
		checkChartColumn.add(j);
	}

	
}

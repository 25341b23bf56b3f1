/*
 * Plots one numeric node attribute of an ArchiModel as a scatter chart, with the node item id on x
 * and the value on y. A combo box lists only the attributes whose value class is a Number subtype,
 * and choosing one redraws the chart. Model events rebuild the list on the Swing thread and try to
 * keep the current choice.
 */
package jeeb.lib.sketch.extraction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchListener;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.NodeAttribute;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Translator;

/**
 * A chart of the values of a numeric attribute, chosen by the user, over the nodes of the
 * current subject of an ArchiModel (by node id).
 */
public class ChartView extends JPanel implements SketchListener, ActionListener {

	private ArchiModel model;
	private JComboBox attributeCombo;
	/**
	 * This single dataset is shared with the chart, so updateChart only needs to replace its
	 * series.
	 */
	private XYSeriesCollection dataset;
	private ChartPanel chartPanel;

	public ChartView(ArchiModel model) {
		super(new BorderLayout());
		this.model = model;
		attributeCombo = new JComboBox();
		attributeCombo.addActionListener(this);
		dataset = new XYSeriesCollection();
		JFreeChart chart = ChartFactory.createScatterPlot(null, Translator.swap("ChartView.nodeId"),
				Translator.swap("ChartView.value"), dataset, PlotOrientation.VERTICAL, true, true, false);
		chartPanel = new ChartPanel(chart);
		LinePanel top = new LinePanel();
		top.add(attributeCombo);
		top.addGlue();
		add(top, BorderLayout.NORTH);
		add(chartPanel, BorderLayout.CENTER);
		model.addSketchListener(this);
		updateAttributes();
	}

	private void updateAttributes() {
		Object selected = attributeCombo.getSelectedItem();
		// Without its listener, the combo box does not call updateChart for each item removed or
		// added, and the chart is redrawn just once at the end.
		attributeCombo.removeActionListener(this);
		attributeCombo.removeAllItems();
		for (Map.Entry<String, NodeAttribute.AttributeType> e : model.getAttributeMap().entrySet()) {
			Class c = e.getValue() == null ? null : e.getValue().getValueClass();
			if (c != null && Number.class.isAssignableFrom(c)) {
				attributeCombo.addItem(e.getKey());
			}
		}
		// The previous choice is selected again when it is still listed; otherwise the combo box
		// keeps the item it chose while it was refilled.
		if (selected != null) {
			attributeCombo.setSelectedItem(selected);
		}
		attributeCombo.addActionListener(this);
		updateChart();
	}

	/** Plots the chosen attribute. */
	private void updateChart() {
		// The old series is cleared first, so when no attribute is chosen or the model has no
		// tree, the chart is left empty.
		dataset.removeAllSeries();
		String key = (String) attributeCombo.getSelectedItem();
		if (key == null || model.getArchiTree() == null) {
			return;
		}
		XYSeries series = new XYSeries(key);
		for (ArchiNode n : model.getNodes()) {
			Object v = n.get(key);
			// A node whose value is missing or not a Number gets no point, so the series can have
			// fewer points than there are nodes.
			if (v instanceof Number) {
				series.add(n.getItemId(), ((Number) v).doubleValue());
			}
		}
		dataset.addSeries(series);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		updateChart();
	}

	@Override
	public void sketchHappening(SketchEvent e) {
		String t = e.getType();
		if (t.equals("model.initialized") || t.startsWith("attribute.") || t.startsWith("items.")) {
			// The rebuild is queued on the Swing event thread, since the event may arrive from
			// another thread and the combo box and chart must change only there.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					updateAttributes();
				}
			});
		}
	}
}

/*
 * Builds a chart of a dataset and a table of its y values in a vertical split, and keeps the two
 * tied. The table model reads and writes the dataset directly, so edits in the table change the
 * series the chart draws. A click on a chart point selects the table column whose index is that
 * point's series index. The editable flag is read on every cell check, so setEditable takes effect
 * at the next edit.
 */
package jeeb.lib.dataseteditor.jfreechart.datasetEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import jeeb.lib.dataseteditor.factories.gui.Borders;
import jeeb.lib.dataseteditor.gui.utils.JtableInJScrollPane;
import jeeb.lib.dataseteditor.jfreechart.ChartPanelUtils;
import jeeb.lib.dataseteditor.jfreechart.plot_utils.DatasetToCompatiblePlotTypes;
import jeeb.lib.dataseteditor.jfreechart.plot_utils.PlotBuilder;
import jeeb.lib.dataseteditor.jfreechart.plot_utils.PlotTypes;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Shows a dataset as a chart, of the first plot type compatible with it, above a table of its
 * values (one column per series, one row per item). When editable, the values are edited in the
 * table and the chart follows. A click on a point of the chart selects the column of its series.
 */
public class DatasetEditorPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private XYDataset dataset;
	private ChartPanel chartPanel;
	private JTable table;
	private JScrollPane tableScrollPane;
	private boolean editable;

	public DatasetEditorPanel(XYSeriesCollection dataset, String title, String xLabel, String yLabel, String yLabel2,
			boolean editable) {
		this((XYDataset) dataset, title, xLabel, yLabel, yLabel2, editable);
	}

	public DatasetEditorPanel(TimeSeriesCollection dataset, String title, String xLabel, String yLabel, String yLabel2,
			boolean editable) {
		this((XYDataset) dataset, title, xLabel, yLabel, yLabel2, editable);
	}

	/**
	 * The public constructors limit the dataset to the two collection types that setValueAt can
	 * update; this shared constructor works on the XYDataset view.
	 */
	private DatasetEditorPanel(XYDataset dataset, String title, String xLabel, String yLabel, String yLabel2,
			boolean editable) {
		super(new BorderLayout());
		this.dataset = dataset;
		this.editable = editable;

		PlotTypes plotType;
		try {
			// Uses the first plot type listed as compatible with the dataset class; a failed
			// lookup or an empty list becomes IllegalArgumentException.
			plotType = DatasetToCompatiblePlotTypes.getPlotTypes(dataset.getClass())[0];
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		JFreeChart chart;
		try {
			// A time series chart takes no orientation, so its list has seven parameters against
			// eight for the other types. The types array and the values array must match position
			// by position: title, axis labels, dataset, then three booleans set to true, true and
			// false.
			if (plotType == PlotTypes.TimeSeriesChart) {
				chart = PlotBuilder.create(plotType, new Class<?>[] { String.class, String.class, String.class,
						XYDataset.class, boolean.class, boolean.class, boolean.class }, new Object[] { title, xLabel,
						yLabel, dataset, true, true, false });
			} else {
				chart = PlotBuilder.create(plotType, new Class<?>[] { String.class, String.class, String.class,
						XYDataset.class, PlotOrientation.class, boolean.class, boolean.class, boolean.class },
						new Object[] { title, xLabel, yLabel, dataset, PlotOrientation.VERTICAL, true, true, false });
			}
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		// the second range axis, on the other side
		chart.getXYPlot().setRangeAxis(1, new NumberAxis(yLabel2));

		chartPanel = new ChartPanel(chart);
		chartPanel.setBorder(Borders.createBasicTitleBorder(plotType.getLabel()));
		chartPanel.addChartMouseListener(new ChartMouseListener() {

			@Override
			public void chartMouseClicked(ChartMouseEvent e) {
				// Only a click on a data item acts; clicks that land on other entities, or on
				// none, do nothing.
				ChartEntity entity = ChartPanelUtils.getEntityAt(chartPanel, e);
				if (entity instanceof XYItemEntity) {
					JtableInJScrollPane.selectColumnAndSyncJScollBarHorizontal(tableScrollPane, table,
							((XYItemEntity) entity).getSeriesIndex());
				}
			}

			@Override
			public void chartMouseMoved(ChartMouseEvent e) {
			}
		});

		// AUTO_RESIZE_OFF keeps each column at its own width, so many series spill into a
		// horizontal scroll bar, which the click handler scrolls to the selected column.
		table = new JTable(new DatasetTableModel());
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setColumnSelectionAllowed(true);
		tableScrollPane = new JScrollPane(table);
		tableScrollPane.setPreferredSize(new Dimension(400, 150));

		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, chartPanel, tableScrollPane);
		// The chart takes three quarters of any extra height and the table the rest.
		split.setResizeWeight(0.75);
		add(split, BorderLayout.CENTER);
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/** Drops the references to the chart and the dataset. */
	@Override
	public void finalize() {
		removeAll();
		chartPanel = null;
		table = null;
		tableScrollPane = null;
		dataset = null;
	}

	/** The y values of the dataset: one column per series, one row per item. */
	private class DatasetTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			return dataset.getSeriesCount();
		}

		@Override
		public String getColumnName(int column) {
			return String.valueOf(dataset.getSeriesKey(column));
		}

		/**
		 * There are as many rows as the longest series has items. With series of 30 and 20 items
		 * there are 30 rows, and rows 20 to 29 of the shorter column show empty and cannot be
		 * edited.
		 */
		@Override
		public int getRowCount() {
			int n = 0;
			for (int s = 0; s < dataset.getSeriesCount(); s++) {
				n = Math.max(n, dataset.getItemCount(s));
			}
			return n;
		}

		@Override
		public Class<?> getColumnClass(int column) {
			// Declaring Double makes the JTable use a numeric editor that hands setValueAt a
			// Double, as the cast there expects.
			return Double.class;
		}

		@Override
		public Object getValueAt(int row, int column) {
			return row < dataset.getItemCount(column) ? dataset.getYValue(column, row) : null;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return editable && row < dataset.getItemCount(column);
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			// An emptied cell is ignored rather than stored.
			if (value == null) {
				return;
			}
			if (dataset instanceof XYSeriesCollection) {
				((XYSeriesCollection) dataset).getSeries(column).updateByIndex(row, (Double) value);
			} else if (dataset instanceof TimeSeriesCollection) {
				((TimeSeriesCollection) dataset).getSeries(column).update(row, (Double) value);
			}
			fireTableCellUpdated(row, column);
		}
	}

}

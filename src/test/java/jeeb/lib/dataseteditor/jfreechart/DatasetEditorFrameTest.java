/*
 * Exercises DatasetEditorFrame on the Swing event thread. The frame is built and checked inside
 * invokeAndWait calls, and its chart and table are found by searching its component tree. The
 * finally block disposes the frame even when an assertion fails, so no window stays open.
 */
package jeeb.lib.dataseteditor.jfreechart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;

import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import jeeb.lib.dataseteditor.jfreechart.datasetEditor.DatasetEditorPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.jupiter.api.Test;

/** The Dataset Editor window; opens a window (run under xvfb-run). */
class DatasetEditorFrameTest {

	/**
	 * A field rather than a local, because a lambda can assign a field but not a local variable.
	 */
	private DatasetEditorFrame frame;

	/** The first component of this class in the container, at any depth. */
	static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T t = find((Container) child, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test
	void editorShowsAndEditsRandomSeries() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame = new DatasetEditorFrame());
		try {
			// An assertion failure inside is rethrown by invokeAndWait as an
			// InvocationTargetException, so the test fails.
			SwingUtilities.invokeAndWait(() -> {
				assertEquals("Dataset Editor", frame.getTitle());
				assertEquals(1, frame.getJContentPane().getComponentCount());
				assertSame(frame.panel, frame.getJContentPane().getComponent(0));
				JFreeChart chart = find(frame.panel, ChartPanel.class).getChart();
				XYSeriesCollection xy = (XYSeriesCollection) chart.getXYPlot().getDataset();
				assertEquals(5, xy.getSeriesCount());
				assertEquals(30, xy.getItemCount(0));
				// Index 1 is the plot's second range axis.
				assertEquals("range 2", chart.getXYPlot().getRangeAxis(1).getLabel());
				BufferedImage image = chart.createBufferedImage(400, 300);
				assertEquals(400, image.getWidth());

				// an edit in the table changes the series
				find(frame.panel, JTable.class).setValueAt(42.0, 3, 1);
				// Row 3, column 1 of the table is item 3 of series 1 in the collection.
				assertEquals(42.0, xy.getY(1, 3).doubleValue(), 0);

				// the Edit menu item makes the values read only
				frame.getJCheckBoxMenuItemEditable().doClick();
				assertFalse(frame.panel.isEditable());
				assertFalse(find(frame.panel, JTable.class).isCellEditable(0, 0));

				// a new time series collection replaces the panel, still read only
				DatasetEditorPanel old = frame.panel;
				JMenu series = frame.getJMenuBar().getMenu(0);
				// Item 2 of the first menu swaps in a panel for a new time series collection; the
				// read-only state set above carries over to it.
				series.getItem(2).doClick();
				assertTrue(frame.panel != old);
				assertEquals(1, frame.getJContentPane().getComponentCount());
				assertTrue(find(frame.panel, ChartPanel.class).getChart().getXYPlot().getDataset() instanceof TimeSeriesCollection);
				assertFalse(frame.panel.isEditable());
			});
		} finally {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

}

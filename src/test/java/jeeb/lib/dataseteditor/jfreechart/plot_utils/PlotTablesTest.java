/*
 * Builds charts from the tables that map dataset classes to plot types and plot types to
 * renderers. Each plot type listed for XYDataset is built by PlotBuilder from a title, two axis
 * labels and the dataset. Then each renderer listed for XYLineChart is created by reflection and
 * drawn once. The lookup is by exact class: XYSeriesCollection has its own entry, while
 * DefaultXYDataset has none even though it is an XYDataset.
 */
package jeeb.lib.dataseteditor.jfreechart.plot_utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jeeb.lib.dataseteditor.jfreechart.datasetEditor.DatasetEditorPanelBaseUtils;
import jeeb.lib.dataseteditor.jfreechart.extended.XYScatterRenderer;
import jeeb.lib.dataseteditor.jfreechart.plot_utils.exceptions.UnsupportedDatasetException;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.renderer.AbstractRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.DefaultXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.jupiter.api.Test;

/** Charts built from the compatibility tables, with their labels and renderers. */
class PlotTablesTest {

	/**
	 * Types of the four values passed to PlotBuilder.create, in order: title, x label, y label,
	 * dataset.
	 */
	static final Class<?>[] XY = { String.class, String.class, String.class, XYDataset.class };

	@Test
	void chartsOfTheXYDatasetsAreBuiltWithTheirRenderers() throws Exception {
		XYSeriesCollection data = DatasetEditorPanelBaseUtils.generateRandomXYSeriesCollection(2, 10);
		for (PlotTypes type : DatasetToCompatiblePlotTypes.getPlotTypes(XYDataset.class)) {
			JFreeChart chart = PlotBuilder.create(type, XY, new Object[] { "t", "x", "y", data });
			assertEquals(data, chart.getXYPlot().getDataset());
			// A label starting with '!' fails the test for that plot type.
			assertFalse(type.getLabel().startsWith("!"), type + " has no label");
		}
		Class<AbstractRenderer>[] renderers = PlotTypeToCompatibleRenderers.getPlotTypes(PlotTypes.XYLineChart);
		assertEquals(XYScatterRenderer.class, renderers[renderers.length - 1]);
		JFreeChart chart = PlotBuilder.create(PlotTypes.XYLineChart, XY, new Object[] { "t", "x", "y", data });
		for (Class<AbstractRenderer> r : renderers) {
			// Each renderer needs a public no-argument constructor; drawing a 200 x 100 image
			// makes it render the data once.
			chart.getXYPlot().setRenderer((XYItemRenderer) r.getDeclaredConstructor().newInstance());
			chart.createBufferedImage(200, 100);
		}
		XYScatterRenderer scatter = new XYScatterRenderer();
		assertFalse(scatter.getBaseLinesVisible());
		assertArrayEquals(new PlotTypes[] { PlotTypes.XYLineChart },
				DatasetToCompatiblePlotTypes.getPlotTypes(XYSeriesCollection.class));
		assertThrows(UnsupportedDatasetException.class, () -> DatasetToCompatiblePlotTypes.getPlotTypes(DefaultXYDataset.class));
	}

}

/*
 * Holds a fixed table, built once when the class loads, that maps a JFreeChart dataset interface
 * or class to the plot types that can display it. getDatasetToChartsMap calls one add method per
 * dataset type, and each of those puts a single key with its own array. The result is kept in a
 * static final map. getSupportedDataset exposes the keys and getPlotTypes answers lookups; no
 * instances exist, so all access goes through these static methods.
 */
package jeeb.lib.dataseteditor.jfreechart.plot_utils;

import java.util.HashMap;
import java.util.Set;

import jeeb.lib.dataseteditor.factories.exceptions.InstantiationExceptions;
import jeeb.lib.dataseteditor.jfreechart.plot_utils.exceptions.UnsupportedDatasetException;

import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.IntervalCategoryDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.general.WaferMapDataset;
import org.jfree.data.statistics.BoxAndWhiskerCategoryDataset;
import org.jfree.data.statistics.BoxAndWhiskerXYDataset;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.OHLCDataset;
import org.jfree.data.xy.TableXYDataset;
import org.jfree.data.xy.WindDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.data.xy.XYZDataset;

/**
 * Maps each supported dataset type to the plot types it can be drawn with.
 * More information at http://www.jfree.org/jfreechart/api/javadoc/org/jfree/data/package-summary.html#package_description
*/
public class DatasetToCompatiblePlotTypes {

	// can't be instantiated
	private DatasetToCompatiblePlotTypes() throws InstantiationException {
		// Throwing here, rather than only hiding the constructor, also stops reflective
		// instantiation; every member is static.
		throw InstantiationExceptions.classCantBeInstantiated();
	}

	/**
	 * Filled during class initialization by getDatasetToChartsMap and never reassigned; each
	 * dataset Class appears once because every add method uses a distinct key.
	 */
	final private static HashMap<Class<?>, PlotTypes[]> datasetToPlotTypes = getDatasetToChartsMap();

	/**
	 * @return the set of all supported dataset
	*/
	public static Set<Class<?>> getSupportedDataset() {
		// Key iteration follows HashMap order, not the order the add methods ran in.
		return datasetToPlotTypes.keySet();
	}

	/**
	 * @return the list of all supported charts for the given dataset
	 * @throws NullPointerException if given param is null
	 * @throws UnsupportedDatasetException if given dataset is not supported
	*/
	public static PlotTypes[] getPlotTypes(Class<?> datasetClass) throws UnsupportedDatasetException,
																		NullPointerException{
		if (datasetClass == null)
			throw new NullPointerException("Class is null");
		// Lookup is by exact Class equality, with no walk up the type hierarchy.
		// XYSeriesCollection.class yields only {XYLineChart}, not the XYDataset list, and a class
		// with no entry of its own is rejected even if it implements a supported interface.
		if (! datasetToPlotTypes.containsKey(datasetClass))
			throw new UnsupportedDatasetException("Class '"+datasetClass.getCanonicalName()+"' is not supported.");
		// Returns the stored array itself, shared by every caller. For keys such as WindDataset or
		// OHLCDataset it has length zero, which means supported but with no plot type, not an
		// error.
		return datasetToPlotTypes.get(datasetClass);
	}

	private static HashMap<Class<?>, PlotTypes[]> getDatasetToChartsMap() {
		HashMap<Class<?>, PlotTypes[]> map = new HashMap<Class<?>, PlotTypes[]>();

		// Each call adds a different key, so the order of these calls does not change the
		// resulting map.
		addBoxAndWhiskerCategoryDataset(map);
		addBoxAndWhiskerXYDataset(map);
		addCategoryDataset(map);
		addIntervalCategoryDataset(map);
		addIntervalXYDataset(map);
		addOHLCDataset(map);
		addPieDataset(map);
		addTableXYDataset(map);
		addWaferMapDataset(map);
		addWindDataset(map);
		addXYDataset(map);
		addXYZDataset(map);
		// Implementations of XYDataset
		addXYSeriesCollection(map);
		addTimeSeriesCollection(map);

		return map;
	}

	private static void addWaferMapDataset(HashMap<Class<?>, PlotTypes[]> list) {
		PlotTypes[] tab = new PlotTypes[]{PlotTypes.WaferMapChart};
		list.put(WaferMapDataset.class, tab);
	}

	private static void addWindDataset(HashMap<Class<?>, PlotTypes[]> list) {
		// Registered with an empty array so the class counts as supported while offering no plot
		// type.
		PlotTypes[] tab = new PlotTypes[]{};
		list.put(WindDataset.class, tab);
	}

	private static void addBoxAndWhiskerXYDataset(HashMap<Class<?>, PlotTypes[]> list) {
		PlotTypes[] tab = new PlotTypes[]{};
		list.put(BoxAndWhiskerXYDataset.class, tab);
	}

	private static void addBoxAndWhiskerCategoryDataset(HashMap<Class<?>, PlotTypes[]> list) {
		PlotTypes[] tab = new PlotTypes[]{};
		list.put(BoxAndWhiskerCategoryDataset.class, tab);
	}

	private static void addXYZDataset(HashMap<Class<?>, PlotTypes[]> list) {
		PlotTypes[] tab = new PlotTypes[]{PlotTypes.BubbleChart};
		list.put(XYZDataset.class, tab);
	}

	private static void addOHLCDataset(HashMap<Class<?>, PlotTypes[]> list) {
		PlotTypes[] tab = new PlotTypes[]{};
		list.put(OHLCDataset.class, tab);
	}

	private static void addIntervalXYDataset(HashMap<Class<?>, PlotTypes[]> list) {
		// IntervalXYDataset gets its own four types here; they are not merged with the XYDataset
		// entry.
		PlotTypes[] tab = new PlotTypes[]{PlotTypes.Histogram,
				PlotTypes.TimeSeriesChart,
				PlotTypes.PolarChart,
				PlotTypes.XYBarChart};
		list.put(IntervalXYDataset.class, tab);
	}

	private static void addTableXYDataset(HashMap<Class<?>, PlotTypes[]> list) {
		PlotTypes[] tab = new PlotTypes[]{PlotTypes.StackedXYAreaChart};
		list.put(TableXYDataset.class, tab);
	}

	private static void addXYDataset(HashMap<Class<?>, PlotTypes[]> list) {
		PlotTypes[] tab = new PlotTypes[]{PlotTypes.XYLineChart,
				PlotTypes.XYAreaChart,
				PlotTypes.XYStepAreaChart,
				PlotTypes.XYStepChart,
				PlotTypes.ScatterPlot};
		list.put(XYDataset.class, tab);
	}

	private static void addIntervalCategoryDataset(HashMap<Class<?>, PlotTypes[]> list) {
		PlotTypes[] tab = new PlotTypes[]{PlotTypes.GantChart};
		list.put(IntervalCategoryDataset.class, tab);
	}

	private static void addCategoryDataset(HashMap<Class<?>, PlotTypes[]> list) {
		PlotTypes[] tab = new PlotTypes[]{PlotTypes.AreaChart,
											PlotTypes.BarChart3D,
											PlotTypes.BarChart,
											PlotTypes.LineChart3D,
											PlotTypes.LineChart,
											PlotTypes.MultiplePieChart,
											PlotTypes.MultiplePieChart3D,
											PlotTypes.StackedAreaChart,
											PlotTypes.StackedBarChart3D,
											PlotTypes.StackedBarChart,
											PlotTypes.WaterfallChart};
		list.put(CategoryDataset.class, tab);
	}

	private static void addPieDataset(HashMap<Class<?>, PlotTypes[]> list) {
		PlotTypes[] tab = new PlotTypes[]{PlotTypes.PieChart,
				PlotTypes.PieChart3D,
				PlotTypes.RingChart};
		list.put(PieDataset.class, tab);
	}

	private static void addXYSeriesCollection(HashMap<Class<?>, PlotTypes[]> list) {
		PlotTypes[] tab = new PlotTypes[]{PlotTypes.XYLineChart};
		list.put(XYSeriesCollection.class, tab);
	}

	private static void addTimeSeriesCollection(HashMap<Class<?>, PlotTypes[]> list) {
		PlotTypes[] tab = new PlotTypes[]{PlotTypes.TimeSeriesChart};
		list.put(TimeSeriesCollection.class, tab);
	}
}

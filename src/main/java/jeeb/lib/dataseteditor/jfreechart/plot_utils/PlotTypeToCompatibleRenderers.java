/*
 * Builds a fixed table mapping each plot type to the XY renderer classes offered for it, filled
 * once when the class loads. getPlotTypeToRenderersMap runs one add method per plot type, and each
 * of those puts its own array. The result is kept in a static final sorted map.
 * getSupportedPlotTypes lists the keys, and getPlotTypes returns a key's renderer array, rejecting
 * null and unmapped types. Most entries are empty arrays; the filled ones share five XY renderers,
 * with the XYLineChart entry adding two more.
 */
package jeeb.lib.dataseteditor.jfreechart.plot_utils;

import java.util.Set;
import java.util.TreeMap;

import jeeb.lib.dataseteditor.factories.exceptions.InstantiationExceptions;
import jeeb.lib.dataseteditor.jfreechart.extended.XYScatterRenderer;
import jeeb.lib.dataseteditor.jfreechart.plot_utils.exceptions.UnsupportedPlotTypesException;

import org.jfree.chart.renderer.AbstractRenderer;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.chart.renderer.xy.XYStepAreaRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;

public class PlotTypeToCompatibleRenderers {

	// can't be instantiated
	private PlotTypeToCompatibleRenderers() throws InstantiationException {
		// Throwing here also blocks reflective instantiation; all access goes through the static
		// members.
		throw InstantiationExceptions.classCantBeInstantiated();
	}

	// plot types to compatible renderers
	final private static TreeMap<PlotTypes, Class<AbstractRenderer>[]> plotTypeToRenderers =
																				getPlotTypeToRenderersMap();

	/**
	 * @return the set of all supported PlotTypes
	*/
	public static Set<PlotTypes> getSupportedPlotTypes() {
		// Because PlotTypes is an enum and TreeMap sorts by compareTo, keys come back in the
		// enum's declaration order, whatever order the add methods ran in.
		return plotTypeToRenderers.keySet();
	}

	/**
	 * @return the list of all compatible renderers for the given PlotTypes
	 * @throws NullPointerException if given param is null
	 * @throws UnsupportedPlotTypesException if given param is not supported
	*/
	@SuppressWarnings("unchecked")
	public static Class<AbstractRenderer>[] getPlotTypes(PlotTypes plotTypes) throws UnsupportedPlotTypesException,
																					NullPointerException{
		if (plotTypes == null)
			throw new NullPointerException("PlotTypes is null");
		// The check happens before get, so an unmapped type raises UnsupportedPlotTypesException
		// instead of returning null.
		if (! plotTypeToRenderers.containsKey(plotTypes))
			throw new UnsupportedPlotTypesException("Plot Types '"+plotTypes+"' is not supported.");
		// Returns the stored array itself, shared by all callers. Example: Histogram yields five
		// classes, XYLineChart seven, and PieChart a zero-length array, which still counts as
		// supported.
		return plotTypeToRenderers.get(plotTypes);
	}

	/**
	 * Public, and builds a fresh TreeMap on every call, so a caller gets a map separate from the
	 * static one. The static field holds the map from the call made during class initialization.
	 */
	public static TreeMap<PlotTypes, Class<AbstractRenderer>[]> getPlotTypeToRenderersMap() {
		// Raw Class arrays built below are stored under Class<AbstractRenderer>[] by unchecked
		// conversion, so the compiler does not check their element types.
		TreeMap<PlotTypes, Class<AbstractRenderer>[]> map = new TreeMap<PlotTypes, Class<AbstractRenderer>[]>();

		addXYAreaChart(map);
		addAreaChart(map);
		addBarChart(map);
		addBarChart3D(map);

		addBubbleChart(map);
		addGantChart(map);
		addHistogram(map);
		addLineChart(map);
		addLineChart3D(map);
		addMultiplePieChart(map);
		addMultiplePieChart3D(map);
		addPieChart(map);
		addPieChart3D(map);
		addPolarChart(map);
		addRingChart(map);
		addScatterPlot(map);
		addStackedAreaChart(map);
		addStackedBarChart(map);
		addStackedBarChart3D(map);
		addStackedXYAreaChart(map);
		addTimeSeriesChart(map);

		addWaferMapChart(map);
		addWaterfallChart(map);
		addXYAreaChart(map);
		addXYBarChart(map);
		addXYLineChart(map);
		addXYStepAreaChart(map);
		addXYStepChart(map);

		// The returned map is referenced only by whoever called this method.
		return map;
	}

	private static void addMultiplePieChart3D(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		// An empty array marks the plot type as supported but with no renderer to offer.
		Class[] tab = new Class[]{};
		map.put(PlotTypes.MultiplePieChart3D, tab);
	}

	private static void addPieChart(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		Class[] tab = new Class[]{};
		map.put(PlotTypes.PieChart, tab);
	}

	private static void addPieChart3D(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		Class[] tab = new Class[]{};
		map.put(PlotTypes.PieChart3D, tab);
	}

	private static void addPolarChart(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		Class[] tab = new Class[]{};
		map.put(PlotTypes.PolarChart, tab);
	}

	private static void addRingChart(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		Class[] tab = new Class[]{};
		map.put(PlotTypes.RingChart, tab);
	}

	private static void addScatterPlot(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		// The same five renderers, in the same order, are listed for eight plot types. Each entry
		// builds its own array, so no array is shared between keys.
		Class[] tab = new Class[]{XYAreaRenderer.class, XYBarRenderer.class,
									XYLineAndShapeRenderer.class, XYStepAreaRenderer.class,
									XYStepRenderer.class};
		map.put(PlotTypes.ScatterPlot, tab);
	}

	private static void addStackedAreaChart(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		Class[] tab = new Class[]{};
		map.put(PlotTypes.StackedAreaChart, tab);
	}

	private static void addStackedBarChart(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		Class[] tab = new Class[]{};
		map.put(PlotTypes.StackedBarChart, tab);
	}

	private static void addStackedBarChart3D(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		Class[] tab = new Class[]{};
		map.put(PlotTypes.StackedBarChart3D, tab);
	}

	private static void addStackedXYAreaChart(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		Class[] tab = new Class[]{};
		map.put(PlotTypes.StackedXYAreaChart, tab);
	}

	private static void addTimeSeriesChart(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		// TimeSeriesChart is also offered for IntervalXYDataset and TimeSeriesCollection in
		// DatasetToCompatiblePlotTypes; here it gets the shared five renderers.
		Class[] tab = new Class[]{XYAreaRenderer.class, XYBarRenderer.class,
				XYLineAndShapeRenderer.class, XYStepAreaRenderer.class,
				XYStepRenderer.class};
		map.put(PlotTypes.TimeSeriesChart, tab);
	}

	private static void addWaferMapChart(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		Class[] tab = new Class[]{};
		map.put(PlotTypes.WaferMapChart, tab);
	}

	private static void addWaterfallChart(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		Class[] tab = new Class[]{};
		map.put(PlotTypes.WaterfallChart, tab);
	}

	private static void addXYBarChart(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		Class[] tab = new Class[]{XYAreaRenderer.class, XYBarRenderer.class,
				XYLineAndShapeRenderer.class, XYStepAreaRenderer.class,
				XYStepRenderer.class};
		map.put(PlotTypes.XYBarChart, tab);
	}

	private static void addXYLineChart(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		// The only entry with seven classes: the shared five plus XYSplineRenderer and
		// XYScatterRenderer from the jeeb.lib.dataseteditor.jfreechart.extended package.
		Class[] tab = new Class[]{XYAreaRenderer.class, XYBarRenderer.class,
				XYLineAndShapeRenderer.class, XYStepAreaRenderer.class,
				XYStepRenderer.class, XYSplineRenderer.class,
				XYScatterRenderer.class};
		map.put(PlotTypes.XYLineChart, tab);
	}

	private static void addXYStepAreaChart(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		Class[] tab = new Class[]{XYAreaRenderer.class, XYBarRenderer.class,
				XYLineAndShapeRenderer.class, XYStepAreaRenderer.class,
				XYStepRenderer.class};
		map.put(PlotTypes.XYStepAreaChart, tab);
	}

	private static void addLineChart3D(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		Class[] tab = new Class[]{};
		map.put(PlotTypes.LineChart3D, tab);
	}

	private static void addMultiplePieChart(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		Class[] tab = new Class[]{};
		map.put(PlotTypes.MultiplePieChart, tab);
	}

	private static void addLineChart(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		Class[] tab = new Class[]{XYAreaRenderer.class, XYBarRenderer.class,
				XYLineAndShapeRenderer.class, XYStepAreaRenderer.class,
				XYStepRenderer.class};
		map.put(PlotTypes.LineChart, tab);
	}

	private static void addHistogram(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		Class[] tab = new Class[]{XYAreaRenderer.class, XYBarRenderer.class,
									XYLineAndShapeRenderer.class, XYStepAreaRenderer.class,
									XYStepRenderer.class};
		map.put(PlotTypes.Histogram, tab);
	}

	private static void addGantChart(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		Class[] tab = new Class[]{};
		map.put(PlotTypes.GantChart, tab);
	}

	private static void addBubbleChart(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		Class[] tab = new Class[]{};
		map.put(PlotTypes.BubbleChart, tab);
	}

	private static void addBarChart3D(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		Class[] tab = new Class[]{};
		map.put(PlotTypes.BarChart3D, tab);
	}

	private static void addBarChart(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		Class[] tab = new Class[]{};
		map.put(PlotTypes.BarChart, tab);
	}

	private static void addAreaChart(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		Class[] tab = new Class[]{XYAreaRenderer.class, XYBarRenderer.class,
									XYLineAndShapeRenderer.class, XYStepAreaRenderer.class,
									XYStepRenderer.class};
		map.put(PlotTypes.AreaChart, tab);
	}

	private static void addXYStepChart(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		Class[] tab = new Class[]{XYAreaRenderer.class, XYBarRenderer.class,
								XYLineAndShapeRenderer.class, XYStepAreaRenderer.class,
								XYStepRenderer.class};
		map.put(PlotTypes.XYStepChart, tab);
	}

	private static void addXYAreaChart(TreeMap<PlotTypes, Class<AbstractRenderer>[]> map) {
		Class[] tab = new Class[]{};
		map.put(PlotTypes.XYAreaChart, tab);
	}
}

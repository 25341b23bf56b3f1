package jeeb.lib.dataseteditor.jfreechart.plot_utils;

/**
 * The chart kinds of the JFreeChart ChartFactory: the name of a constant follows "create" in the
 * name of the factory method. Each has a label from the messages bundle.
 */
public enum PlotTypes {
	AreaChart(Messages.Area_Plot),
	BarChart(Messages.Bar_Plot),
	BarChart3D(Messages.Bar_Plot_3D),
	BubbleChart(Messages.Bubble_Plot),
	GantChart(Messages.Gant_Plot),
	Histogram(Messages.Histogram_Plot),
	LineChart(Messages.Line_Plot),
	LineChart3D(Messages.Line_Plot_3D),
	MultiplePieChart(Messages.Pie_Plot_Multiple),
	MultiplePieChart3D(Messages.Pie_Plot_3D_Multiple),
	PieChart(Messages.Pie_Plot),
	PieChart3D(Messages.Pie_Plot_3D),
	PolarChart(Messages.Polar_Plot),
	RingChart(Messages.Ring_Plot),
	ScatterPlot(Messages.Scatter_Plot),
	StackedAreaChart(Messages.Area_Plot_Stacked),
	StackedBarChart(Messages.Bar_Plot_Stacked),
	StackedBarChart3D(Messages.Bar_Plot_3D_Stacked),
	StackedXYAreaChart(Messages.XY_Area_Plot_Stacked),
	TimeSeriesChart(Messages.Time_Series_Plot),
	WaferMapChart(Messages.Wafer_Map_Plot),
	WaterfallChart(Messages.Waterfall_Plot),
	XYAreaChart(Messages.XY_Area_Plot),
	XYBarChart(Messages.XY_Bar_Plot),
	XYLineChart(Messages.XY_Line_Plot),
	XYStepAreaChart(Messages.XY_Step_Area_Plot),
	XYStepChart(Messages.XY_Step_Plot);

	private final String label;

	private PlotTypes(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}

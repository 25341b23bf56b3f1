/*
 * Resolves the display names of plot types from a resource bundle, looking each key up once when
 * the class loads and keeping the text in public string constants. A key absent from the bundle
 * yields the key wrapped in exclamation marks instead of an exception.
 */
package jeeb.lib.dataseteditor.jfreechart.plot_utils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import jeeb.lib.dataseteditor.factories.exceptions.InstantiationExceptions;

public class Messages {

	private Messages() throws InstantiationException {
		throw InstantiationExceptions.classCantBeInstantiated();
	}

	/**
	 * Resolves to the package name plus ".messages", so the bundle is expected beside this class
	 * in the same package.
	 */
	private static final String BUNDLE_NAME = Messages.class.getPackage().getName() + ".messages";
	/**
	 * These two fields must stay above the constants, because static initializers run in textual
	 * order and getString needs RESOURCE_BUNDLE set. getBundle uses the default locale at load
	 * time, and a missing bundle makes class initialization fail.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// Example: a missing "PlotTypes.Area_Plot" gives "!PlotTypes.Area_Plot!"; the char '!'
			// plus a String concatenates rather than adding numbers.
			return '!' + key + '!';
		}
	}

	/** public constant **/
	// .properties files
	public final static String Area_Plot
		= Messages.getString("PlotTypes.Area_Plot");
	/**
	 * Each value is fixed once at class load, so a later change of default locale does not alter
	 * these strings.
	 */
	public final static String Bar_Plot
		= Messages.getString("PlotTypes.Bar_Plot");
	public final static String Bar_Plot_3D
		= Messages.getString("PlotTypes.Bar_Plot_3D");
	public final static String Bubble_Plot
		= Messages.getString("PlotTypes.Bubble_Plot");
	public final static String Gant_Plot
		= Messages.getString("PlotTypes.Gant_Plot");
	public final static String Histogram_Plot
		= Messages.getString("PlotTypes.Histogram_Plot");
	public final static String Line_Plot
		= Messages.getString("PlotTypes.Line_Plot");
	public final static String Line_Plot_3D
		= Messages.getString("PlotTypes.Line_Plot_3D");
	public final static String Pie_Plot_Multiple
		= Messages.getString("PlotTypes.Pie_Plot_Multiple");
	public final static String Pie_Plot_3D_Multiple
		= Messages.getString("PlotTypes.Pie_Plot_3D_Multiple");
	public final static String Pie_Plot
		= Messages.getString("PlotTypes.Pie_Plot");
	public final static String Pie_Plot_3D
		= Messages.getString("PlotTypes.Pie_Plot_3D");
	public final static String Polar_Plot
		= Messages.getString("PlotTypes.Polar_Plot");
	public final static String Ring_Plot
		= Messages.getString("PlotTypes.Ring_Plot");
	public final static String Scatter_Plot
		= Messages.getString("PlotTypes.Scatter_Plot");
	public final static String Area_Plot_Stacked
		= Messages.getString("PlotTypes.Area_Plot_Stacked");
	public final static String Bar_Plot_Stacked
		= Messages.getString("PlotTypes.Bar_Plot_Stacked");
	public final static String Bar_Plot_3D_Stacked
		= Messages.getString("PlotTypes.Bar_Plot_3D_Stacked");
	public final static String XY_Area_Plot_Stacked
		= Messages.getString("PlotTypes.XY_Area_Plot_Stacked");
	public final static String Time_Series_Plot
		= Messages.getString("PlotTypes.Time_Series_Plot");
	public final static String Wafer_Map_Plot
		= Messages.getString("PlotTypes.Wafer_Map_Plot");
	public final static String Waterfall_Plot
		= Messages.getString("PlotTypes.Waterfall_Plot");
	public final static String XY_Area_Plot
		= Messages.getString("PlotTypes.XY_Area_Plot");
	public final static String XY_Bar_Plot
		= Messages.getString("PlotTypes.XY_Bar_Plot");
	public final static String XY_Line_Plot
		= Messages.getString("PlotTypes.XY_Line_Plot");
	public final static String XY_Step_Area_Plot
		= Messages.getString("PlotTypes.XY_Step_Area_Plot");
	public final static String XY_Step_Plot
		= Messages.getString("PlotTypes.XY_Step_Plot");
}

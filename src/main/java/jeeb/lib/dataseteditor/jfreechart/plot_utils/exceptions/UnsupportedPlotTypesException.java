package jeeb.lib.dataseteditor.jfreechart.plot_utils.exceptions;

/**
 * Thrown for a plot type that has no renderers.
 */
public class UnsupportedPlotTypesException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportedPlotTypesException(String message) {
		super(message);
	}

}

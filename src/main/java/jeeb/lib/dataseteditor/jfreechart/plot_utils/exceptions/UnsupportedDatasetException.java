package jeeb.lib.dataseteditor.jfreechart.plot_utils.exceptions;

/**
 * Thrown for a dataset class that has no plot types.
 */
public class UnsupportedDatasetException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportedDatasetException(String message) {
		super(message);
	}

}

package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.exception;

import jeeb.lib.dataseteditor.exceptions.numerics.NumericExceptionCause;

/**
 * Thrown when a grid is given a cell count out of its bounds.
 */
public class IllegalCellCountException extends IllegalArgumentException {

	private static final long serialVersionUID = 1L;

	private NumericExceptionCause cause;

	public IllegalCellCountException(NumericExceptionCause cause, Number value) {
		super("Illegal cell count (" + cause + ") : " + value);
		this.cause = cause;
	}

	public NumericExceptionCause getNumericExceptionCause() {
		return cause;
	}

}

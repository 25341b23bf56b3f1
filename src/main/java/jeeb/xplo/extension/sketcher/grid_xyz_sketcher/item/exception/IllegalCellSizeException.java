package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item.exception;

import jeeb.lib.dataseteditor.exceptions.numerics.NumericExceptionCause;

/**
 * Thrown when a grid is given a cell size out of its bounds.
 */
public class IllegalCellSizeException extends IllegalArgumentException {

	private static final long serialVersionUID = 1L;

	private NumericExceptionCause cause;

	public IllegalCellSizeException(NumericExceptionCause cause, Number value) {
		super("Illegal cell size (" + cause + ") : " + value);
		this.cause = cause;
	}

	public NumericExceptionCause getNumericExceptionCause() {
		return cause;
	}

}

package jeeb.lib.dataseteditor.exceptions.numerics;

/**
 * Why a number was refused.
 */
public enum NumericExceptionCause {
	NEGATIVE, GREAT_THAN_MAXIMUM_BOUND
}

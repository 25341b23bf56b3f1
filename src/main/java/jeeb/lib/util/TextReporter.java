package jeeb.lib.util;

/**
 * Gives a text report of what happened.
 */
public interface TextReporter {

	public String getTextReport();

}

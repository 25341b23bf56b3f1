/*
 * Checked exception whose message carries the compiler's detailed problem report.
 */
package jeeb.xplo.module.groimp.model;

public class GIExceptionCompile extends Exception {

	public GIExceptionCompile(String message) {
		super(message);
	}

}

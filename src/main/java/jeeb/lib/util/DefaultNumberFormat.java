package jeeb.lib.util;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Number formats for files and reports: '.' as decimal separator, no grouping.
 */
public class DefaultNumberFormat {

	private static final int DEFAULT_FRACTION_DIGITS = 3;

	/**
	 * A format with at most 3 fraction digits.
	 */
	public static NumberFormat getInstance() {
		return getInstance(DEFAULT_FRACTION_DIGITS);
	}

	/**
	 * A format with at most the given number of fraction digits.
	 */
	public static NumberFormat getInstance(int maximumFractionDigits) {
		NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(maximumFractionDigits);
		return nf;
	}

}

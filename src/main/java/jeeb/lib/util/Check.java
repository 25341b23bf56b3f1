package jeeb.lib.util;

import java.io.File;

/**
 * Checks and converts user text (e.g. the content of a text field).
 */
public class Check {

	/**
	 * True if the text is null or holds only blanks.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isInt(String s) {
		if (s == null)
			return false;
		try {
			Integer.parseInt(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Throws a NumberFormatException if the text is not an int.
	 */
	public static int intValue(String s) {
		if (s == null)
			throw new NumberFormatException("null");
		return Integer.parseInt(s.trim());
	}

	public static boolean isDouble(String s) {
		if (s == null)
			return false;
		try {
			Double.parseDouble(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Throws a NumberFormatException if the text is not a number.
	 */
	public static double doubleValue(String s) {
		if (s == null)
			throw new NumberFormatException("null");
		return Double.parseDouble(s.trim());
	}

	/**
	 * True if the text names an existing file (not a directory).
	 */
	public static boolean isFile(String s) {
		return s != null && new File(s).isFile();
	}

	/**
	 * True if the text names an existing directory.
	 */
	public static boolean isDirectory(String s) {
		return s != null && new File(s).isDirectory();
	}

}

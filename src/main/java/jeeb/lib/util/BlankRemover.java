package jeeb.lib.util;

/**
 * Removes the blanks (spaces and tabs) at both ends of a text.
 */
public class BlankRemover {

	public static String trim(String s) {
		if (s == null)
			return null;
		int a = 0;
		int b = s.length();
		while (a < b && (s.charAt(a) == ' ' || s.charAt(a) == '\t'))
			a++;
		while (b > a && (s.charAt(b - 1) == ' ' || s.charAt(b - 1) == '\t'))
			b--;
		return s.substring(a, b);
	}

}

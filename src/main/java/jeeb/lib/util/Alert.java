package jeeb.lib.util;

/**
 * Reports a problem: always in the log, and in a message dialog when interactive.
 */
public class Alert {

	private static boolean interactive = false;

	/**
	 * false: no dialog, the alerts only go to the log.
	 */
	public static void setInteractive(boolean b) {
		interactive = b;
	}

	public static void print(String message) {
		print(message, null);
	}

	public static void print(String message, Throwable t) {
		Log.println(Log.WARNING, "Alert", message, t);
		if (interactive)
			MessageDialog.print(AmapDialog.parentFrame, t == null ? message : message + "\n" + t);
	}

}

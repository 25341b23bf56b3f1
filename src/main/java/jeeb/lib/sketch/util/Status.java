package jeeb.lib.sketch.util;

import jeeb.lib.util.Log;
import jeeb.lib.util.StatusDispatcher;

/**
 * Tells the user of an error in the status bar, and writes it in the log.
 */
public class Status {

	public static void print(Exception e) {
		Log.println(Log.ERROR, "Status.print ()", "Error", e);
		StatusDispatcher.print(String.valueOf(e.getMessage() != null ? e.getMessage() : e));
	}

}

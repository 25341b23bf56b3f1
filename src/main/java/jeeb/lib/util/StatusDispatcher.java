package jeeb.lib.util;

import java.util.ArrayList;
import java.util.List;

import jeeb.lib.util.task.StatusBar;

/**
 * Sends the status messages of the application to the status bars added as listeners.
 */
public class StatusDispatcher {

	private static List<StatusBar> listeners = new ArrayList<StatusBar>();
	private static String lastMessage = "";

	public static synchronized void addListener(StatusBar l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public static synchronized void print(String message) {
		lastMessage = message == null ? "" : message;
		show(lastMessage);
	}

	/**
	 * Shows the last message followed by the given progress (see ProgressDispatcher).
	 */
	static synchronized void printProgress(int percent) {
		show(percent < 0 ? lastMessage : lastMessage + " " + percent + "%");
	}

	private static void show(String text) {
		for (StatusBar l : listeners)
			l.print(text);
	}

}

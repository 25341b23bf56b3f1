package jeeb.lib.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes messages in log files under the var directory. The main log is var/<name>.log (name
 * given by initLogger, "jeeb" by default); println (logName, message) writes in var/<logName>.log.
 * Each log file is emptied the first time it is written in a session.
 */
public class Log {

	public static final String ERROR = "ERROR";
	public static final String WARNING = "WARNING";
	public static final String INFO = "INFO";
	public static final String MISSING = "MISSING";

	private static File logDir;
	private static String mainLogName = "jeeb";
	private static Map<String, PrintWriter> writers = new HashMap<String, PrintWriter>();

	/**
	 * Sets the directory of the log files and the name of the main log (file <name>.log).
	 */
	public static synchronized void initLogger(File dir, String name) throws Exception {
		if (!dir.exists() && !dir.mkdirs())
			throw new Exception("Log: could not create the log directory " + dir);
		logDir = dir;
		mainLogName = name;
	}

	/**
	 * Returns the log file of the given log name.
	 */
	public static File getLogFile(String logName) {
		return new File(getLogDir(), logName + ".log");
	}

	/**
	 * Returns the directory of the log files.
	 */
	public static synchronized File getLogDir() {
		if (logDir == null)
			logDir = new File(PathManager.getDir("var"));
		return logDir;
	}

	/**
	 * Writes a message in the main log.
	 */
	public static void println(String message) {
		write(mainLogName, message);
	}

	/**
	 * Writes a message in the log of the given name.
	 */
	public static void println(String logName, String message) {
		write(logName, message);
	}

	/**
	 * Writes a message with its level and source (e.g. "Class.method ()") in the main log.
	 */
	public static void println(String level, String source, String message) {
		write(mainLogName, level + " " + source + ": " + message);
	}

	/**
	 * Writes a message with its level, source and the stack trace of the given Throwable in the
	 * main log.
	 */
	public static void println(String level, String source, String message, Throwable t) {
		StringBuffer b = new StringBuffer(level + " " + source + ": " + message);
		if (t != null) {
			java.io.StringWriter sw = new java.io.StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			b.append("\n" + sw.toString());
		}
		write(mainLogName, b.toString());
	}

	private static synchronized void write(String logName, String message) {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + message;
		PrintWriter w = writers.get(logName);
		if (w == null) {
			try {
				File dir = getLogDir();
				dir.mkdirs();
				w = new PrintWriter(new FileWriter(new File(dir, logName + ".log"), false), true);
				writers.put(logName, w);
			} catch (Exception e) {
				// The log file could not be opened: the message goes to the error stream
				System.err.println(line);
				return;
			}
		}
		w.println(line);
	}

}

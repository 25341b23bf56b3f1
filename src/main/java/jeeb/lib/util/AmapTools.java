package jeeb.lib.util;

import java.awt.Desktop;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static tools: platform, files and collections.
 */
public class AmapTools {

	/**
	 * Returns one element of the collection for each class found in it.
	 */
	public static Collection getRepresentatives(Collection c) {
		List reps = new ArrayList();
		Set<Class> classes = new HashSet<Class>();
		for (Object o : c) {
			Class k = o == null ? null : o.getClass();
			if (classes.add(k))
				reps.add(o);
		}
		return reps;
	}

	/**
	 * "dir/name.ext" -> "dir/name". A name without extension is returned as is.
	 */
	public static String removeFileExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		if (dot <= sep)
			return fileName;
		return fileName.substring(0, dot);
	}

	/**
	 * Deletes the directory and all its content. Returns false if something could not be
	 * deleted.
	 */
	public static boolean deleteDirectory(File dir) {
		return deleteDirectory(dir, true);
	}

	/**
	 * Deletes the files of the directory, and its sub-directories if recursive. The directory
	 * itself is deleted if it is then empty. Returns false if something could not be deleted.
	 */
	public static boolean deleteDirectory(File dir, boolean recursive) {
		File[] files = dir.listFiles();
		if (files == null)
			return false;
		boolean ok = true;
		for (File f : files) {
			if (f.isDirectory()) {
				if (recursive)
					ok &= deleteDirectory(f, true);
			} else {
				ok &= f.delete();
			}
		}
		String[] left = dir.list();
		if (left != null && left.length == 0)
			ok &= dir.delete();
		return ok;
	}

	/**
	 * Opens the file with the default application of the desktop.
	 */
	public static void open(String fileName) throws Exception {
		Desktop.getDesktop().open(new File(fileName));
	}

	private static String osName() {
		return System.getProperty("os.name", "").toLowerCase();
	}

	public static boolean isWindowsPlatform() {
		return osName().startsWith("windows");
	}

	public static boolean isMacPlatform() {
		return osName().startsWith("mac");
	}

	public static boolean isLinuxPlatform() {
		return osName().startsWith("linux");
	}

	/**
	 * 32 or 64 (bits of the Java virtual machine), 0 if unknown.
	 */
	public static int getJavaArchitecture() {
		String model = System.getProperty("sun.arch.data.model");
		if ("32".equals(model))
			return 32;
		if ("64".equals(model))
			return 64;
		String arch = System.getProperty("os.arch", "");
		if (arch.contains("64"))
			return 64;
		if (arch.matches(".*(86|32).*"))
			return 32;
		return 0;
	}

	/**
	 * Returns the value of a JVM option, e.g. getJVMParam ("-Xmx") returns "2g" if the JVM was
	 * started with -Xmx2g, or null if the option was not given.
	 */
	public static String getJVMParam(String param) {
		for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
			if (arg.startsWith(param))
				return arg.substring(param.length());
		}
		return null;
	}

	/**
	 * The elements of the collection, one a line.
	 */
	public static String toString(Collection c) {
		if (c == null)
			return "null";
		StringBuffer b = new StringBuffer("(" + c.size() + ")");
		for (Object o : c)
			b.append("\n  " + o);
		return b.toString();
	}

	/**
	 * The entries of the map, one a line.
	 */
	public static String toString(Map m) {
		if (m == null)
			return "null";
		StringBuffer b = new StringBuffer("(" + m.size() + ")");
		for (Object k : m.keySet())
			b.append("\n  " + k + " = " + m.get(k));
		return b.toString();
	}

}

package jeeb.lib.util;

import java.io.File;

/**
 * Locates the install directory and its sub-directories (etc, data, var, app/sunrapp/etc...).
 * The install directory is the working directory, unless the system property jeeb.root names
 * another one.
 */
public class PathManager {

	/** System property naming the install directory. */
	public static final String ROOT_PROPERTY = "jeeb.root";

	/**
	 * Returns the absolute path of the install directory.
	 */
	public static String getInstallDir() {
		String root = System.getProperty(ROOT_PROPERTY);
		if (root == null || root.trim().length() == 0)
			root = System.getProperty("user.dir");
		return new File(root).getAbsolutePath();
	}

	/**
	 * Returns the absolute path of a directory given relative to the install directory, e.g.
	 * getDir ("etc").
	 */
	public static String getDir(String relativePath) {
		return getInstallDir() + File.separator + relativePath;
	}

}

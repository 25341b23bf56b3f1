package jeeb.lib.util;

/**
 * A file name with the given path and extension separators.
 */
public class Filename {

	private String fullName;
	private char pathSeparator;
	private char extensionSeparator;

	public Filename(String fullName, char pathSeparator, char extensionSeparator) {
		this.fullName = fullName;
		this.pathSeparator = pathSeparator;
		this.extensionSeparator = extensionSeparator;
	}

	/**
	 * The directory part, without the last separator ("" if none).
	 */
	public String path() {
		int sep = fullName.lastIndexOf(pathSeparator);
		return sep < 0 ? "" : fullName.substring(0, sep);
	}

	/**
	 * "dir/name.old" -> "dir/name.ext"; a name without extension gets ".ext".
	 */
	public static String replaceFileNameExtension(String fileName, String extension) {
		return AmapTools.removeFileExtension(fileName) + "." + extension;
	}

}

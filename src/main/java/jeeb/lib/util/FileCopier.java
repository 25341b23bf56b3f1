package jeeb.lib.util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies a list of files into directories. Destination directories are created if needed.
 * Without overwrite, a file already at the destination is left as it is.
 */
public class FileCopier {

	private List<String[]> entries = new ArrayList<String[]>();
	private boolean overwrite = true;
	private StringBuffer report = new StringBuffer();

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	/**
	 * Copies the file into the directory, under the same name.
	 */
	public void addEntry(String sourceFile, String destinationDir) {
		addEntry(sourceFile, destinationDir, new File(sourceFile).getName());
	}

	/**
	 * Copies the file into the directory, under the given name.
	 */
	public void addEntry(String sourceFile, String destinationDir, String destinationName) {
		entries.add(new String[] {sourceFile, destinationDir, destinationName});
	}

	/**
	 * Copies all the entries, throws an exception at the first failure.
	 */
	public void execute() throws Exception {
		for (String[] e : entries) {
			File source = new File(e[0]);
			File dir = new File(e[1]);
			File target = new File(dir, e[2]);
			if (!dir.isDirectory() && !dir.mkdirs())
				throw new Exception("FileCopier: could not create directory " + dir);
			if (target.exists() && !overwrite) {
				report.append("FileCopier: " + target + " exists, not overwritten\n");
				continue;
			}
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			report.append("FileCopier: copied " + source + " to " + target + "\n");
		}
		entries.clear();
	}

	public String getReport() {
		return report.toString();
	}

}

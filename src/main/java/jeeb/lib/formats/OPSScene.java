package jeeb.lib.formats;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One scene of an OPS file: its date (the scene id) and its plant records.
 */
public class OPSScene {

	/** The scene id, which is the date of the scene. */
	public int date;
	public List<OPSPlantRecord> plantRecords = new ArrayList<OPSPlantRecord>();

	/** The directory of the OPS file, against which relative plant file names are resolved. */
	private File directory;

	public OPSScene(int date, File directory) {
		this.date = date;
		this.directory = directory;
	}

	/**
	 * Returns the absolute path of a plant file named in the OPS file: an absolute name is kept,
	 * a relative one is taken in the directory of the OPS file.
	 */
	public String getAbsoluteFileName(String fileName) {
		File f = new File(fileName);
		if (!f.isAbsolute()) {
			f = new File(directory, fileName);
		}
		return f.getAbsolutePath();
	}

}

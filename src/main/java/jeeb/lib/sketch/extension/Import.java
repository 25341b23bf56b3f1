package jeeb.lib.sketch.extension;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;

import jeeb.lib.util.AmapDialog;

/**
 * An extension reading files into a new project (or into the current sketch model). The user
 * interface chooses files with getFileExtension (), gives them with setImportFiles (), shows
 * getDialog () if any, then calls execute ().
 */
public interface Import {

	public String getName();

	public String getType();

	public String getClassName();

	public String getVersion();

	public String getAuthor();

	public String getDescription();

	public void activate();

	/** Does the import, returns 0 if ok. */
	public int execute() throws Exception;

	/** The options dialog, null if none. */
	public AmapDialog getDialog(JFrame mother);

	/** The options dialog, null if none. */
	public AmapDialog getDialog(JDialog mother);

	public String getReport();

	public void setImportFiles(File[] files);

	/** The extension of the files read, e.g. ".opf". */
	public String getFileExtension();

	/** True if the importer can work with the referent (e.g. a scene model). */
	public default boolean matchWith(Object referent) {
		return true;
	}

}

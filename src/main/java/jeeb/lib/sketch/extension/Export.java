package jeeb.lib.sketch.extension;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;

import capsis.kernel.GScene;
import jeeb.lib.util.AmapDialog;

/**
 * An extension writing a scene into a file (or another program's input). Its class has a static
 * matchWith (Object referent) telling which scenes it can export. The user interface calls init
 * (), then getDialog () for the options (null if none), then execute ().
 */
public interface Export {

	public void init(GScene scene) throws Exception;

	/** The options dialog, null if none. */
	public default AmapDialog getDialog(JFrame mother) {
		return null;
	}

	/** The options dialog, null if none. */
	public default AmapDialog getDialog(JDialog mother) {
		return null;
	}

	public File getExportFile();

	public String getReport();

	public void activate();

	/** Does the export, returns 0 if ok. */
	public int execute() throws Exception;

}

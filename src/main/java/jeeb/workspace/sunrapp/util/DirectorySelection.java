/*
 * Opens a modal, directory-only chooser that starts at path and returns the chosen directory as a
 * string.
 */
package jeeb.workspace.sunrapp.util;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

public class DirectorySelection {
	// returns the selected directory path as string
	
	public static String selectDirectory(JDialog dialog, String path) {
		File file = new File(path);
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setCurrentDirectory(file);
		chooser.showDialog(dialog, "select directory");
		chooser.setEnabled(false);

		// Cancelling leaves no selection, so the chooser's current directory is returned instead.
		if (chooser.getSelectedFile() == null) {
			return chooser.getCurrentDirectory().toString();
		} else {
			return chooser.getSelectedFile().toString();
		}

	}
	
}

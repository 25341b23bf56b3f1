package jeeb.lib.util.autoui.editors;

import javax.swing.JFileChooser;

/**
 * Edits a folder name (String) in a text field, with a button opening a folder chooser.
 */
public class FolderEditor extends FilenameEditor {

	@Override
	protected int getFileSelectionMode() {
		return JFileChooser.DIRECTORIES_ONLY;
	}
}

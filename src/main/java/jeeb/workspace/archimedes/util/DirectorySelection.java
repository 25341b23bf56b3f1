/*
 * Asks the user for a directory in a Swing chooser that opens at defaultPath and returns the
 * chosen directory as a string, or the start directory when the chooser holds no selection.
 */
package jeeb.workspace.archimedes.util;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

public class DirectorySelection {

	public static String selectDirectory (JDialog d, String defaultPath) {
		
	    File file = new File(defaultPath);
	    JFileChooser fc = new JFileChooser();
	    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	    fc.setAcceptAllFileFilterUsed(false);
	    fc.setCurrentDirectory(file);
	    fc.showDialog(d, "select directory");
	    // Resetting the current directory after the dialog closes makes the fallback below return
	    // the start directory rather than the folder the user last browsed to.
	    fc.setCurrentDirectory(file);
	    fc.setEnabled(false);
	    if (fc.getSelectedFile() == null) {
	    	return fc.getCurrentDirectory().toString(); 
	    }else{
	    	return fc.getSelectedFile().toString(); 	    	
	    }
	}

}

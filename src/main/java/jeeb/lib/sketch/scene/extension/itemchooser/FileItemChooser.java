package jeeb.lib.sketch.scene.extension.itemchooser;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

import jeeb.lib.sketch.extension.ItemChooser;

/**
 * Chooses the file of the new items: the external reference is the path of the chosen file.
 */
public class FileItemChooser extends JPanel implements ItemChooser {

	protected JFileChooser fileChooser;

	public FileItemChooser() {
		super(new BorderLayout());
		fileChooser = new JFileChooser();
		fileChooser.setControlButtonsAreShown(false);
		add(fileChooser, BorderLayout.CENTER);
	}

	/** True for any referent: a file can be chosen for any type accepting this chooser. */
	public boolean matchWith(Object referent) {
		return true;
	}

	@Override
	public Object getExternalRef() {
		File f = fileChooser.getSelectedFile();
		return f == null ? null : f.getAbsolutePath();
	}
}

/*
 * Puts the inherited text field and a browse button on one line; the button opens a chooser that
 * starts on the typed path, and the chosen path is written back through setValue. Subclasses
 * change only the selection mode.
 */
package jeeb.lib.util.autoui.editors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

import jeeb.lib.util.LinePanel;

/**
 * Edits a file name (String) in a text field, with a button opening a file chooser.
 */
public class FilenameEditor extends TextEditor implements ActionListener {

	protected JButton browse = new JButton("...");
	private LinePanel line;

	public FilenameEditor() {
		field.setColumns(20);
		browse.addActionListener(this);
		line = new LinePanel();
		line.add(field);
		line.add(browse);
	}

	@Override
	public JComponent getEditorComponent() {
		return line;
	}

	/** The chooser's selection mode. */
	protected int getFileSelectionMode() {
		return JFileChooser.FILES_ONLY;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(getFileSelectionMode());
		String current = field.getText().trim();
		// An empty field leaves the chooser at its default folder.
		if (current.length() > 0) chooser.setSelectedFile(new File(current));
		if (chooser.showOpenDialog(line) == JFileChooser.APPROVE_OPTION) {
			// Cancelling the chooser keeps the typed text.
			setValue(chooser.getSelectedFile().getPath());
		}
	}
}

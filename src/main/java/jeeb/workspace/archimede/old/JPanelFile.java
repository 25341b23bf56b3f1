/*
 * A panel holding a label, a file name field and a browse button. A file picked in the chooser has
 * its path written into the field, and getFileName reads it back trimmed.
 */
package jeeb.workspace.archimede.old;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * A labelled file name field with a browse button opening a chooser in the given directory. io is
 * "read" (open dialog) or "write" (save dialog).
 */
public class JPanelFile extends JPanel implements ActionListener {

	/**
	 * Any value but "write" gives an open dialog; the field is read again on each click, so it can
	 * be changed after construction.
	 */
	public String io = "read";
	private String directory;
	private FileFilter filter;
	private JTextField field;
	private JButton browse = new JButton("...");

	public JPanelFile(String label, String directory, String fileName, FileFilter filter) {
		this.directory = directory;
		this.filter = filter;
		field = new JTextField(fileName, 20);
		add(new JLabel(label));
		add(field);
		add(browse);
		browse.addActionListener(this);
	}

	public String getFileName() {
		return field.getText().trim();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Each click opens the chooser in the given directory; cancelling leaves the field as it
		// was.
		JFileChooser chooser = new JFileChooser(directory);
		if (filter != null) chooser.setFileFilter(filter);
		int r = "write".equals(io) ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
		if (r == JFileChooser.APPROVE_OPTION) {
			field.setText(chooser.getSelectedFile().getPath());
		}
	}

}

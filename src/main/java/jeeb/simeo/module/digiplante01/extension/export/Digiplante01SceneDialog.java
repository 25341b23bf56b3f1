/*
 * A modal dialog that collects the number of surface classes and the output file name for a
 * Digiplante01Scene export, and writes them into that exporter. Either constructor calls init,
 * which builds the form, makes the dialog modal and shows it. Showing the dialog blocks until it
 * is hidden, so the constructor returns only after the user is done. OK checks both fields and
 * marks the dialog valid, Cancel marks it invalid, and Browse fills the file name field from a
 * file chooser.
 */
package jeeb.simeo.module.digiplante01.extension.export;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;

public class Digiplante01SceneDialog extends AmapDialog implements
		ActionListener {

	private Digiplante01Scene export;

	private JTextField fileName;
	private JTextField numberOfSPClasses;

	private JButton browse, ok, cancel, help;

	public Digiplante01SceneDialog(JFrame frame, Digiplante01Scene export) {
		super(frame);
		init(export);
	}

	public Digiplante01SceneDialog(JDialog dialog, Digiplante01Scene export) {
		super(dialog);
		init(export);
	}

	private void init(Digiplante01Scene export) {
		this.export = export;

		this.setTitle(Digiplante01Scene.NAME);

		createUI();

		// Modality has to be set before setVisible(true), since that call is what blocks the
		// caller until the dialog is hidden.
		setModal(true);
		pack();
		setVisible(true);
	}

	private void browseAction() {
		// File Chooser... Select file
		JFileChooser chooser = new JFileChooser(System.getProperty(
                "digilante01.scene.export.path"));
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// Saving the selected path means the next export dialog's chooser starts from the same
			// place.
			System.setProperty("digilante01.scene.export.path", chooser.getSelectedFile().toString());
			String fn = chooser.getSelectedFile().toString();
			fileName.setText(fn);
		}
	}

	private void okAction () {
		// Number of classes of plant surfaces in output file
		if (!Check.isInt(numberOfSPClasses.getText().trim ())) {
			MessageDialog.print(this, Translator.swap ("Digiplante01SceneDialog.numberOfSPClassesShouldBeAStrictlyPositiveInteger"));
			return;
		}
		int n = Check.intValue(numberOfSPClasses.getText().trim ());
		// Checking isInt alone is not enough: text such as "0" or "-3" parses as an integer, so
		// this second check rejects it with the same message.
		if (n <= 0) {
			MessageDialog.print(this, Translator.swap ("Digiplante01SceneDialog.numberOfSPClassesShouldBeAStrictlyPositiveInteger"));
			return;
		}
		
		// File Name
		if (fileName.getText() == null || fileName.getText().trim().length() == 0) {
			MessageDialog.print(this, Translator.swap ("Digiplante01SceneDialog.wrongFileName"));
			return;
		}

		// The exporter's fields are written only after every check has passed, so a rejected OK
		// leaves its earlier values as they were. The file name is stored trimmed.
		export.fileName = fileName.getText().trim();
		export.numberOfSPClasses = n;
		setValidDialog(true);
	}

	// Implements ActionListener
	//
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource().equals(ok)) {
			okAction ();

		} else if (evt.getSource().equals(cancel)) {
			setValidDialog(false);

		} else if (evt.getSource().equals(browse)) {
			browseAction();

		} else if (evt.getSource().equals(help)) {
			// TODO help

		}
	}

	private void createUI() {
		ColumnPanel main = new ColumnPanel ();
		LinePanel l1 = new LinePanel ();
		l1.add (new JWidthLabel (Translator.swap ("Digiplante01SceneDialog.numberOfSPClasses")+" : ", 200));
		numberOfSPClasses = new JTextField(20);
		l1.add (numberOfSPClasses);
		l1.addStrut0 ();
		main.add (l1);
		
		LinePanel l2 = new LinePanel ();
		l2.add (new JWidthLabel (Translator.swap ("Digiplante01SceneDialog.fileName")+" : ", 200));
		fileName = new JTextField(20);
		l2.add (fileName);
		browse = new JButton(Translator.swap ("Shared.browse"));
		browse.addActionListener(this);
		l2.add(browse);
		l2.addStrut0 ();
		main.add (l2);
		
		// Controls (ok, cancel, help)
		LinePanel controlPanel = new LinePanel();
		ok = new JButton(Translator.swap ("Shared.ok"));
		cancel = new JButton(Translator.swap ("Shared.cancel"));
		help = new JButton(Translator.swap ("Shared.help"));
		ok.addActionListener(this);
		cancel.addActionListener(this);
		help.addActionListener(this);

		controlPanel.addGlue();
		controlPanel.add(ok);
		controlPanel.add(cancel);
		controlPanel.add(help);
		controlPanel.addStrut0();
		main.addStrut0 ();

		// The fields sit at the top of the dialog and the control buttons at the bottom.
		this.setLayout(new BorderLayout());
		this.add(main, BorderLayout.NORTH);
		this.add(controlPanel, BorderLayout.SOUTH);
	}

}

/*
 * Runs a modal dialog that edits a PointCloudExport's output directory, file name and resolution
 * in cm. createUI prefills each field from Settings, falling back to the install tmp directory,
 * "pointCloud.txt" and the export's current resolution. On OK, okAction checks the three values,
 * copies them into the export's fields and saves them under the same keys createUI reads. Browse
 * fills the directory field and remembers the chosen folder separately.
 */
package jeeb.simeo.module.edito.extension.export.pointcloud;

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
import jeeb.lib.util.PathManager;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;

/**
 * PointCloudExportDialog : sets the options of PointCloudExport and remembers
 * them (dirName, fileName, resolution_cm).
 */

public class PointCloudExportDialog extends AmapDialog
																				implements ActionListener {
	/**
	 * Export whose dirName, fileName and resolution_cm are set by okAction; createUI also uses its
	 * resolution as the default.
	 */
	private PointCloudExport export;

	private JTextField dirName;
	private JButton browse;
	private JTextField fileName;
	private JTextField resolution_cm;
	
	private JButton ok, cancel, help;

	public PointCloudExportDialog (JFrame frame, PointCloudExport export) {
		super (frame);
		init (export);
	}

	public PointCloudExportDialog (JDialog dialog, PointCloudExport export) {
		super (dialog);
		init (export);
	}

	private void init (PointCloudExport export) {
		this.export = export;
		this.setTitle (PointCloudExport.NAME);

		createUI ();

		this.setModal (true);
		this.pack ();
		this.setVisible (true);
	}

	private void browseAction () {
		// The chooser opens in the last browsed folder, kept under its own key, which differs from
		// the dirname key used to prefill the field.
		JFileChooser chooser = new JFileChooser (Settings.getProperty ("pointcloud.export.path", PathManager.getInstallDir() + "/tmp"));
		chooser.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);

		int returnVal = chooser.showOpenDialog (this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			Settings.setProperty ("pointcloud.export.path", chooser.getSelectedFile ().toString ());
			dirName.setText (chooser.getSelectedFile ().toString ());
		}
	}

	private void okAction () {
		// The directory text must pass Check.isDirectory; this dialog never creates a directory.
		if (!Check.isDirectory (dirName.getText ().trim ())) {
			MessageDialog.print (this, Translator.swap ("PointCloudExportDialog.wrongExportDirectory"));
			return;
		}

		if (fileName.getText ().trim ().length () <= 0) {
			MessageDialog.print (this, Translator.swap ("PointCloudExportDialog.wrongExportFileName"));
			return;
		}

		// Two checks share one message. "abc" fails the parse check, "0" or "-5" fails the sign
		// check, and "2.5" passes.
		if (!Check.isDouble (resolution_cm.getText ().trim ())) {
			MessageDialog.print (this, Translator.swap ("PointCloudExportDialog.resolution_cmShouldBeAPositiveNumber"));
			return;
		}

		double r = Check.doubleValue (resolution_cm.getText ().trim ());
		if (r <= 0) {
			MessageDialog.print (this, Translator.swap ("PointCloudExportDialog.resolution_cmShouldBeAPositiveNumber"));
			return;
		}

		// Reached only when all checks pass, so an early return leaves the export unchanged.
		export.dirName = dirName.getText ().trim ();
		export.fileName = fileName.getText ().trim ();
		export.resolution_cm = r;
		// These keys match the ones createUI reads, so the next dialog reopens with these values.
		Settings.setProperty ("pointcloud.export.dirname", export.dirName);
		Settings.setProperty ("pointcloud.export.fileName", export.fileName);
		Settings.setProperty ("pointcloud.export.resolution_cm", r);

		this.setValidDialog (true);
	}

	
	/**
	 * ActionListener.
	 */
	@Override
	public void actionPerformed (ActionEvent evt) {
		if (evt.getSource ().equals (ok)) {
			okAction ();

		} else if (evt.getSource ().equals (cancel)) {
			this.setValidDialog (false);

		} else if (evt.getSource ().equals (browse)) {
			browseAction();

		} else if (evt.getSource ().equals (help)) {
		}
	}

	/**
	 * Create the UI.
	 */
	private void createUI () {
		ColumnPanel main = new ColumnPanel ();

		// Top
		ColumnPanel c2 = new ColumnPanel (Translator.swap ("PointCloudExportDialog.outputFiles"));
		main.add (c2);
		
		LinePanel l2 = new LinePanel ();
		l2.add (new JWidthLabel (Translator.swap ("PointCloudExportDialog.exportDirectory")+" : ", 200));
		dirName = new JTextField ();
		dirName.setText (Settings.getProperty ("pointcloud.export.dirname", PathManager.getInstallDir() + "/tmp"));
		l2.add (dirName);
		browse = new JButton (Translator.swap ("Shared.browse"));
		browse.addActionListener (this);
		l2.add (browse);
		l2.addStrut0 ();
		c2.add (l2);

		LinePanel l3 = new LinePanel ();
		l3.add (new JWidthLabel (Translator.swap ("PointCloudExportDialog.exportFile")+" : ", 200));
		fileName = new JTextField ();
		fileName.setText (Settings.getProperty ("pointcloud.export.fileName", "pointCloud.txt"));
		l3.add (fileName);
		l3.addStrut0 ();
		c2.add (l3);

		LinePanel l4 = new LinePanel ();
		l4.add (new JWidthLabel (Translator.swap ("PointCloudExportDialog.resolution_cm")+" : ", 200));
		resolution_cm = new JTextField ();
		// A freshly constructed PointCloudExport defaults to 100 cm; appending "" turns the
		// returned value into text for the field.
		resolution_cm.setText (Settings.getProperty ("pointcloud.export.resolution_cm", export.resolution_cm)+"");
		l4.add (resolution_cm);
		l4.addStrut0 ();
		c2.add (l4);


		// Control panel
		LinePanel controlPanel = new LinePanel ();
		ok = new JButton (Translator.swap ("Shared.ok"));
		cancel = new JButton (Translator.swap ("Shared.cancel"));
		help = new JButton (Translator.swap ("Shared.help"));
		ok.addActionListener (this);
		cancel.addActionListener (this);
		help.addActionListener (this);
		controlPanel.addGlue ();
		controlPanel.add (ok);
		controlPanel.add (cancel);
		controlPanel.add (help);
		controlPanel.addStrut0 ();

		
		main.addStrut0 ();
		
		this.setLayout (new BorderLayout ());
		// Placing main at NORTH keeps the fields at their preferred height above the buttons.
		this.add (main, BorderLayout.NORTH);
		this.add (controlPanel, BorderLayout.SOUTH);
		
	}

}

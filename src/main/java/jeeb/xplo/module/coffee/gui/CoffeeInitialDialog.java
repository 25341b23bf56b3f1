/*
 * Modal Swing dialog that asks for one or more text data files and builds the initial coffee scene
 * from them. The constructor casts the model and its settings, lays out the widgets, then blocks
 * in setVisible until the dialog is hidden. Browse fills the shared files array and the path
 * field. OK reconciles the two, stores the files in the settings, asks the settings to build the
 * scene, and marks the dialog valid only if a scene comes back.
 */
package jeeb.xplo.module.coffee.gui;

import capsis.commongui.InitialDialog;
import capsis.kernel.GModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.xplo.module.coffee.model.CoffeeInitialParameters;
import jeeb.xplo.module.coffee.model.CoffeeModel;
import jeeb.xplo.module.coffee.model.CoffeeScene;

public class CoffeeInitialDialog extends InitialDialog implements ActionListener {
	private CoffeeModel model;
	private CoffeeInitialParameters settings;

	private JRadioButton emptyPlant;
	private JRadioButton loadFile;
	private ButtonGroup group1;

	private JTextField dataFileName;
	private JButton browse;

	private CoffeeScene initialScene;

	private JButton ok;
	private JButton cancel;
	private JButton help;

	private JTextField plantName;

	/**
	 * Files picked by the last Browse; null until then, and replaced by the typed path in okAction
	 * when the two disagree.
	 */
	private File[] files;

	class TXTFilter extends FileFilter {
		public boolean accept(File file) {
			String filename = file.getName();
			// Directories pass so the chooser can navigate; the suffix test is case-sensitive, so
			// a file ending in ".TXT" is hidden.
			if (file.isDirectory() || filename.endsWith(".txt")) {
				return true;
			} else {
				return false;
			}
		}

		public String getDescription() {
			return "*.txt";
		}
	}

	public CoffeeInitialDialog(GModel model) {
		super();
		this.model=(CoffeeModel) model;
		this.settings = (CoffeeInitialParameters) model.getSettings();
		createUI();
		setTitle(Translator.swap("CoffeeInitialDialog.title"));
		setResizable(true);
		pack();
		// Modality is set before showing, so setVisible blocks and the constructor returns only
		// once the dialog is hidden.
		setModal(true);
		setVisible(true);
	}

	private void browseAction() {
		// Starts in the path saved by the previous successful browse, or uses the given default
		// when the property is unset.
		String dir = Settings.getProperty("coffee.file.path", "");
		JFileChooser chooser = new JFileChooser(dir);

		TXTFilter filter = new TXTFilter();
		chooser.addChoosableFileFilter(filter);
		chooser.setFileFilter(filter);
		chooser.setMultiSelectionEnabled(true);

		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			files = chooser.getSelectedFiles();
			// Only the first selected file's path is saved and shown; the other selections stay in
			// files and okAction uses them as long as the field is left unchanged.
			Settings.setProperty("coffee.file.path", files[0].getPath().toString());
			dataFileName.setText(files[0].toString());
		}
	}

	private void okAction() {
		// The scene is built from the files chosen with Browse, or from the typed path when it is
		// not the first of them.
		if (!Check.isFile(dataFileName.getText().trim())) {
			MessageDialog.print(this, Translator.swap("CoffeeInitialDialog.wrongFileName"));
			return;
		}
		// Example: browsing a.txt and b.txt shows a.txt and builds two trees; editing the field to
		// c.txt gives the single file c.txt.
		if (files == null || !files[0].toString().equals(dataFileName.getText().trim()))
			files = new File[] { new File(dataFileName.getText().trim()) };

		settings.dataFiles = files;

		// Validity is set before building so that a null scene or an exception below can withdraw
		// it.
		setValidDialog(true);

		try {
			settings.buildInitScene((GModel) model);

			if (settings.getInitScene() == null)
				setValidDialog(false);

		} catch (Exception e) {
			e.printStackTrace();
			setValidDialog(false);
			MessageDialog.print(this, Translator.swap("NewProject.couldNotInitializeProject"), e);
		}

		// The parameters are handed back whether or not building succeeded; validity carries the
		// outcome.
		setInitialParameters(settings);
	}

	public void actionPerformed(ActionEvent evt) {
		// Dispatch by event source; the Help button is wired but does nothing.
		if (evt.getSource() instanceof JRadioButton) {
			synchro();
		} else if (evt.getSource().equals(ok)) {
			okAction();
		} else if (evt.getSource().equals(browse)) {
			browseAction();
		} else if (evt.getSource().equals(cancel)) {
			setValidDialog(false);
		} else if (evt.getSource().equals(help)) {
		}
	}

	protected void escapePressed() {
		setValidDialog(false);
	}

	private void synchro() {
		boolean loadBoolean = loadFile.isSelected();
		dataFileName.setEnabled(loadBoolean);
		browse.setEnabled(loadBoolean);
	}

	private void createUI() {
		ColumnPanel c = new ColumnPanel();

		LinePanel l99 = new LinePanel();
		String msg = Translator.swap("CoffeeInitialDialog.edition");
		l99.add(new JLabel(msg));
		l99.addGlue();
		c.add(l99);

		LinePanel l3 = new LinePanel();
		l3.add(new JLabel(Translator.swap("CoffeeInitialDialog.paramFileName") + " : "));
		dataFileName = new JTextField(5);
		l3.add(dataFileName);

		browse = new JButton(Translator.swap("CoffeeInitialDialog.browse"));
		browse.addActionListener(this);
		l3.add(browse);
		l3.addStrut0();
		c.add(l3);

		c.addStrut0();

		LinePanel controlPanel = new LinePanel();

		controlPanel.addGlue();
		ok = new JButton(Translator.swap("Shared.ok"));
		ok.addActionListener(this);
		controlPanel.add(ok);

		cancel = new JButton(Translator.swap("Shared.cancel"));
		cancel.addActionListener(this);
		controlPanel.add(cancel);

		help = new JButton(Translator.swap("Shared.help"));
		help.addActionListener(this);
		controlPanel.add(help);

		setDefaultButton(ok);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(c, BorderLayout.NORTH);
		getContentPane().add(controlPanel, BorderLayout.SOUTH);
	}

}

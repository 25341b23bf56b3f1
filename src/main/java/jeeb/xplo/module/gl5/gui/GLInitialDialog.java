/*
 * A modal dialog that collects a start age and a random seed for a new simulation, with both
 * fields prefilled from settings properties. The constructor builds the widgets and shows the
 * dialog, so it blocks until the dialog is closed; the caller then reads isValidDialog. OK marks
 * the dialog valid only when the age is a positive integer and the seed is an integer. Cancel and
 * Escape mark it invalid.
 */
package jeeb.xplo.module.gl5.gui;

import capsis.kernel.GModel;
import capsis.kernel.InitialParameters;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.workspace.gl5.gui.GLSettingsAuto;
import jeeb.xplo.module.gl5.model.GLModel;
import jeeb.xplo.module.gl5.model.GLScene;

/**
 * A dialog box to enter initial parameters.
 */
public class GLInitialDialog extends AmapDialog implements InitialParameters, ActionListener {
	private GLRelay relay;
	private GLModel model;
	private GLSettingsAuto settings;

	private JTextField startAge;
	private JTextField randomSeed;

	private GLScene initialScene;

	private JButton ok;
	private JButton cancel;
	private JButton help;

	/**
	 * Constructor
	 */
	public GLInitialDialog(JFrame frame, GLRelay relay) {
		super(frame);
		this.relay = relay;

		// The relay supplies the model, and the model's settings are read once, here.
		model = relay.getModel();

		settings = model.getSettings();

		createUI();

		setTitle(Translator.swap("GLInitialDialog.title")); // "Initial Dialog"
		setResizable(true);
		pack();
		// Modality is set before setVisible so that setVisible blocks until the dialog closes.
		// This lets the caller read the result right after construction.
		setModal(true); // the relay object is waiting for modal quit...
		setVisible(true);
	}

	/**
	 * browse input file button action
	 */
	private void browseAction() {
		JFileChooser chooser = new JFileChooser(Settings.getProperty("gloups.file.path", ""));

		// choose a file to open
		chooser.showOpenDialog(this);
	}

	/**
	 * Ok button action.
	 */
	private void okAction() {

		// startAge int
		if (!Check.isInt(startAge.getText().trim())) {
			// On any failed check, a message is shown and the method returns without marking the
			// dialog valid, so the user can correct the field and press OK again.
			MessageDialog.print(this, Translator.swap("GLInitialDialog.startAgeShouldBeAPositiveInt"));
			return;
		}
		// The integer check comes first, so intValue only sees text that isInt accepted. For
		// example, "0" and "-3" pass isInt but are rejected by the next test, while "12" passes
		// both.
		int i = Check.intValue(startAge.getText().trim());
		if (i <= 0) {
			MessageDialog.print(this, Translator.swap("GLInitialDialog.startAgeShouldBeAPositiveInt"));
			return;
		}

		// randomSeed int
		if (!Check.isInt(randomSeed.getText().trim())) {
			// The seed may be zero or negative; only its integer form is checked.
			MessageDialog.print(this, Translator.swap("GLInitialDialog.randomSeedShouldBeAnInt"));
			return;
		}

		// Everything is ok, return the collected data
		setValidDialog(true);
	}

	public void actionPerformed(ActionEvent evt) {

		// Radio button events are filtered out first, so they never reach the button comparisons.
		if (evt.getSource() instanceof JRadioButton) {
			// radio buttons are ignored
		} else if (evt.getSource().equals(ok)) {
			okAction();

		} else if (evt.getSource().equals(cancel)) {
			setValidDialog(false);

		} else if (evt.getSource().equals(help)) {

		}

	}

	/**
	 * Called from the super class when escape was pressed inside the dialog.
	 */
	protected void escapePressed() {
		setValidDialog(false);
	}

	/**
	 * Build the UI
	 */
	private void createUI() {
		// Parameters
		ColumnPanel c = new ColumnPanel();

		LinePanel l99 = new LinePanel();
		l99.add(new JLabel(Translator.swap("GLInitialDialog.simulation")));
		l99.addGlue();
		c.add(l99);

		LinePanel l1 = new LinePanel();
		// int startAge
		l1.add(new JLabel(Translator.swap("GLInitialDialog.startAge") + " : "));
		startAge = new JTextField(5);
		// Each field falls back to 1 when its settings property is not set.
		startAge.setText(Settings.getProperty("gloups.init.startAge", 1) + "");
		l1.add(startAge);
		l1.addStrut0();
		c.add(l1);

		LinePanel l2 = new LinePanel();
		// int randomSeed
		l2.add(new JLabel(Translator.swap("GLInitialDialog.randomSeed") + " : "));
		randomSeed = new JTextField(5);
		randomSeed.setText(Settings.getProperty("gloups.init.randomSeed", 1) + "");
		l2.add(randomSeed);
		l2.addStrut0();
		c.add(l2);

		c.addStrut0();

		// Control panel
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

		// Pressing Enter triggers OK, which runs the same validation.
		setDefaultButton(ok);

		// The parameter column sits at the top of a BorderLayout and the buttons at the bottom.
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(c, BorderLayout.NORTH);
		getContentPane().add(controlPanel, BorderLayout.SOUTH);
	}

	@Override
	public GLScene getInitScene() {
		return initialScene;
	}

	public void buildInitScene(GModel m) throws Exception {

	}

}

/*
 * Modal dialog that asks for the number of steps of an evolution run and exposes it through
 * getNumberOfSteps. The constructor takes the model and its settings from the relay, builds the
 * components, then shows itself modally. It returns only once the dialog is hidden, so callers
 * read the result right after construction. OK marks the dialog valid only when the field holds an
 * integer, and Cancel or Escape mark it invalid.
 */
package jeeb.xplo.module.gloups.gui;

import capsis.kernel.EvolutionParameters;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.module.gloups.model.GLModel;
import jeeb.xplo.module.gloups.model.GLSettings;

/**
 * Gloups evolution parameters.
 */

public class GLEvolutionDialog extends AmapDialog implements EvolutionParameters,
    ActionListener {
	private GLRelay relay;
	private GLModel model;
	private GLSettings settings;
	private JTextField numberOfSteps;
	private JButton ok;
	private JButton cancel;
	private JButton help;

	public GLEvolutionDialog (MainFrame frame, GLRelay relay) {
		super (frame);
		this.relay = relay;
		model = relay.getModel ();
		settings = model.getSettings ();
		createUI ();
		setTitle (Translator.swap("GLEvolutionDialog.title"));
		setResizable (true);
		pack ();
		setModal (true);
		setVisible (true);
	}

	private void okAction () {
		String s = numberOfSteps.getText ().trim ();
		// The text is trimmed first, so surrounding spaces are accepted; a non-integer shows a
		// message and leaves the dialog unvalidated so the user can correct it.
		if (!Check.isInt (s)) {
			MessageDialog.print (this, Translator.swap("GLEvolutionDialog.numberOfStepsShouldBeAnInt"));
			return;
		}

		setValidDialog (true);
	}

	public void actionPerformed (ActionEvent evt) {
		if (evt.getSource ().equals (ok)) {
			okAction ();

		} else if (evt.getSource ().equals (cancel)) {
			setValidDialog (false);

		} else if (evt.getSource ().equals (help)) {

		}
	}

	/**
	 * User escaped the dialog.
	 */
	protected void escapePressed () {
		setValidDialog (false);
	}

	/**
	 * Create user interface components.
	 */
	private void createUI () {
		// NUMBER OF STEPS
		ColumnPanel columnPanel = new ColumnPanel ();
		LinePanel linePanel = new LinePanel ();

		linePanel.add (new JLabel (Translator.swap("GLEvolutionDialog.numberOfSteps")+" : "));

		numberOfSteps = new JTextField (5);
		// The field starts from the "gloups.evolution.numberOfSteps" setting with 5 passed as the
		// default, and the empty-string concatenation turns the value into text.
		numberOfSteps.setText (Settings.getProperty(
		    "gloups.evolution.numberOfSteps", 5) + "");
		linePanel.add (numberOfSteps);
		linePanel.addStrut0 ();
		columnPanel.add (linePanel);
		columnPanel.addStrut0 ();

		// CONTROL
		// OK / CANCEL / HELP

		LinePanel controlPanel = new LinePanel ();
		controlPanel.addGlue ();
		ok = new JButton (Translator.swap("Shared.ok"));
		ok.addActionListener (this);
		controlPanel.add (ok);

		cancel = new JButton (Translator.swap("Shared.cancel"));
		cancel.addActionListener (this);
		controlPanel.add (cancel);

		help = new JButton (Translator.swap("Shared.help"));
		help.addActionListener (this);
		controlPanel.add (help);

		this.setDefaultButton (ok); // so that pressing return = press ok

		// MAIN DIALOG
		getContentPane ().setLayout (new BorderLayout ());
		getContentPane ().add (columnPanel, BorderLayout.NORTH);
		getContentPane ().add (controlPanel, BorderLayout.SOUTH);
	}

	public int getNumberOfSteps () {
		// Parses the trimmed field text the same way okAction checked it, so the result is
		// meaningful once the dialog was validated.
		return Check.intValue (numberOfSteps.getText ().trim ());
	}

}

/*
 * Modal dialog that edits the three coefficients of a ConfigurableAGB_CrDH in place. The text
 * fields are prefilled from the calculator. OK parses and validates all three before writing any
 * of them back. Cancel calls setValidDialog(false) and leaves the calculator as it was.
 */
package jeeb.simeo.module.lollymangrove.model.biomasscalculator;

import java.awt.BorderLayout;
import java.awt.Window;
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
import jeeb.lib.util.Translator;

public class ConfigurableAGB_CrDH_Editor extends AmapDialog implements ActionListener {
		
	private ConfigurableAGB_CrDH biomassCalculator;

	private JTextField a0, a1, a2;
	private JButton ok, cancel;
	
	public ConfigurableAGB_CrDH_Editor (Window parent, ConfigurableAGB_CrDH biomassCalculator) {
		super(parent);
		this.biomassCalculator = biomassCalculator;
		// The UI must exist before pack sizes the window. setModal comes before setVisible so that
		// setVisible blocks the caller until the dialog closes.
		createUI();
		pack();
		setModal(true);
		setVisible (true);
	}

	public void actionPerformed (ActionEvent e) {
		if (e.getSource ().equals (cancel)) {
			setValidDialog (false);
		} else if (e.getSource ().equals (ok)) {
			okAction ();
		}
	}
	
	private boolean check () {

		// The first field that fails stops the remaining checks, so the user sees one message at a
		// time.
		try {
			check ("a0", a0);
			check ("a1", a1);
			check ("a2", a2);
		} catch (Exception e) {
			return false;
		}

		return true;
	}
	
	/**	Check the entered value for given textField. */
	private void check (String name, JTextField field) throws Exception {
		if (!Check.isDouble (field.getText ().trim ())) {
			MessageDialog.print (this, Translator.swap("ConfigurableBiomassEditor.wrongValueFor")
					+ " " + name + " " +" : "
					+ Translator.swap("ConfigurableBiomassEditor.valueMustBeANumber"));
			// The bare exception only signals failure to check(); the message has already been
			// shown.
			throw new Exception ();
		}
	}
	
	public void okAction () {

		// All three fields are validated first, so a bad a2 leaves a0 and a1 unchanged on the
		// calculator.
		if (!check ()) return;

		double newA0 = Check.doubleValue (a0.getText ().trim ());
		double newA1 = Check.doubleValue (a1.getText ().trim ());
		double newA2 = Check.doubleValue (a2.getText ().trim ());

		// These direct writes to the protected coefficients work because both classes share a
		// package.
		biomassCalculator.a0 = newA0;
		biomassCalculator.a1 = newA1;
		biomassCalculator.a2 = newA2;

		setValidDialog (true);
	}
	
	private void createUI() {
		// --------------------
		// Center panel
		// --------------------

		ColumnPanel c1 = new ColumnPanel ();

		LinePanel l1 = new LinePanel ();
		// Shows the formula as toString renders it when the dialog opens, with either the current
		// coefficients or the symbolic form. It is not refreshed while typing.
		l1.add (new JLabel (biomassCalculator.toString ()));
		l1.addGlue ();
		c1.add (l1);

		LinePanel l2 = new LinePanel ();

		l2.add (new JLabel ("a0 : "));
		a0 = new JTextField ();
		// An unset coefficient shows as 0.0, so pressing OK without edits sets all three to 0. The
		// equation then becomes 0 + CrD^0 + H^0 = 2 for any stem.
		a0 .setText ("" + (biomassCalculator.a0 == ConfigurableBiomassCalculator.NOT_SET ? 0d : biomassCalculator.a0) );
		l2.add (a0);
		l2.addStrut0 ();

		c1.add (l2);

		LinePanel l3 = new LinePanel ();

		l3.add (new JLabel ("a1 : "));
		a1 = new JTextField ();
		a1 .setText ("" + (biomassCalculator.a1 == ConfigurableBiomassCalculator.NOT_SET ? 0d : biomassCalculator.a1) );
		l3.add (a1);
		l3.addStrut0 ();

		c1.add (l3);

		LinePanel l4 = new LinePanel ();

		l4.add (new JLabel ("a2 : "));
		a2 = new JTextField ();
		a2 .setText ("" + (biomassCalculator.a2 == ConfigurableBiomassCalculator.NOT_SET ? 0d : biomassCalculator.a2) );
		l4.add (a2);
		l4.addStrut0 ();

		c1.add (l4);

		c1.addGlue ();

		// --------------------
		// Control panel
		// --------------------

		LinePanel controlPanel = new LinePanel ();

		controlPanel.addGlue ();

		ok = new JButton (Translator.swap ("Shared.ok"));
		ok.addActionListener (this);
		controlPanel.add (ok);

		cancel = new JButton (Translator.swap ("Shared.cancel"));
		cancel.addActionListener (this);
		controlPanel.add (cancel);

		controlPanel.addStrut0 ();

		// --------------------
		// Build dialog
		// --------------------

		getContentPane ().setLayout (new BorderLayout ());
		getContentPane ().add (c1, BorderLayout.NORTH);
		getContentPane ().add (controlPanel, BorderLayout.SOUTH);
		
		setDefaultButton (ok);
		setTitle(Translator.swap("ConfigurableBiomassEditor.equationEditor"));
	}
}

/*
 * Modal dialog that edits the three coefficients of a ConfigurableAGB_logDBH2logCrV in place. The
 * constructor builds the form from the calculator's current values and then shows it. OK requires
 * every field to parse as a number before any coefficient is written, and Cancel leaves the
 * calculator untouched. The result is recorded through setValidDialog.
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

public class ConfigurableAGB_logDBH2logCrV_Editor
		extends 		AmapDialog
		implements 		ActionListener {

	/**
	 * Calculator whose a0, a1 and a2 fields are assigned directly on OK, allowed because both
	 * classes share a package.
	 */
	private ConfigurableAGB_logDBH2logCrV	biomassCalculator ;

	private JTextField	a0 ;
	private JTextField	a1 ;
	private JTextField	a2 ;

	private JButton ok ;
	private JButton cancel ;

	public ConfigurableAGB_logDBH2logCrV_Editor (Window parent, ConfigurableAGB_logDBH2logCrV biomassCalculator) {
		super (parent) ;
		this.biomassCalculator = biomassCalculator ;
		createUI () ;
		pack () ;
		// Modality is set before the dialog is shown, so it opens modal.
		setModal (true) ;
		setVisible (true) ;
		return ;
	}

	public void actionPerformed (ActionEvent e) {
		// Only the two buttons trigger anything; other event sources fall through.
		if (e.getSource ().equals (cancel))
			setValidDialog (false) ;
		else
			if (e.getSource ().equals (ok))
				okAction () ; 
		return ;
	}

	private boolean check () {
		// Checks the fields in a0, a1, a2 order and stops at the first bad one, so at most one
		// error message appears per OK press.
		try {
			check ("a0", a0) ;
			check ("a1", a1) ;
			check ("a2", a2) ;
		}
		catch (Exception e) {
			return false ;
		}
		return true ;
	}

	private void check (String name, JTextField field) throws Exception {
		if (! Check.isDouble (field.getText ().trim ())) {
			MessageDialog.print (this,
					Translator.swap ("ConfigurableBiomassEditor.wrongValueFor") + " " + name + " " + 
					" : " + Translator.swap ("ConfigurableBiomassEditor.valueMustBeANumber")) ;
			// The exception carries no data; it just ends the sequence in check(), which returns
			// false.
			throw new Exception () ;
		}
	}

	public void okAction () {
		// Parsing happens only after all fields validate, so the calculator is updated with all
		// three values or none.
		if (! check ()) return ;
		double _a0 = Check.doubleValue (a0.getText ().trim ()) ;
		double _a1 = Check.doubleValue (a1.getText ().trim ()) ;
		double _a2 = Check.doubleValue (a2.getText ().trim ()) ;
		biomassCalculator.a0 = _a0 ;
		biomassCalculator.a1 = _a1 ;
		biomassCalculator.a2 = _a2 ;
		setValidDialog (true) ;
		return ;
	}

	private void createUI () {
		ColumnPanel c1 = new ColumnPanel () ;
		{
			LinePanel l1 = new LinePanel () ;
			// The formula label is built once from toString and does not follow edits made in the
			// fields.
			l1.add (new JLabel (biomassCalculator.toString ())) ;
			l1.addGlue () ;
			c1.add (l1) ;
		}
		{
			LinePanel l2 = new LinePanel () ;
			l2.add (new JLabel ("a0 : ")) ;
			a0 = new JTextField () ;
			// Unset coefficients appear as 0, so pressing OK without editing stores 0 instead of
			// NOT_SET, and the calculator's check then reports nothing missing.
			a0.setText ("" + (biomassCalculator.a0 == ConfigurableBiomassCalculator.NOT_SET ? 0 : biomassCalculator.a0)) ;
			l2.add (a0) ;
			l2.addStrut0 () ;
			c1.add (l2) ;
		}
		{
			LinePanel l3 = new LinePanel () ;
			l3.add (new JLabel ("a1 : ")) ;
			a1 = new JTextField () ;
			a1.setText ("" + (biomassCalculator.a1 == ConfigurableBiomassCalculator.NOT_SET ? 0 : biomassCalculator.a1)) ;
			l3.add (a1) ;
			l3.addStrut0 () ;
			c1.add (l3) ;
		}
		{
			LinePanel l4 = new LinePanel () ;
			l4.add (new JLabel ("a2 : ")) ;
			a2 = new JTextField () ;
			a2.setText ("" + (biomassCalculator.a2 == ConfigurableBiomassCalculator.NOT_SET ? 0 : biomassCalculator.a2)) ;
			l4.add (a2) ;
			l4.addStrut0 () ;
			c1.add (l4) ;
		}
		
		c1.addGlue () ;
		LinePanel controlPanel = new LinePanel () ;
		controlPanel.addGlue () ;
		ok = new JButton (Translator.swap ("Shared.ok")) ;
		ok.addActionListener (this) ;
		controlPanel.add (ok) ;
		cancel = new JButton (Translator.swap ("Shared.cancel")) ;
		cancel.addActionListener (this) ;
		controlPanel.add (cancel) ;
		controlPanel.addStrut0 () ;

		setLayout (new BorderLayout ()) ;
		add (c1, BorderLayout.NORTH) ;
		add (controlPanel, BorderLayout.SOUTH) ;

		setDefaultButton (ok) ;
		setTitle (Translator.swap ("ConfigurableBiomassEditor.equationEditor")) ;
	}
	

}

/*
 * Modal dialog that edits the four coefficients of a ConfigurableAGB_General. The constructor
 * builds a form prefilled from the calculator and shows it, and the caller waits because the
 * dialog is modal. On OK, each field is checked as a number through the two check methods. Only if
 * all pass does okAction write the values straight into the calculator's protected fields, which
 * share this package. Cancel changes nothing.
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

public class ConfigurableAGB_General_Editor extends AmapDialog implements ActionListener {

	private ConfigurableAGB_General biomassCalculator;

	private JTextField a0;

	private JTextField a1;

	private JTextField a2;

	private JTextField a3;

	private JButton ok, cancel;

	public ConfigurableAGB_General_Editor(Window parent, ConfigurableAGB_General biomassCalculator) {
		super(parent);
		// The calculator is stored before createUI, which reads its coefficients and its equation
		// text.
		this.biomassCalculator = biomassCalculator;
		createUI();
		pack();
		setModal(true);
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(cancel)) {
			setValidDialog(false);
		} else if (e.getSource().equals(ok)) {
			okAction();
		}
	}

	/**
	 * Checking stops at the first non-numeric field, from a0 to a3, and shows one message. A false
	 * result makes okAction return before any value is written.
	 */
	private boolean check() {
		try {
			check("a0", a0);
			check("a1", a1);
			check("a2", a2);
			check("a3", a3);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void check(String name, JTextField field) throws Exception {
		// Surrounding spaces are trimmed, so " -0.5 " is tested as "-0.5".
		if (!Check.isDouble(field.getText().trim())) {
			MessageDialog.print(this, Translator.swap("ConfigurableBiomassEditor.wrongValueFor") + " "
				+ name + " " + " : "
				+ Translator.swap("ConfigurableBiomassEditor.valueMustBeANumber"));
			throw new Exception();
		}
	}

	public void okAction() {
		if (!check())
			return;

		double _a0 = Check.doubleValue(a0.getText().trim());
		double _a1 = Check.doubleValue(a1.getText().trim());
		double _a2 = Check.doubleValue(a2.getText().trim());
		double _a3 = Check.doubleValue(a3.getText().trim());

		// The writes happen only after all four values have passed, so the calculator is never
		// left with a mix of old and new coefficients.
		biomassCalculator.a0 = _a0;
		biomassCalculator.a1 = _a1;
		biomassCalculator.a2 = _a2;
		biomassCalculator.a3 = _a3;

		setValidDialog(true);
	}

	private void createUI() {
		ColumnPanel c1 = new ColumnPanel();

		// add eqquation toString on top
		LinePanel l1 = new LinePanel();
		// The label text is taken once from toString and is not refreshed while the user types.
		l1.add(new JLabel(biomassCalculator.toString()));
		l1.addGlue();
		c1.add(l1);

		LinePanel l2 = new LinePanel();
		l2.add(new JLabel("a0 : "));
		a0 = new JTextField();
		// Unset coefficients show as 0, so accepting the form unchanged stores 0 for them.
		a0.setText("" + (biomassCalculator.a0 == ConfigurableBiomassCalculator.NOT_SET ? 0 : biomassCalculator.a0));
		l2.add(a0);
		l2.addStrut0();
		c1.add(l2);

		LinePanel l3 = new LinePanel();
		l3.add(new JLabel("a1 : "));
		a1 = new JTextField();
		a1.setText("" + (biomassCalculator.a1 == ConfigurableBiomassCalculator.NOT_SET ? 0 : biomassCalculator.a1));
		l3.add(a1);
		l3.addStrut0();
		c1.add(l3);

		LinePanel l4 = new LinePanel();
		l4.add(new JLabel("a2 : "));
		a2 = new JTextField();
		a2.setText("" + (biomassCalculator.a2 == ConfigurableBiomassCalculator.NOT_SET ? 0 : biomassCalculator.a2));
		l4.add(a2);
		l4.addStrut0();
		c1.add(l4);

		LinePanel l5 = new LinePanel();
		l5.add(new JLabel("a3 : "));
		a3 = new JTextField();
		a3.setText("" + (biomassCalculator.a3 == ConfigurableBiomassCalculator.NOT_SET ? 0 : biomassCalculator.a3));
		l5.add(a3);
		l5.addStrut0();
		c1.add(l5);

		c1.addGlue();

		LinePanel controlPanel = new LinePanel();
		controlPanel.addGlue();
		ok = new JButton(Translator.swap("Shared.ok"));
		ok.addActionListener(this);
		controlPanel.add(ok);
		cancel = new JButton(Translator.swap("Shared.cancel"));
		cancel.addActionListener(this);
		controlPanel.add(cancel);
		controlPanel.addStrut0();

		setLayout(new BorderLayout());
		add(c1, BorderLayout.NORTH);
		add(controlPanel, BorderLayout.SOUTH);
		setDefaultButton(ok);

		setTitle(Translator.swap("ConfigurableBiomassEditor.equationEditor"));

	}

}

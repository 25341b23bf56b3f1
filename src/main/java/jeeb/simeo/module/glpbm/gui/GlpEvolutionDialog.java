/*
 * Asks for a number of growth cycles, and whether only the last cycle makes a step, and turns them
 * into GlpEvolutionParameters. The number field starts from the last accepted value kept in
 * Settings, or 5 the first time. The dialog is modal and shown from the constructor, so the
 * constructor returns only after it is closed.
 */
package jeeb.simeo.module.glpbm.gui;

import capsis.commongui.EvolutionDialog;
import capsis.kernel.Step;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jeeb.lib.util.Check;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.glpbm.model.GlpEvolutionParameters;

/**
 * The evolution dialog of the GLpbm module: number of growth cycles, a step for each cycle or
 * for the last one only.
 */
public class GlpEvolutionDialog extends EvolutionDialog {

	/**
	 * Shows the last accepted value, so it is written back to Settings only on a valid OK.
	 */
	private JTextField numberOfGrowthCycles = new JTextField(Settings.getProperty("glpbm.evolution.numberOfGrowthCycles", "5"), 5);
	private JCheckBox finalStepOnly = new JCheckBox(Translator.swap("GlpEvolutionDialog.finalStepOnly"));

	public GlpEvolutionDialog(Step step) {
		setTitle(Translator.swap("GlpEvolutionDialog.title") + " " + step.getCaption());
		JPanel p = new JPanel(new GridLayout(0, 2));
		p.add(new JLabel(Translator.swap("GlpEvolutionDialog.numberOfGrowthCycles")));
		p.add(numberOfGrowthCycles);
		p.add(finalStepOnly);
		JButton ok = new JButton(Translator.swap("Shared.ok"));
		JButton cancel = new JButton(Translator.swap("Shared.cancel"));
		ok.addActionListener(e -> okAction());
		cancel.addActionListener(e -> escapePressed());
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(p, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultButton(ok);
		setModal(true);
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	private void okAction() {
		String n = numberOfGrowthCycles.getText().trim();
		// Only a positive integer passes: 0, -2 or 2.5 shows a message and leaves the dialog open
		// for another try.
		if (!Check.isInt(n) || Check.intValue(n) <= 0) {
			MessageDialog.print(this, Translator.swap("GlpEvolutionDialog.numberOfGrowthCyclesMustBeAPositiveInteger"));
			return;
		}
		// The value is saved for the next dialog before the parameters are set, and setValidDialog
		// then marks the dialog as accepted.
		Settings.setProperty("glpbm.evolution.numberOfGrowthCycles", n);
		setEvolutionParameters(new GlpEvolutionParameters(Check.intValue(n), finalStepOnly.isSelected()));
		setValidDialog(true);
	}

}

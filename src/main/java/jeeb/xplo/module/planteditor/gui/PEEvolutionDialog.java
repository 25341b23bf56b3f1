/*
 * A modal dialog that asks for a number of evolution steps. The constructor builds the interface
 * and shows the dialog, so it returns only once the dialog is hidden. OK checks the text and, if
 * it is an integer, stores it in a PEInitialParameters held as the evolution parameters, then
 * marks the dialog valid. Cancel and Escape mark it invalid.
 */
package jeeb.xplo.module.planteditor.gui;

import capsis.commongui.EvolutionDialog;
import capsis.kernel.Step;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.xplo.module.planteditor.model.PEInitialParameters;
import jeeb.xplo.module.planteditor.model.PEModel;

/**
 * A dialog for the plant editor evolution : number of steps.
 * 
 */
public class PEEvolutionDialog extends EvolutionDialog implements
		ActionListener {

	private PEModel model;

	private JTextField numberOfSteps;
	private JButton ok, cancel, help;

	/**
	 * Constructor
	 */
	public PEEvolutionDialog(Step stp) {

		// The components must exist before pack() so the dialog is sized to fit them. Because
		// setModal comes before setVisible(true), the call blocks until the dialog is closed, and
		// the caller then reads the result.
		createUI();

		setTitle(Translator.swap("PEEvolutionDialog.title"));
		setResizable(true);
		pack();
		setModal(true);
		setVisible(true);
	}

	/**
	 * An action was performed
	 */
	private void okAction() {
		// Settings
		if (!Check.isInt(numberOfSteps.getText().trim())) {
			// Text that is not an integer, including empty text, shows a message and returns
			// without marking the dialog valid.
			MessageDialog.print(this, Translator
					.swap("PEEvolutionDialog.numberOfStepsShouldBeAnInt"));
			return;
		} else {

			// The step count travels as the nbOfStep field of a PEInitialParameters used as
			// evolution parameters. For example, the text "5" gives nbOfStep 5.
			setEvolutionParameters(new PEInitialParameters());
			((PEInitialParameters) getEvolutionParameters()).nbOfStep = Check
					.intValue(numberOfSteps.getText());

		}

		// Reached only after the text parsed as an integer.
		setValidDialog(true);
	}

	/** ActionListener */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// The button that fired the event is identified by comparing the event source with each
		// stored button.
		if (evt.getSource().equals(ok)) {
			okAction();
		} else if (evt.getSource().equals(cancel)) {
			setValidDialog(false);
		} else if (evt.getSource().equals(help)) {
		}
	}

	/**
	 * The user pressed Escape in this dialog
	 */
	@Override
	protected void escapePressed() {
		setValidDialog(false);
	}

	/**
	 * Create interface elements.
	 */
	private void createUI() {

		ColumnPanel c = new ColumnPanel();

		// Number of steps
		LinePanel l1 = new LinePanel();
		l1.add(new JLabel(
				Translator.swap("PEEvolutionDialog.numberOfSteps") + " : "));
		// The field is pre-filled from the stored property, with 5 when the property is absent.
		// The column count of 1 only hints a width, and pack() and the layout set the real size.
		numberOfSteps = new JTextField(1);
		numberOfSteps
				.setText(""
						+ Settings.getProperty("gloups.evolution.numberOfSteps",
								5));
		l1.add(numberOfSteps);
		l1.addStrut0();
		c.add(l1);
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

		// Pressing Enter triggers OK.
		setDefaultButton(ok);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(c, BorderLayout.NORTH);
		getContentPane().add(controlPanel, BorderLayout.SOUTH);
	}

	/**
	 * Evolution value
	 */
	public int getNumberOfSteps() {
		// Parses the trimmed field text again at call time, rather than reading the stored
		// evolution parameters.
		return Check.intValue(numberOfSteps.getText().trim());
	}

}

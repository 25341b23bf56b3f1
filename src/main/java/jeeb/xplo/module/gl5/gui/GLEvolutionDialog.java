package jeeb.xplo.module.gl5.gui;

import capsis.kernel.EvolutionParameters;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.workspace.gl5.gui.GLSettingsAuto;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.module.gl5.model.GLModel;

/**
 * A dialog box to edit the parameters of an evolution: a number of steps and
 * whether only the final step is kept.
 */
public class GLEvolutionDialog extends AmapDialog implements EvolutionParameters, ActionListener {
	private GLRelay relay;
	private GLModel model;
	private GLSettingsAuto settings;

	private JTextField numberOfSteps;
	private JCheckBox finalStepOnly;

	private JButton ok;
	private JButton cancel;
	private JButton help;

	/**
	 * Constructor
	 */
	public GLEvolutionDialog(MainFrame frame, GLRelay relay) {
		super(frame);
		this.relay = relay;

		model = relay.getModel();

		settings = model.getSettings();

		createUI();

		setTitle(Translator.swap("GLEvolutionDialog.title")); // "Evolution Dialog"
		setResizable(true);
		pack();
		setModal(true); // the relay object is waiting for modal quit...
		// Must come after setModal. On a modal dialog this call blocks until the dialog closes, so
		// the constructor returns with the user's entries in place.
		setVisible(true);
	}

	/**
	 * Ok button action.
	 */
	private void okAction() {

		// numberOfSteps int
		if (!Check.isInt(numberOfSteps.getText().trim())) {
			// Input that is not an integer keeps the dialog open. Zero and negative counts pass
			// this check.
			MessageDialog.print(this,
					Translator.swap("GLEvolutionDialog.numberOfStepsShouldBeAnInt"));
			return;
		}

		// Everything is ok, return the collected data
		setValidDialog(true);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {

		if (evt.getSource().equals(ok)) {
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
		// Escape has the same effect as Cancel.
		setValidDialog(false);
	}

	/**
	 * Builds the UI.
	 */
	private void createUI() {
		// Parameters
		ColumnPanel c = new ColumnPanel();

		LinePanel l1 = new LinePanel();
		// int numberOfSteps
		l1.add(new JLabel(Translator.swap("GLEvolutionDialog.numberOfSteps") + " : "));
		numberOfSteps = new JTextField(5);
		// Defaults to 5 steps when the property is not set.
		numberOfSteps.setText(Settings.getProperty("gloups.evolution.numberOfSteps", 5) + "");
		l1.add(numberOfSteps);
		l1.addStrut0();
		c.add(l1);

		LinePanel l2 = new LinePanel();
		// boolean finalStepOnly
		finalStepOnly = new JCheckBox();
		finalStepOnly.setText(Translator.swap("GLEvolutionDialog.finalStepOnly"));
		l2.add(finalStepOnly);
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

		// Enter triggers ok, so it goes through the same validation.
		setDefaultButton(ok);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(c, BorderLayout.NORTH);
		getContentPane().add(controlPanel, BorderLayout.SOUTH);

	}

	public int getNumberOfSteps() {
		// Parses the field again on each call. It is only guaranteed to be an int after okAction
		// accepted the dialog.
		return Check.intValue(numberOfSteps.getText().trim());
	}

	public boolean getFinalStepOnly() {
		if (finalStepOnly.isSelected())
			return true;
		else
			return false;
	}

}

/*
 * Builds a modal dialog that collects the options of a least-squares fitting run: the parameter
 * and target files, the iteration count, the shift step, three fitting options and one checkbox
 * per fitted parameter. The constructor builds the widgets, and restore() fills them from Settings
 * before the dialog is packed and shown. Because the dialog is modal, the constructor returns only
 * once it is hidden. On OK, store() first saves the widgets to Settings. The parameter flags then
 * go into the shared GLPlantParameter instance and the other values into the model's GLSettings.
 * Cancel and Escape only mark the dialog invalid.
 */
package jeeb.xplo.module.gloups.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.workspace.gloups.kernel.GLParameterParser;
import jeeb.workspace.gloups.kernel.GLPlantParameter;
import jeeb.xplo.module.gloups.model.GLModel;
import jeeb.xplo.module.gloups.model.GLSettings;

/**
 * Modal dialog that collects options for a least-squares (GLS) fitting run, the twin of
 * GloupsPSOFitterDialog. On OK it saves them to Settings and writes them into the
 * GLPlantParameter flags and the model's GLSettings.
 */
public class GloupsGLSFitterDialog extends AmapDialog implements ActionListener {

	private GLModel model;
	/**
	 * The model's GLSettings, taken once in the constructor; both the target browse and okAction
	 * write into it.
	 */
	private GLSettings settings;

	private JTextField paramFileName;
	private JButton browseParam;
	private JTextField targetFileName;
	private JButton browseTarget;
	private JTextField iterationNb;
	private JTextField shiftStep;
	private JCheckBox fitCompartment;
	private JCheckBox fitDetailed;
	private JCheckBox shiftParameterInitial;

	/** One checkbox per fitted parameter, in the order of GLPlantParameter.paraFlag. */
	private JCheckBox[] fit;
	/**
	 * Seventeen keys, one per parameter checkbox. Each key is the suffix of that box's Settings
	 * key ("GloupsFitter." + key) and of its Translator label. Its index is the paraFlag index
	 * written on OK, so the order must match paraFlag.
	 */
	private static final String[] FIT_KEYS = { "fitR", "fitSp", "fitQo", "fitBb", "fitPp", "fitBp", "fitPi",
			"fitBi", "fitPf", "fitBf", "fitPm", "fitBm", "fitPc", "fitPr", "fitBr", "fitAb", "fitAi" };

	private JButton ok;
	private JButton cancel;
	private JButton help;

	public GloupsGLSFitterDialog(JFrame frame, GLModel model) {
		super(frame);
		this.model = model;
		this.settings = model.getSettings();

		// createUI ends with restore(), so stored values replace the widget defaults before pack()
		// sizes the dialog.
		createUI();

		setTitle(Translator.swap("GloupsContext.GLSFittingtitle"));
		setResizable(true);
		pack();
		setModal(true);
		// For a modal dialog this call blocks until the dialog is hidden, so callers see the
		// outcome only after the constructor returns.
		setVisible(true);
	}

	private void browseParamAction() {
		// The property holds the last chosen file; it is null on first use, which makes the
		// chooser open at its default location.
		JFileChooser chooser = new JFileChooser(System.getProperty("gloups.paramfile.path"));
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			System.setProperty("gloups.paramfile.path", chooser.getSelectedFile().toString());
			paramFileName.setText(chooser.getSelectedFile().toString());
			// Only the parser's load uses the chosen path; okAction never reads paramFileName.
			GLParameterParser xmlParser = new GLParameterParser(paramFileName.getText());
			xmlParser.load();
		}
	}

	private void browseTargetAction() {
		JFileChooser chooser = new JFileChooser(System.getProperty("gloups.target.path"));
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			System.setProperty("gloups.target.path", chooser.getSelectedFile().toString());
			targetFileName.setText(chooser.getSelectedFile().toString());
			// The target reaches settings as soon as it is chosen, even if the dialog is then
			// cancelled; OK writes it again from the trimmed field.
			settings.setTargetFilename(targetFileName.getText());
		}
	}

	/** Loads the widgets from Settings, under the keys store () writes. */
	public void restore() {
		for (int i = 0; i < fit.length; i++) {
			// Each stored value is read with the widget's current state as default, so with no
			// stored entry the createUI default stays, e.g. fitCompartment stays checked and
			// shiftStep stays "0.001".
			fit[i].setSelected(Settings.getProperty("GloupsFitter." + FIT_KEYS[i], fit[i].isSelected()));
		}
		fitCompartment.setSelected(Settings.getProperty("GloupsGLSFitter.fitCompartment", fitCompartment.isSelected()));
		fitDetailed.setSelected(Settings.getProperty("GloupsGLSFitter.fitDetailed", fitDetailed.isSelected()));
		shiftParameterInitial.setSelected(Settings.getProperty("GloupsGLSFitter.shiftParameterInitial",
				shiftParameterInitial.isSelected()));
		shiftStep.setText(Settings.getProperty("GloupsGLSFitter.shiftStep", shiftStep.getText()));
		iterationNb.setText(Settings.getProperty("GloupsFitter.iterationNb", iterationNb.getText()));
	}

	/** Saves the widgets to Settings. */
	public void store() {
		for (int i = 0; i < fit.length; i++) {
			Settings.setProperty("GloupsFitter." + FIT_KEYS[i], fit[i].isSelected());
		}
		Settings.setProperty("GloupsGLSFitter.fitCompartment", fitCompartment.isSelected());
		Settings.setProperty("GloupsGLSFitter.fitDetailed", fitDetailed.isSelected());
		Settings.setProperty("GloupsGLSFitter.shiftParameterInitial", shiftParameterInitial.isSelected());
		// Only text that passes Check is saved, so an entry such as "abc" keeps the previously
		// stored value, which restore brings back next time.
		if (Check.isDouble(shiftStep.getText()))
			Settings.setProperty("GloupsGLSFitter.shiftStep", shiftStep.getText());
		if (Check.isInt(iterationNb.getText()))
			Settings.setProperty("GloupsFitter.iterationNb", iterationNb.getText());
	}

	private void okAction() {
		// store() runs outside the try, so Settings keeps the entries even if writing them into
		// the model fails.
		store();
		try {
			for (int i = 0; i < fit.length; i++) {
				// paraFlag belongs to the GLPlantParameter singleton, so the flags reach every
				// holder of that instance, not only this model; fit[i] must correspond to
				// paraFlag[i].
				GLPlantParameter.getInstance().paraFlag[i] = fit[i].isSelected();
			}
			settings.fitCompartment = fitCompartment.isSelected();
			settings.fitDetailed = fitDetailed.isSelected();
			settings.shiftParameterInitial = shiftParameterInitial.isSelected();
			settings.setTargetFilename(targetFileName.getText().trim());
			// An invalid shift step or iteration count leaves the GLSettings value unchanged; only
			// the iteration text is trimmed before its check.
			if (Check.isDouble(shiftStep.getText()))
				settings.shiftStep = Double.parseDouble(shiftStep.getText());
			if (Check.isInt(iterationNb.getText().trim()))
				settings.iterationNumber = Integer.parseInt(iterationNb.getText().trim());

			// These two flags mark the run as least squares rather than PSO.
			settings.leastSquare = true;
			settings.pso = false;
		} catch (Exception e) {
			// Any exception is printed, and the dialog is still marked valid just below.
			e.printStackTrace();
		}
		setValidDialog(true);
	}

	public void actionPerformed(ActionEvent evt) {
		// Dispatches on the source component; the help button has no action.
		if (evt.getSource().equals(ok))
			okAction();
		else if (evt.getSource().equals(browseParam))
			browseParamAction();
		else if (evt.getSource().equals(browseTarget))
			browseTargetAction();
		else if (evt.getSource().equals(cancel))
			setValidDialog(false);
		else if (evt.getSource().equals(help)) {
		}
	}

	protected void escapePressed() {
		// Escape behaves exactly like Cancel.
		setValidDialog(false);
	}

	/**
	 * Stacks rows in a ColumnPanel placed North, with the buttons South. Every widget must exist
	 * before the final restore() reads it.
	 */
	private void createUI() {
		ColumnPanel c = new ColumnPanel();

		LinePanel l99 = new LinePanel();
		l99.add(new JLabel(Translator.swap("GloupsContext.glsInitialisation")));
		l99.addGlue();
		c.add(l99);

		LinePanel l2 = new LinePanel();
		l2.add(new JLabel(Translator.swap("GloupsContext.paramFileName") + " : "));
		paramFileName = new JTextField(5);
		l2.add(paramFileName);
		browseParam = new JButton(Translator.swap("GloupsContext.browse"));
		browseParam.addActionListener(this);
		l2.add(browseParam);
		l2.addStrut0();
		c.add(l2);

		LinePanel l3 = new LinePanel();
		l3.add(new JLabel(Translator.swap("GloupsContext.targetFileName") + " : "));
		targetFileName = new JTextField(5);
		l3.add(targetFileName);
		browseTarget = new JButton(Translator.swap("GloupsContext.browse"));
		browseTarget.addActionListener(this);
		l3.add(browseTarget);
		l3.addStrut0();
		c.add(l3);

		LinePanel l4 = new LinePanel();
		l4.add(new JLabel(Translator.swap("GloupsContext.iteration") + ":"));
		iterationNb = new JTextField(5);
		l4.add(iterationNb);
		l4.addStrut0();
		l4.add(new JLabel(Translator.swap("GloupsContext.shiftStep") + ":"));
		// The fitting's own default shift, until a stored value replaces it.
		shiftStep = new JTextField("0.001", 5);
		l4.add(shiftStep);
		l4.addStrut0();
		c.add(l4);

		LinePanel l5 = new LinePanel();
		// Compartment and detailed fitting start checked and the shift option unchecked, until
		// restore applies stored values.
		fitCompartment = new JCheckBox(Translator.swap("GloupsContext.fitCompartment"), true);
		l5.add(fitCompartment);
		fitDetailed = new JCheckBox(Translator.swap("GloupsContext.fitDetailed"), true);
		l5.add(fitDetailed);
		shiftParameterInitial = new JCheckBox(Translator.swap("GloupsContext.shiftParameterInitial"));
		l5.add(shiftParameterInitial);
		l5.addStrut0();
		c.add(l5);

		LinePanel l7 = new LinePanel(Translator.swap("GloupsContext.parameter"));
		fit = new JCheckBox[FIT_KEYS.length];
		for (int i = 0; i < fit.length; i++) {
			// Each box starts from the current shared paraFlag value, which restore may then
			// override with the stored one; paraFlag therefore needs at least FIT_KEYS.length
			// entries.
			fit[i] = new JCheckBox(Translator.swap("GloupsContext." + FIT_KEYS[i]),
					GLPlantParameter.getInstance().paraFlag[i]);
			l7.add(fit[i]);
		}
		l7.addStrut0();
		c.add(l7);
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
		// Enter in the dialog triggers OK.
		setDefaultButton(ok);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(c, "North");
		getContentPane().add(controlPanel, "South");

		restore();
	}
}

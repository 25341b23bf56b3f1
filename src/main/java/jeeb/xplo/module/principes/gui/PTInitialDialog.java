/*
 * Presents a modal dialog for choosing a plant parameter file, loading it into a PTParameter,
 * showing its values in editable fields, and on OK writing the edited values back into the model's
 * PTInitialParameters before building the initial scene. The constructor casts the model, picks up
 * any parameters already held by the settings, builds the UI and then shows itself modally. The
 * fields stay disabled until enableUI copies the loaded parameters into them. Button events go
 * through actionPerformed: browse, refresh and edit load or change param, and OK parses every
 * field, clamps the output step, builds the scene and hands the settings over.
 */
package jeeb.xplo.module.principes.gui;

import capsis.commongui.InitialDialog;
import capsis.commongui.command.CommandManager;
import capsis.commongui.command.ReinitialiseProject;
import capsis.commongui.projectmanager.StepPopup;
import capsis.kernel.GModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.lib.util.autoui.SimpleAutoDialog;
import jeeb.workspace.principes.PTParameter;
import jeeb.xplo.module.principes.model.PTInitialParameters;
import jeeb.xplo.module.principes.model.PTModel;

public class PTInitialDialog extends InitialDialog implements ActionListener {
	private PTModel model;
	private PTInitialParameters settings;

	private JButton ok;
	private JButton cancel;
	private JButton help;

	private PTParameter param;

	private JTextField versionTextField;
	private JTextField nameTextField;
	private JTextField ageTextField;
	private JTextField stepTextField;
	private JTextField ageRefTextField;
	private JTextField seedTextField;
	private JTextField lUnit1TextField;
	private JTextField lUnit2TextField;
	private JTextField lUnit3TextField;
	private JTextField stemSimplifTextField;
	private JTextField stemCylinderDetailTextField;
	private JButton browseFile;
	private JButton refreshFile;
	private JCheckBox bananaMusament;
	private JCheckBox sheathMode;
	private JButton editFile;

	private JTextField fileTextField;
	private JComboBox structureModeCombo;

	// The icon loader paths
	static {
		// Runs once when the class is loaded, before any dialog exists, so the icon path is
		// registered before the refresh button asks for its icon.
		IconLoader.addPath("jeeb/lib/util/image");

		// Adds new commands to the existing step popup commands
		List<ActionCommand> actionCommands = new ArrayList<ActionCommand>();
		CommandManager cm = CommandManager.getInstance();
		ActionCommand ac = cm.getCommand(ReinitialiseProject.class);
		actionCommands.add(ac);

		// Steps of a PTModel project get the reinitialise command in their popup menu, in addition
		// to the existing step popup commands.
		StepPopup.setActionCommands(PTModel.class, actionCommands);

	}

	/**
	 * Constructor.
	 */
	public PTInitialDialog(GModel model) {

		// Throws ClassCastException if the model is not a PTModel, and the same happens if its
		// settings are not PTInitialParameters.
		this.model = (PTModel) model;
		settings = (PTInitialParameters) model.getSettings();
		// Param may be null here. The fields then stay disabled until a file is loaded through
		// browse, refresh, edit or OK.
		param = settings.param;

		// The components must exist before pack() so that pack can size the window to them.
		createUI();

		setTitle(Translator.swap("PTInitialDialog.title"));

		setResizable(true);
		pack();
		setModal(true);
		// Because the dialog is modal, this call blocks until the dialog is hidden, so the
		// constructor returns only after the user has finished with it.
		setVisible(true);
	}

	/**
	 * Creates the general panel of this dialog.
	 */
	private JPanel createGeneralPanel() {
		ColumnPanel cp1 = new ColumnPanel();

		LinePanel lbrowse = new LinePanel();
		JWidthLabel label = new JWidthLabel(
				Translator.swap("PTInitialDialog.paramFile"), 150);
		// Text typed here is not read back. Refresh, edit and OK all load from
		// settings.paramFileName, which only browse changes.
		fileTextField = new JTextField(10);
		browseFile = new JButton(Translator.swap("Shared.browse"));
		browseFile.addActionListener(this);
		refreshFile = new JButton(IconLoader.getIcon("view-refresh.png"));
		refreshFile.addActionListener(this);

		lbrowse.add(label);
		lbrowse.add(fileTextField);

		lbrowse.add(browseFile);
		lbrowse.add(refreshFile);
		editFile = new JButton(Translator.swap("PTInitialDialog.edit"));
		editFile.addActionListener(this);
		// Stays disabled until enableUI runs, which happens once some parameters are available.
		editFile.setEnabled(false);
		lbrowse.add(editFile);

		cp1.add(lbrowse);

		// Version
		LinePanel lVersion = new LinePanel();
		JWidthLabel labelVersion = new JWidthLabel("Version", 150);
		// Version and name are display-only. okAction never copies them back into param.
		versionTextField = new JTextField();
		lVersion.add(labelVersion);
		lVersion.add(versionTextField);
		cp1.add(lVersion);
		versionTextField.setEnabled(false);

		// Name
		LinePanel lName = new LinePanel();
		JWidthLabel labelName = new JWidthLabel(
				Translator.swap("PTInitialDialog.name"), 150);
		nameTextField = new JTextField();
		lName.add(labelName);
		lName.add(nameTextField);
		cp1.add(lName);
		nameTextField.setEnabled(false);

		// Age
		LinePanel lAge = new LinePanel();
		JWidthLabel labelAge = new JWidthLabel(
				Translator.swap("PTInitialDialog.age"), 150);
		ageTextField = new JTextField();
		lAge.add(labelAge);
		lAge.add(ageTextField);
		cp1.add(lAge);
		ageTextField.setEnabled(false);

		// OutputStep
		LinePanel lOutpuStep = new LinePanel();
		JWidthLabel labelStep = new JWidthLabel(
				Translator.swap("PTInitialDialog.step"), 150);
		// enableUI fills this with the tree age. okAction reads it into settings.outputStep.
		stepTextField = new JTextField();
		lOutpuStep.add(labelStep);
		lOutpuStep.add(stepTextField);
		cp1.add(lOutpuStep);
		stepTextField.setEnabled(false);

		// AgeRef
		LinePanel lAgeRef = new LinePanel();
		JWidthLabel labelAgeRef = new JWidthLabel(
				Translator.swap("PTInitialDialog.ageRef"), 150);
		ageRefTextField = new JTextField();
		lAgeRef.add(labelAgeRef);
		lAgeRef.add(ageRefTextField);
		cp1.add(lAgeRef);
		ageRefTextField.setEnabled(false);

		// Seed
		LinePanel lSeed = new LinePanel();
		JWidthLabel labelSeed = new JWidthLabel(
				Translator.swap("PTInitialDialog.seed"), 150);
		seedTextField = new JTextField();
		lSeed.add(labelSeed);
		lSeed.add(seedTextField);
		cp1.add(lSeed);
		seedTextField.setEnabled(false);

		// simulation mode
		LinePanel lStructureMode = new LinePanel();
		JWidthLabel labelStr = new JWidthLabel(
				Translator.swap("PTInitialDialog.structureMode"), 150);
		// The combo holds the enum constants themselves, so okAction can cast the selected item
		// straight back to StructureComplexity.
		structureModeCombo = new JComboBox(PTParameter.StructureComplexity.values());
		lStructureMode.add(labelStr);
		lStructureMode.add(structureModeCombo);
		structureModeCombo.setEnabled(false);
		cp1.add(lStructureMode);

		// lengthUnit 1
		LinePanel lLengthUnit1 = new LinePanel();
		JWidthLabel labelLU1 = new JWidthLabel(
				Translator.swap("PTInitialDialog.lengthUnit1"), 150);
		lUnit1TextField = new JTextField();
		lLengthUnit1.add(labelLU1);
		lLengthUnit1.add(lUnit1TextField);
		lUnit1TextField.setEnabled(false);
		cp1.add(lLengthUnit1);

		// lengthUnit 2
		LinePanel lLengthUnit2 = new LinePanel();
		JWidthLabel labelLU2 = new JWidthLabel(
				Translator.swap("PTInitialDialog.lengthUnit2"), 150);
		lUnit2TextField = new JTextField();
		lLengthUnit2.add(labelLU2);
		lLengthUnit2.add(lUnit2TextField);
		lUnit2TextField.setEnabled(false);
		cp1.add(lLengthUnit2);

		// lengthUnit 3
		LinePanel lLengthUnit3 = new LinePanel();
		JWidthLabel labelLU3 = new JWidthLabel(
				Translator.swap("PTInitialDialog.lengthUnit3"), 150);
		lUnit3TextField = new JTextField();
		lLengthUnit3.add(labelLU3);
		lLengthUnit3.add(lUnit3TextField);
		lUnit3TextField.setEnabled(false);
		cp1.add(lLengthUnit3);

		// stem simplification
		LinePanel sSimplifStem = new LinePanel();
		JWidthLabel labelStempSimplif = new JWidthLabel(
				Translator.swap("PTInitialDialog.lengthUnitStem"), 150);
		stemSimplifTextField = new JTextField();
		sSimplifStem.add(labelStempSimplif);
		sSimplifStem.add(stemSimplifTextField);
		stemSimplifTextField.setEnabled(false);
		cp1.add(sSimplifStem);

		// stem cylinder details
		LinePanel sCylinderStem = new LinePanel();
		JWidthLabel labelStempCylinder = new JWidthLabel(
				Translator.swap("PTInitialDialog.stemCylinderDetail"), 150);
		stemCylinderDetailTextField = new JTextField();
		sCylinderStem.add(labelStempCylinder);
		sCylinderStem.add(stemCylinderDetailTextField);
		stemCylinderDetailTextField.setEnabled(false);
		cp1.add(sCylinderStem);

		// Both mode check boxes share one row and are copied into param as booleans by okAction.
		LinePanel lBananaMusa = new LinePanel();
		bananaMusament = new JCheckBox(
				Translator.swap("PTInitialDialog.bananaMode"));
		lBananaMusa.add(bananaMusament);
		bananaMusament.setEnabled(false);
		sheathMode = new JCheckBox(
				Translator.swap("PTInitialDialog.sheathMode"));
		lBananaMusa.add(sheathMode);
		sheathMode.setEnabled(false);
		cp1.add(lBananaMusa);

		return cp1;
	}

	/**
	 * Creates all GUI components of this dialog.
	 */
	private void createUI() {

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add(createGeneralPanel());

		// enableUI reads every value from param, so it may only run when parameters already exist.
		if (param != null) {
			enableUI();
		}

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

		// Pressing Enter in the dialog fires the OK button, which runs okAction.
		setDefaultButton(ok);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(controlPanel, BorderLayout.SOUTH);
	}

	/**
	 * ActionListener implementation.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {

		// Refresh re-parses the current file into a new object. Changes made through the edit
		// dialog are lost, and enableUI overwrites any unsaved text in the fields.
		if (evt.getSource().equals(refreshFile)) {
			try {
				// The principes2014 parser builds the object, which is stored in a field typed as
				// the general PTParameter.
				param = new jeeb.workspace.principes.principes2014.PTParameter(
						settings.paramFileName);
				enableUI();
			} catch (Exception e) {
				MessageDialog.print(this, e.getMessage());
			}
		} else if (evt.getSource().equals(browseFile)) {
			// The chooser opens in the directory remembered under xplo.principes.path.
			JFileChooser chooser = new JFileChooser(
					Settings.getProperty("xplo.principes.path", ""));

			int returnVal = chooser.showDialog(this, null);
			if (returnVal == JFileChooser.APPROVE_OPTION) {

				// load selected file
				Settings.setProperty("xplo.principes.path", chooser
						.getSelectedFile().getParent());
				// The directory was saved just above, before parsing. It is remembered even when
				// the chosen file fails to load.
				try {
					// The file name is stored only after parsing succeeds. If the constructor
					// throws, the settings keep the previous path.
					param = new jeeb.workspace.principes.principes2014.PTParameter(
							chooser.getSelectedFile().getAbsolutePath());
					settings.paramFileName = chooser.getSelectedFile()
							.getAbsolutePath();
					enableUI();
				} catch (Exception e) {
					MessageDialog.print(this, e.getMessage());
				}
			}
		} else if (evt.getSource().equals(editFile)) {
			try {
				// Edit can be pressed before anything is loaded only if enableUI has already run.
				// In that case param is read lazily from settings.paramFileName.
				if (param == null) {

					param = new jeeb.workspace.principes.principes2014.PTParameter(
							settings.paramFileName);
				}
				// The dialog edits param in place. A valid close therefore only needs enableUI to
				// copy the new values into the fields.
				SimpleAutoDialog<PTParameter> dlg = new SimpleAutoDialog<PTParameter>(
						param, true);
				dlg.setSize(500, 500);
				dlg.setVisible(true);
				if (dlg.isValidDialog()) {
					enableUI();
				} else {
					dlg.dispose();
				}
			} catch (Exception e) {
				// Failures here are shown to the user.
				MessageDialog.print(this, e.getMessage());
			}
		} else if (evt.getSource().equals(ok)) {
			okAction();
		} else if (evt.getSource().equals(cancel)) {
			// Cancel only clears the validity flag. The settings and param are left as they were.
			setValidDialog(false);
		}
	}

	// ------------------------------------------------------------
	// Called by button ok when user has correctly entered some
	// parameters.
	// ------------------------------------------------------------
	private void okAction() {
		try {
			// Loading here runs enableUI first, which replaces the field text with the file's
			// values before the fields are parsed below. A missing or bad file goes to the outer
			// catch.
			if (param == null) {

				param = new jeeb.workspace.principes.principes2014.PTParameter(
						settings.paramFileName);
				enableUI();
			}
			// Fields are parsed in order. A NumberFormatException stops at the first bad field,
			// leaving earlier setters already applied to param while settings stay untouched.
			param.setTreeAge(Double.parseDouble(ageTextField.getText()));
			// enableUI shows these values through Double.toString, for example "12.0". They are
			// therefore parsed as doubles and truncated to int; "12.0" gives 12.
			param.setTreeRandomSeed((int) Double.parseDouble(seedTextField.getText()));
			param.setStructureReference((int) Double.parseDouble(ageRefTextField.getText()));
			param.setStructureComplexity((PTParameter.StructureComplexity) structureModeCombo.getSelectedItem());

			param.setGeomLenghtUnit1(Double.parseDouble(lUnit1TextField.getText()));
			param.setGeomLenghtUnit2(Double.parseDouble(lUnit2TextField.getText()));
			param.setGeomLenghtUnit3(Double.parseDouble(lUnit3TextField.getText()));

			// These two fields are shown with Integer.toString and parsed with Integer.parseInt. A
			// value typed as "3.0" throws and aborts OK.
			param.setStemSimplification(Integer.parseInt(stemSimplifTextField.getText()));
			param.setStemCylinderDetail(Integer
					.parseInt(stemCylinderDetailTextField.getText()));

			param.setBananaMode(bananaMusament.isSelected());
			param.setSheathMode(sheathMode.isSelected());

			// The step is truncated, so "7.9" becomes 7.
			settings.outputStep = (int) Double.parseDouble(stepTextField
					.getText());
			settings.param = param;

			// Example: with a tree age of 10.5 and a step of 12, outputStep becomes (int) 10.5 =
			// 10, and the message shows 10.5.
			if (settings.outputStep > param.getTreeAge()) {
				settings.outputStep = (int) param.getTreeAge();
				MessageDialog.print(this,
						Translator.swap("PTInitialDialog.outputStepSuperiorToTreeAge")
								+ " " + param.getTreeAge());
			}

			// The dialog is first marked valid. A null initial scene from buildInitScene clears
			// the flag again, and so does an exception from buildInitScene.
			setValidDialog(true);

			// Build the initial scene before handing the parameters over
			try {
				// Runs after settings.param is assigned, so the scene is built from the values
				// just parsed.
				settings.buildInitScene(model);
				if (settings.getInitScene() == null) {
					// The initial scene could not be built
					setValidDialog(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				setValidDialog(false);
				MessageDialog.print(this, e.getMessage());
			}
			// Called whether or not the scene was built. The validity flag set above tells the
			// caller the outcome.
			setInitialParameters(settings);

		} catch (Exception e) {
			// A parse failure lands here before setValidDialog(true) runs, so the validity flag
			// keeps its earlier value.
			MessageDialog.print(this, e.getMessage());
		}

	}

	/**
	 * Precondition: param is non-null. Each field is enabled and overwritten from param, so any
	 * text not yet committed by OK is replaced. It is called after every successful load or edit
	 * and from createUI.
	 */
	private void enableUI() {

		// parameter file
		fileTextField.setText(settings.paramFileName);
		editFile.setEnabled(true);

		// version
		versionTextField.setEnabled(true);
		versionTextField.setText(param.getVersion());

		// TreeName
		nameTextField.setEnabled(true);
		nameTextField.setText(param.getTreeName());

		// Tree Age
		ageTextField.setEnabled(true);
		ageTextField.setText(Double.toString(param.getTreeAge()));
		// Output age
		stepTextField.setEnabled(true);
		// The output step defaults to the full tree age. That default passes the clamp in okAction
		// unchanged.
		stepTextField.setText(Double.toString(param.getTreeAge()));
		// Structure Ref
		ageRefTextField.setEnabled(true);
		// Double.toString renders a whole number such as 5 as "5.0". okAction reads this field,
		// and the seed field, through Double.parseDouble for that reason.
		ageRefTextField.setText(Double.toString(param.getStructureReference()));
		// seed
		seedTextField.setEnabled(true);
		seedTextField.setText(Double.toString(param.getTreeRandomSeed()));

		// model type
		structureModeCombo.setEnabled(true);
		// Selecting the enum constant from param keeps the combo in step with the file's structure
		// complexity.
		structureModeCombo.setSelectedItem(param.getStructureComplexity());

		// LengthUnit 1
		lUnit1TextField.setEnabled(true);
		lUnit1TextField.setText(Double.toString(param.getGeomLenghtUnit1()));
		// LengthUnit 2
		lUnit2TextField.setEnabled(true);
		lUnit2TextField.setText(Double.toString(param.getGeomLenghtUnit2()));
		// LengthUnit 3
		lUnit3TextField.setEnabled(true);
		lUnit3TextField.setText(Double.toString(param.getGeomLenghtUnit3()));

		// stem details
		stemSimplifTextField.setEnabled(true);
		// Integer.toString is used here, matching the Integer.parseInt that okAction applies to
		// these two fields.
		stemSimplifTextField.setText(Integer.toString(param.getStemSimplification()));
		stemCylinderDetailTextField.setEnabled(true);
		stemCylinderDetailTextField.setText(Integer.toString(param.getStemCylinderDetail()));

		// Banana mode
		bananaMusament.setEnabled(true);
		// The check boxes mirror the boolean flags and are written back with isSelected in
		// okAction.
		bananaMusament.setSelected(param.getBananaMode());
		sheathMode.setEnabled(true);
		sheathMode.setSelected(param.getSheathMode());

	}

}

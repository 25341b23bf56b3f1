/*
 * Modal dialog that gathers either bare-soil extensions or a plants file for the digiplante01
 * model. On OK it checks only the chosen option, copies the values into the model's
 * Dig01InitialParameters and builds the initial scene. It also stores the values in Settings,
 * which fill the fields the next time the dialog opens.
 */
package jeeb.simeo.module.digiplante01.gui;

import capsis.commongui.InitialDialog;
import capsis.kernel.GModel;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import jeeb.lib.util.Check;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.digiplante01.model.Dig01InitialParameters;
import jeeb.simeo.module.digiplante01.model.Dig01Model;

/**
 * The initial dialog of the digiplante01 module: a bare soil (x and y extensions, m) or a file of
 * plants (an "x y" file or a Digiplante export).
 */
public class Dig01InitialDialog extends InitialDialog {

	private Dig01Model model;
	private JRadioButton bareSoil = new JRadioButton(Translator.swap("Dig01InitialDialog.bareSoil"), true);
	private JRadioButton fromFile = new JRadioButton(Translator.swap("Dig01InitialDialog.fromFile"));
	/**
	 * Fields start with the values stored on the last successful OK, or 50 m and an empty file
	 * name.
	 */
	private JTextField xExtension = new JTextField(Settings.getProperty("dig01.init.xExtension", "50"), 8);
	private JTextField yExtension = new JTextField(Settings.getProperty("dig01.init.yExtension", "50"), 8);
	private JTextField fileName = new JTextField(Settings.getProperty("dig01.init.fileName", ""), 20);

	public Dig01InitialDialog(GModel model) {
		this.model = (Dig01Model) model;
		setTitle(Translator.swap("Dig01InitialDialog.title"));
		ButtonGroup g = new ButtonGroup();
		g.add(bareSoil);
		g.add(fromFile);
		JButton browse = new JButton(Translator.swap("Shared.browse"));
		// A file picked with Browse also switches the choice to "from file".
		browse.addActionListener(e -> {
			JFileChooser c = new JFileChooser(fileName.getText());
			if (c.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				fileName.setText(c.getSelectedFile().getAbsolutePath());
				fromFile.setSelected(true);
			}
		});
		JPanel p = new JPanel(new GridLayout(0, 2));
		p.add(bareSoil);
		p.add(new JLabel());
		p.add(new JLabel(Translator.swap("Dig01InitialDialog.xExtension_m")));
		p.add(xExtension);
		p.add(new JLabel(Translator.swap("Dig01InitialDialog.yExtension_m")));
		p.add(yExtension);
		p.add(fromFile);
		p.add(browse);
		p.add(new JLabel(Translator.swap("Dig01InitialDialog.fileName")));
		p.add(fileName);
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
		// The dialog is modal, so setVisible blocks the constructor until the dialog is closed.
		setModal(true);
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	private void okAction() {
		Dig01InitialParameters settings = model.getSettings();
		// Extensions are checked only for bare soil, and the file name only when reading from a
		// file. Whichever field is unused may hold anything.
		if (bareSoil.isSelected()
				&& (!Check.isDouble(xExtension.getText().trim()) || !Check.isDouble(yExtension.getText().trim()))) {
			MessageDialog.print(this, Translator.swap("Dig01InitialDialog.extensionsShouldBeNumbers"));
			return;
		}
		if (!bareSoil.isSelected() && !Check.isFile(fileName.getText().trim())) {
			MessageDialog.print(this, Translator.swap("Dig01InitialDialog.wrongFileName"));
			return;
		}
		try {
			// Only the fields of the chosen option are written; those of the other option keep
			// their earlier values.
			settings.initBareSoil = bareSoil.isSelected();
			if (settings.initBareSoil) {
				settings.initXExtension = Check.doubleValue(xExtension.getText().trim());
				settings.initYExtension = Check.doubleValue(yExtension.getText().trim());
				// Values are stored before the scene is built, so they are remembered even when
				// building fails.
				Settings.setProperty("dig01.init.xExtension", "" + settings.initXExtension);
				Settings.setProperty("dig01.init.yExtension", "" + settings.initYExtension);
			} else {
				settings.initFileName = fileName.getText().trim();
				Settings.setProperty("dig01.init.fileName", settings.initFileName);
			}
			// The scene is built before the parameters are handed over, so a failure here leaves
			// the dialog open and not valid, and the user can correct the input.
			settings.buildInitScene(model);
			setInitialParameters(settings);
		} catch (Exception e) {
			Log.println(Log.ERROR, "Dig01InitialDialog.okAction ()", "Could not build initial scene", e);
			MessageDialog.print(this, Translator.swap("Dig01InitialDialog.couldNotBuildInitialSceneSeeLog"), e);
			return;
		}
		// This is reached only after a successful build; cancel and every failed check return
		// without it.
		setValidDialog(true);
	}

}

/*
 * Fills the GLpbm initial parameters from a modal dialog, with either a bare soil of given x and y
 * extensions or a file of plant locations. okAction checks only the chosen input and writes it
 * into the settings object from the model. It saves the input in Settings and adds default
 * GreenLab settings when there are none. It then builds the initial scene, and marks the dialog
 * valid only if that succeeds. The species file comes from a classpath resource next to GlpModel,
 * copied to a temporary file when the resource is not a plain file.
 */
package jeeb.simeo.module.glpbm.gui;

import capsis.commongui.InitialDialog;
import capsis.kernel.GModel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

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
import jeeb.simeo.module.glpbm.model.GlpInitialParameters;
import jeeb.simeo.module.glpbm.model.GlpModel;
import jeeb.workspace.gl5.gui.GLSettingsAuto;
import jeeb.workspace.gl5.kernel.GLUtil;

/**
 * The initial dialog of the GLpbm module: a bare soil (x and y extensions, m) or a file of plants
 * (an "x y" file); the GreenLab settings are the default ones with biomass, for the black pine of
 * the module's species file.
 */
public class GlpInitialDialog extends InitialDialog {

	private GlpModel model;
	private JRadioButton bareSoil = new JRadioButton(Translator.swap("GlpInitialDialog.bareSoil"), true);
	private JRadioButton fromFile = new JRadioButton(Translator.swap("GlpInitialDialog.fromFile"));
	/**
	 * The extension fields start from the last saved values, 50 m by default; the file name starts
	 * empty.
	 */
	private JTextField xExtension = new JTextField(Settings.getProperty("glpbm.init.xExtension", "50"), 8);
	private JTextField yExtension = new JTextField(Settings.getProperty("glpbm.init.yExtension", "50"), 8);
	private JTextField fileName = new JTextField(Settings.getProperty("glpbm.init.fileName", ""), 20);

	public GlpInitialDialog(GModel model) {
		this.model = (GlpModel) model;
		setTitle(Translator.swap("GlpInitialDialog.title"));
		ButtonGroup g = new ButtonGroup();
		g.add(bareSoil);
		g.add(fromFile);
		JButton browse = new JButton(Translator.swap("Shared.browse"));
		browse.addActionListener(e -> {
			JFileChooser c = new JFileChooser(fileName.getText());
			// Choosing a file also selects the file option, so the chosen file is the one checked
			// and used.
			if (c.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				fileName.setText(c.getSelectedFile().getAbsolutePath());
				fromFile.setSelected(true);
			}
		});
		JPanel p = new JPanel(new GridLayout(0, 2));
		p.add(bareSoil);
		p.add(new JLabel());
		p.add(new JLabel(Translator.swap("GlpInitialDialog.xExtension_m")));
		p.add(xExtension);
		p.add(new JLabel(Translator.swap("GlpInitialDialog.yExtension_m")));
		p.add(yExtension);
		p.add(fromFile);
		p.add(browse);
		p.add(new JLabel(Translator.swap("GlpInitialDialog.fileName")));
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
		setModal(true);
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	private void okAction() {
		GlpInitialParameters settings = model.getSettings();
		// Only the fields of the chosen option are checked. Bad extensions do not block a file
		// choice, and the file name is not checked on bare soil.
		if (bareSoil.isSelected()
				&& (!Check.isDouble(xExtension.getText().trim()) || !Check.isDouble(yExtension.getText().trim()))) {
			MessageDialog.print(this, Translator.swap("GlpInitialDialog.extensionsShouldBeNumbers"));
			return;
		}
		if (!bareSoil.isSelected() && !Check.isFile(fileName.getText().trim())) {
			MessageDialog.print(this, Translator.swap("GlpInitialDialog.wrongFileName"));
			return;
		}
		try {
			settings.initBareSoil = bareSoil.isSelected();
			if (settings.initBareSoil) {
				settings.initXExtension = Check.doubleValue(xExtension.getText().trim());
				settings.initYExtension = Check.doubleValue(yExtension.getText().trim());
				// The parsed double is saved, so an entry of "50" comes back as "50.0" the next
				// time.
				Settings.setProperty("glpbm.init.xExtension", "" + settings.initXExtension);
				Settings.setProperty("glpbm.init.yExtension", "" + settings.initYExtension);
			} else {
				settings.initFileName = fileName.getText().trim();
				Settings.setProperty("glpbm.init.fileName", settings.initFileName);
			}
			// GreenLab settings that are already there are kept untouched; these defaults are set
			// only when there are none.
			if (settings.greenlabSettings == null) {
				// GlpModel draws germination dates from the species plug-in, which GreenLab builds
				// for the pine model type from a species file: the module's black pine file
				settings.greenlabSettings = new GLSettingsAuto();
				settings.greenlabSettings.modelType = GLUtil.GLModelType.EFM_PNN;
				settings.greenlabSettings.specificFileName = speciesFileName();
				// the population results (biomass, grain, leaf surface) need the biomass mode, a leaf
				// and a female fruit per metamer
				settings.greenlabSettings.biomassMode = GLUtil.GLBiomassMode.BiomassNormal;
				// Gives one leaf and one female fruit per metamer for every physiological age from
				// 0 to maxPhyAge - 1.
				for (int i = 0; i < settings.greenlabSettings.maxPhyAge; i++) {
					settings.greenlabSettings.automaton.leafNbInMetamer.set(i, 1);
					settings.greenlabSettings.automaton.femaleFruitNbInMetamer.set(i, 1);
				}
			}
			// The scene is built before setInitialParameters, so parameters whose scene failed are
			// never handed on. After such an error the dialog stays open and is not marked valid.
			settings.buildInitScene(model);
			setInitialParameters(settings);
		} catch (Exception e) {
			Log.println(Log.ERROR, "GlpInitialDialog.okAction ()", "Could not build initial scene", e);
			MessageDialog.print(this, Translator.swap("GlpInitialDialog.couldNotBuildInitialSceneSeeLog"), e);
			return;
		}
		setValidDialog(true);
	}

	/**
	 * A resource that is a plain file is used where it lies. Otherwise, for example inside a jar,
	 * it is copied to a temporary file that is deleted when the JVM exits, because the GreenLab
	 * settings take a file name.
	 */
	private static String speciesFileName() throws Exception {
		URL url = GlpModel.class.getResource("blackPineSpecies.txt");
		if ("file".equals(url.getProtocol()))
			return Paths.get(url.toURI()).toString();
		Path copy = Files.createTempFile("blackPineSpecies", ".txt");
		copy.toFile().deleteOnExit();
		try (InputStream in = url.openStream()) {
			Files.copy(in, copy, StandardCopyOption.REPLACE_EXISTING);
		}
		return copy.toString();
	}

}

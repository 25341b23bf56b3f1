/*
 * Modal dialog that collects the starting settings of the Edito module and builds the initial
 * scene from them. The constructor lays out two independent radio groups in a two-column grid:
 * bare soil or ops file, and flat, slope or height map. The text fields are prefilled from saved
 * settings, and the constructor then shows the dialog. okAction checks only the fields that the
 * chosen options use and copies them into the model's EditoInitialParameters. It then builds the
 * scene and, only after that succeeds, saves some field values for the next opening.
 */
package jeeb.simeo.module.edito.gui;

import capsis.commongui.InitialDialog;
import capsis.kernel.GModel;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import jeeb.simeo.module.edito.model.EditoInitialParameters;
import jeeb.simeo.module.edito.model.EditoModel;

/**
 * The initial dialog of the Edito module: a bare soil (its extension, flat, a slope or a height
 * map image) or a scene of an .ops file, and optionally a pavement.
 */
public class EditoInitialDialog extends InitialDialog {

	private EditoModel model;
	private JRadioButton bareSoil = new JRadioButton(Translator.swap("EditoInitialDialog.bareSoil"), true);
	private JRadioButton opsFile = new JRadioButton(Translator.swap("EditoInitialDialog.opsFile"));
	/**
	 * This group is separate from bareSoil/opsFile, so it stays selectable in ops mode, and its
	 * three flags are still copied into the parameters.
	 */
	private JRadioButton flat = new JRadioButton(Translator.swap("EditoInitialDialog.flatPlane"), true);
	private JRadioButton slope = new JRadioButton(Translator.swap("EditoInitialDialog.slope"));
	private JRadioButton heightMap = new JRadioButton(Translator.swap("EditoInitialDialog.heightMap"));
	/**
	 * Each field reads edito.init.<key> from the settings, else its default. okAction saves back
	 * only the two extensions and the two file names; the other keys are read here but never
	 * written.
	 */
	private JTextField xExtension = field("xExtension", "50");
	private JTextField yExtension = field("yExtension", "50");
	private JTextField slopeAzimut = field("slopeAzimut", "0");
	private JTextField slopeElevation = field("slopeElevation", "10");
	private JTextField zMin = field("heightMapZMin", "0");
	private JTextField zMax = field("heightMapZMax", "10");
	private JTextField heightMapFileName = field("heightMapFileName", "");
	private JTextField opsFileName = field("opsFileName", "");
	private JCheckBox paveGround = new JCheckBox(Translator.swap("EditoInitialDialog.paveGround"));
	private JTextField cobblestoneXSize = field("cobblestoneXSize_cm", "100");
	private JTextField cobblestoneYSize = field("cobblestoneYSize_cm", "100");

	private static JTextField field(String key, String value) {
		return new JTextField(Settings.getProperty("edito.init." + key, value), 10);
	}

	public EditoInitialDialog(GModel model) {
		this.model = (EditoModel) model;
		setTitle(Translator.swap("EditoInitialDialog.title"));
		ButtonGroup g1 = new ButtonGroup();
		g1.add(bareSoil);
		g1.add(opsFile);
		ButtonGroup g2 = new ButtonGroup();
		g2.add(flat);
		g2.add(slope);
		g2.add(heightMap);
		// Zero rows lets the grid grow; each row is a label and its field, or an option and an
		// empty label that keeps the two columns aligned.
		JPanel p = new JPanel(new GridLayout(0, 2));
		p.add(bareSoil);
		p.add(new JLabel());
		add(p, "xExtension_m", xExtension);
		add(p, "yExtension_m", yExtension);
		p.add(flat);
		p.add(new JLabel());
		p.add(slope);
		p.add(new JLabel());
		add(p, "slopeAzimut_deg", slopeAzimut);
		add(p, "slopeElevation_deg", slopeElevation);
		p.add(heightMap);
		// The browse button beside an option fills the file name field and selects that option.
		p.add(browse(heightMapFileName, heightMap));
		add(p, "heightMapFileName", heightMapFileName);
		add(p, "heightMapZMin_m", zMin);
		add(p, "heightMapZMax_m", zMax);
		p.add(opsFile);
		p.add(browse(opsFileName, opsFile));
		add(p, "opsFileName", opsFileName);
		p.add(paveGround);
		p.add(new JLabel());
		add(p, "cobblestoneXSize_cm", cobblestoneXSize);
		add(p, "cobblestoneYSize_cm", cobblestoneYSize);
		JButton ok = new JButton(Translator.swap("Shared.ok"));
		JButton cancel = new JButton(Translator.swap("Shared.cancel"));
		ok.addActionListener(e -> okAction());
		// Cancel follows the same path as the Escape key.
		cancel.addActionListener(e -> escapePressed());
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(p, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultButton(ok);
		// setVisible on a modal dialog blocks, so the constructor returns only after the user
		// closes the dialog.
		setModal(true);
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	private static void add(JPanel p, String key, JTextField f) {
		p.add(new JLabel(Translator.swap("EditoInitialDialog." + key)));
		p.add(f);
	}

	/**
	 * The chooser opens at the field's current text; only an approved choice changes the field and
	 * selects the matching option.
	 */
	private JButton browse(final JTextField f, final JRadioButton option) {
		JButton b = new JButton(Translator.swap("Shared.browse"));
		b.addActionListener(e -> {
			JFileChooser c = new JFileChooser(f.getText());
			if (c.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				f.setText(c.getSelectedFile().getAbsolutePath());
				option.setSelected(true);
			}
		});
		return b;
	}

	/**
	 * Stops at the first field that is not a number and shows one message; the caller then
	 * returns, so the dialog stays open.
	 */
	private boolean numbers(JTextField... fields) {
		for (JTextField f : fields) {
			if (!Check.isDouble(f.getText().trim())) {
				MessageDialog.print(this, Translator.swap("EditoInitialDialog.numberExpected"));
				return false;
			}
		}
		return true;
	}

	/**
	 * Called only on fields that numbers has already accepted.
	 */
	private static double d(JTextField f) {
		return Check.doubleValue(f.getText().trim());
	}

	private void okAction() {
		EditoInitialParameters ip = model.getSettings();
		if (bareSoil.isSelected()) {
			// Short-circuit evaluation checks the slope or height map fields only when that option
			// is chosen: with flat selected, a non-numeric slope azimut is ignored.
			if (!numbers(xExtension, yExtension) || slope.isSelected() && !numbers(slopeAzimut, slopeElevation)
					|| heightMap.isSelected() && !numbers(zMin, zMax)) {
				return;
			}
			if (heightMap.isSelected() && !Check.isFile(heightMapFileName.getText().trim())) {
				MessageDialog.print(this, Translator.swap("EditoInitialDialog.wrongHeightMapFileName"));
				return;
			}
		} else if (!Check.isFile(opsFileName.getText().trim())) {
			MessageDialog.print(this, Translator.swap("EditoInitialDialog.wrongOpsFileName"));
			return;
		}
		// The cobblestone sizes are checked in both modes whenever paving is ticked.
		if (paveGround.isSelected() && !numbers(cobblestoneXSize, cobblestoneYSize)) {
			return;
		}
		try {
			// Only the values of the chosen options are assigned; the others keep what the shared
			// parameters object already held, e.g. slopeAzimut stays unchanged when flat is
			// chosen.
			ip.initBareSoil = bareSoil.isSelected();
			if (ip.initBareSoil) {
				ip.initXExtension = d(xExtension);
				ip.initYExtension = d(yExtension);
			}
			ip.flatPlane = flat.isSelected();
			ip.slope = slope.isSelected();
			ip.heightMapOption = heightMap.isSelected();
			if (ip.initBareSoil && ip.slope) {
				ip.slopeAzimut = d(slopeAzimut);
				ip.slopeElevation = d(slopeElevation);
			}
			if (ip.initBareSoil && ip.heightMapOption) {
				ip.heightMapZMin = d(zMin);
				ip.heightMapZMax = d(zMax);
				ip.heightMapFileName = heightMapFileName.getText().trim();
			}
			// Copied in bare soil mode as well, even though it is used only in ops mode.
			ip.opsFileName = opsFileName.getText().trim();
			ip.paveGround = paveGround.isSelected();
			if (ip.paveGround) {
				ip.cobblestoneXSize_cm = d(cobblestoneXSize);
				ip.cobblestoneYSize_cm = d(cobblestoneYSize);
			}
			// If building throws, the parameters are already partly changed, but the settings are
			// not saved and the dialog is not marked valid.
			ip.buildInitScene(model);
			setInitialParameters(ip);
			// Saved only after a successful build, so a failed attempt does not replace the values
			// offered at the next opening.
			for (String[] kv : new String[][] {{"xExtension", xExtension.getText()}, {"yExtension", yExtension.getText()},
					{"opsFileName", opsFileName.getText()}, {"heightMapFileName", heightMapFileName.getText()}}) {
				Settings.setProperty("edito.init." + kv[0], kv[1].trim());
			}
		} catch (Exception e) {
			Log.println(Log.ERROR, "EditoInitialDialog.okAction ()", "Could not build initial scene", e);
			MessageDialog.print(this, Translator.swap("EditoInitialDialog.couldNotBuildInitialSceneSeeLog"), e);
			return;
		}
		// Reached only when every check and the build succeeded.
		setValidDialog(true);
	}

}

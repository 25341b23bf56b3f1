/*
 * Modal dialog that edits an MmrConfig in place. The fields start from values kept in Settings,
 * falling back to the config's own. Validate parses and checks them, then writes them to both the
 * config and Settings and marks the dialog valid. An incident light chosen through its button is
 * set on the config at once, so a later Cancel does not undo it.
 */
package jeeb.workspace.archimede.mmr;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Settings;
import jeeb.workspace.archimede.configuration.MmrConfig;
import jeeb.workspace.archimede.light.IncidentLightDialog;
import jeeb.workspace.archimede.scene.SceneModelDialog;

/**
 * Modal dialog editing an MmrConfig: number of pixels, toricity, image view and colour coding,
 * the incident light (IncidentLightDialog) and the radiative models of the scene
 * (SceneModelDialog). Validate needs an incident light; the values are also kept in Settings.
 */
public class MmrConfigurationDialog extends AmapDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	public MmrConfig mmrConfig;

	private JTextField nbPixels = new JTextField(8);
	private JCheckBox toricity = new JCheckBox("toricity");
	private JCheckBox imageView = new JCheckBox("image view");
	private JTextField colourIndex = new JTextField(3);
	private JButton light = new JButton("Incident light...");
	private JButton models = new JButton("Radiative models...");
	private JButton validate = new JButton("Validate");
	private JButton cancel = new JButton("Cancel");
	private JLabel status = new JLabel(" ");

	/**
	 * setModal must come before setVisible: on a modal dialog setVisible(true) blocks, so the
	 * constructor returns only once the dialog is closed.
	 */
	public MmrConfigurationDialog(MmrConfig config, JDialog owner) {
		super(owner);
		mmrConfig = config;
		setTitle("MMR configuration");
		createUI();
		pack();
		setModal(true);
		setVisible(true);
	}

	private void createUI() {
		// The second argument is the fallback used when Settings holds nothing for the key, so a
		// value saved by an earlier Validate wins over the config's current one.
		nbPixels.setText(Settings.getProperty("nbPixels", String.valueOf(mmrConfig.getNbPixels())));
		toricity.setSelected(Settings.getProperty("toricity", mmrConfig.isToricity()));
		imageView.setSelected(Settings.getProperty("imageView", mmrConfig.isImageView()));
		colourIndex.setText(Settings.getProperty("colourIndex", String.valueOf(mmrConfig.getColourIndex())));

		ColumnPanel parameters = new ColumnPanel("Parameters");
		LinePanel lp = new LinePanel();
		lp.add(new JLabel("Number of pixels"));
		lp.add(nbPixels);
		parameters.add(lp);
		lp = new LinePanel();
		lp.add(toricity);
		lp.add(imageView);
		parameters.add(lp);
		lp = new LinePanel();
		lp.add(new JLabel("Colour coding"));
		lp.add(colourIndex);
		parameters.add(lp);
		lp = new LinePanel();
		lp.add(light);
		lp.add(models);
		parameters.add(lp);
		light.addActionListener(this);
		models.addActionListener(this);

		JPanel controlPanel = new JPanel(new BorderLayout());
		controlPanel.setBorder(BorderFactory.createEmptyBorder(10, 8, 5, 8));
		LinePanel buttons = new LinePanel();
		buttons.add(validate);
		buttons.add(cancel);
		validate.addActionListener(this);
		cancel.addActionListener(this);
		controlPanel.add(status, BorderLayout.CENTER);
		controlPanel.add(buttons, BorderLayout.SOUTH);

		setLayout(new BorderLayout());
		add(parameters, BorderLayout.CENTER);
		add(controlPanel, BorderLayout.SOUTH);
		setDefaultButton(validate);
	}

	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource().equals(light)) {
			// The current light, possibly null, is handed to the sub-dialog; only a validated
			// sub-dialog replaces it.
			IncidentLightDialog dial = new IncidentLightDialog(this, mmrConfig.getIncidentLight());
			if (dial.isValidDialog()) mmrConfig.setIncidentLight(dial.getLight());
		} else if (evt.getSource().equals(models)) {
			new SceneModelDialog(this, mmrConfig.getScene());
		} else if (evt.getSource().equals(validate)) {
			// Both fields are parsed before any check, so one message covers either bad integer;
			// for instance "12a" stops here and leaves the config unchanged.
			int n, colour;
			try {
				n = Integer.parseInt(nbPixels.getText().trim());
				colour = Integer.parseInt(colourIndex.getText().trim());
			} catch (NumberFormatException e) {
				status.setText("Number of pixels and colour coding must be integers");
				return;
			}
			// Zero or negative pixel counts are refused; the colour index gets no range check.
			if (n <= 0) {
				status.setText("Number of pixels must be positive");
				return;
			}
			// A light can only be set through the Incident light button, and nothing is written to
			// the config until all three checks pass.
			if (mmrConfig.getIncidentLight() == null) {
				status.setText("Incident light is not set");
				return;
			}
			// The same values go to Settings, so the next dialog opened starts from them.
			mmrConfig.setNbPixels(n);
			mmrConfig.setToricity(toricity.isSelected());
			mmrConfig.setImageView(imageView.isSelected());
			mmrConfig.setColourCoding(colour);
			Settings.setProperty("nbPixels", n);
			Settings.setProperty("toricity", toricity.isSelected());
			Settings.setProperty("imageView", imageView.isSelected());
			Settings.setProperty("colourIndex", colour);
			setValidDialog(true);
		} else if (evt.getSource().equals(cancel)) {
			// Cancel writes nothing, leaving the config's pixel count, toricity, view and colour
			// coding as they were.
			setValidDialog(false);
		}
	}

}

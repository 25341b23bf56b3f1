package jeeb.lib.archimed2.editor;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTextField;

import jeeb.workspace.archimedes.raytracing.RadiativeModel;
import jeeb.lib.archimed2.raytracing.interceptionmodel.TranslucentModel;
import jeeb.lib.archimed2.raytracing.scatteringmodel.Lambertian;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;

/**
 * Edits a radiative model: a Lambertian scattering (reflectance, transmittance) and, for
 * surfaces, a transparency (a translucent interception model when it is above 0).
 */
public class RadiativeModelEditor extends ColumnPanel {

	private Component owner;
	private boolean volumicMode;
	private JTextField reflectance;
	private JTextField transmittance;
	private JTextField transparency;

	public RadiativeModelEditor(Component owner, boolean volumicMode) {
		this.owner = owner;
		this.volumicMode = volumicMode;
		reflectance = new JTextField("" + jeeb.lib.archimed2.scene.Scene.DEFAULT_REFLECTANCE, 5);
		transmittance = new JTextField("0", 5);
		transparency = new JTextField("0", 5);
		add(line("Reflectance (0-1)", reflectance));
		add(line("Transmittance (0-1)", transmittance));
		if (!volumicMode) {
			add(line("Transparency (0-1)", transparency));
		}
	}

	private static LinePanel line(String label, JTextField field) {
		LinePanel l = new LinePanel();
		l.add(new JLabel(label + " : "));
		l.addGlue();
		l.add(field);
		return l;
	}

	private static float value(JTextField f) {
		return Float.parseFloat(f.getText().trim());
	}

	/**
	 * True when the values are numbers in 0..1 and reflectance plus transmittance is at most 1;
	 * otherwise tells the user and returns false.
	 */
	public boolean allCorrect() {
		try {
			float r = value(reflectance), t = value(transmittance), p = value(transparency);
			if (r < 0 || r > 1 || t < 0 || t > 1 || p < 0 || p > 1) {
				MessageDialog.print(owner, "Values must be between 0 and 1");
				return false;
			}
			if (r + t > 1) {
				MessageDialog.print(owner, "Reflectance + transmittance must not exceed 1");
				return false;
			}
		} catch (NumberFormatException e) {
			MessageDialog.print(owner, "Values must be numbers");
			return false;
		}
		return true;
	}

	/**
	 * The edited model; call allCorrect first.
	 */
	public RadiativeModel getModel() {
		float p = value(transparency);
		return new RadiativeModel(new Lambertian(value(reflectance), value(transmittance)),
				!volumicMode && p > 0 ? new TranslucentModel(p) : null);
	}
}

/*
 * Edits a Lambertian model through two text fields laid out in a column panel, one line each for
 * reflectance and transmittance. The model handed out is rebuilt from the fields on each request.
 */
package jeeb.workspace.archimede.light;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.workspace.archimede.util.ModelUI;

/**
 * Editor of a Lambertian model: its reflectance and transmittance.
 */
public class LambertianUI extends ModelUI {

	private LambertianModel model;
	private JTextField reflectance = new JTextField(6);
	private JTextField transmittance = new JTextField(6);
	private JPanel panel;

	/**
	 * The default editor starts from a model with zero reflectance and zero transmittance.
	 */
	public LambertianUI() {
		this(new LambertianModel(0f, 0f));
	}

	public LambertianUI(LambertianModel model) {
		this.model = model;
		reflectance.setText(String.valueOf(model.getReflectance()));
		transmittance.setText(String.valueOf(model.getTransmittance()));
		ColumnPanel cp = new ColumnPanel();
		LinePanel lp = new LinePanel();
		lp.add(new JLabel("reflectance"));
		lp.add(reflectance);
		cp.add(lp);
		lp = new LinePanel();
		lp.add(new JLabel("transmittance"));
		lp.add(transmittance);
		cp.add(lp);
		panel = cp;
	}

	@Override
	public JPanel getPanel() {
		return panel;
	}

	@Override
	public RadiativeModel getModel() {
		// The fields are read first, so edits made since construction are returned; the model
		// passed in is replaced, not changed.
		getValues();
		return model;
	}

	@Override
	public void getValues() {
		// Text that is not a float makes parseFloat throw NumberFormatException, not caught here,
		// and the previous model is then kept.
		model = new LambertianModel(Float.parseFloat(reflectance.getText().trim()),
				Float.parseFloat(transmittance.getText().trim()));
	}

}

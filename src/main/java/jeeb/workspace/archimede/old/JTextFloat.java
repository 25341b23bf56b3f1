package jeeb.workspace.archimede.old;

import javax.swing.JTextField;

/**
 * A text field holding a float.
 */
public class JTextFloat {

	private JTextField field = new JTextField(5);

	/** Returns the field, showing the given value. */
	public JTextField edit(float value) {
		field.setText(String.valueOf(value));
		return field;
	}

	public float getValue() {
		return Float.parseFloat(field.getText().trim());
	}

	public String getText() {
		return field.getText();
	}

}

package jeeb.workspace.archimede.old;

import javax.swing.JTextField;

/**
 * A text field holding an integer.
 */
public class JTextInt {

	private JTextField field = new JTextField(5);

	/** Returns the field, showing the given value. */
	public JTextField edit(int value) {
		field.setText(String.valueOf(value));
		return field;
	}

	public int getValue() {
		return Integer.parseInt(field.getText().trim());
	}

	public String getText() {
		return field.getText();
	}

}

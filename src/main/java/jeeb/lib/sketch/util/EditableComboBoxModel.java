package jeeb.lib.sketch.util;

import javax.swing.DefaultComboBoxModel;

/**
 * The model of a combo box whose list of choices changes (elements added and removed).
 */
public class EditableComboBoxModel extends DefaultComboBoxModel<Object> {

	public EditableComboBoxModel() {
		super();
	}

	public EditableComboBoxModel(Object[] items) {
		super(items);
	}

}

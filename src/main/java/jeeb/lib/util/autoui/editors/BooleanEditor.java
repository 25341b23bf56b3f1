/*
 * Maps a Boolean field to the selection of one check box.
 */
package jeeb.lib.util.autoui.editors;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Edits a boolean in a check box.
 */
public class BooleanEditor extends ValueEditor<Boolean> {

	protected JCheckBox box = new JCheckBox();

	@Override
	public JComponent getEditorComponent() {
		return box;
	}

	@Override
	public void setValue(Boolean value) {
		// A null value leaves the box unchecked, so getValue then returns false, not null.
		box.setSelected(value != null && value);
	}

	@Override
	public Boolean getValue() {
		return box.isSelected();
	}
}

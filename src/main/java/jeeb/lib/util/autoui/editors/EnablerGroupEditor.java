package jeeb.lib.util.autoui.editors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A boolean check box that enables the other editors of its group when checked and disables them
 * when not.
 */
public class EnablerGroupEditor extends BooleanEditor implements ActionListener {

	public EnablerGroupEditor() {
		box.addActionListener(this);
	}

	@Override
	public void setValue(Boolean value) {
		super.setValue(value);
		applyToGroup();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		applyToGroup();
	}

	/** Enables or disables the other editors of the group, following the box. */
	public void applyToGroup() {
		if (parent != null && hints != null) parent.setGroupEnabled(hints.group(), box.isSelected(), box);
	}
}

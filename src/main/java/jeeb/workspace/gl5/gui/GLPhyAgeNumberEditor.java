package jeeb.workspace.gl5.gui;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import jeeb.lib.util.autoui.editors.ValueEditor;

/**
 * Edits the number of physiological ages of a GLSettingsAuto. Reading the value resizes every
 * list indexed by physiological age of the edited settings (addNewPhyAge, removePhyAge).
 */
public class GLPhyAgeNumberEditor extends ValueEditor<Integer> {

	private JSpinner spinner = new JSpinner(new SpinnerNumberModel(1, 1, 99, 1));

	@Override
	public JComponent getEditorComponent() {
		return spinner;
	}

	@Override
	public void setValue(Integer value) {
		spinner.setValue(value == null ? 1 : value);
	}

	@Override
	public Integer getValue() throws Exception {
		int n = (Integer) spinner.getValue();
		if (parent != null && parent.getEditedObject() instanceof GLSettingsAuto) {
			GLSettingsAuto gs = (GLSettingsAuto) parent.getEditedObject();
			while (gs.maxPhyAge < n) gs.addNewPhyAge();
			while (gs.maxPhyAge > n) gs.removePhyAge();
		}
		return n;
	}
}

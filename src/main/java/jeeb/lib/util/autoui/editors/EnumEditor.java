/*
 * Fills a combo box with the enum constants of the field's type at init, so setValue and getValue
 * go straight through the combo's selection.
 */
package jeeb.lib.util.autoui.editors;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import jeeb.lib.util.autoui.annotations.Editor;

/**
 * Chooses a constant of an enum in a combo box.
 */
public class EnumEditor extends ValueEditor<Object> {

	protected JComboBox<Object> combo = new JComboBox<Object>();

	@Override
	public void init(Class<?> type, Editor hints) {
		super.init(type, hints);
		// Constants come in declaration order; the type must be an enum, since other classes give
		// null here.
		for (Object c : type.getEnumConstants())
			combo.addItem(c);
	}

	@Override
	public JComponent getEditorComponent() {
		return combo;
	}

	@Override
	public void setValue(Object value) {
		combo.setSelectedItem(value);
	}

	@Override
	public Object getValue() {
		return combo.getSelectedItem();
	}
}

package jeeb.lib.util.autoui.editors;

import javax.swing.JComponent;

import jeeb.lib.util.autoui.AutoPanel;
import jeeb.lib.util.autoui.annotations.Editor;
import jeeb.lib.util.autoui.validators.ValueValidator;

/**
 * Edits the value of one field in an AutoPanel. Editors named in @Editor (editorClass) have a
 * no-argument constructor; the registry then calls init with the field type and the hints.
 * getValue reads the value shown (it throws if the text can not be read), setValue shows a value.
 */
public abstract class ValueEditor<T> {

	protected Class<?> type;
	protected Editor hints;
	protected AutoPanel<?> parent;
	protected ValueValidator<Object> validator;

	/** Called by the registry once, before the other methods. */
	public void init(Class<?> type, Editor hints) {
		this.type = type;
		this.hints = hints;
	}

	public void setParent(AutoPanel<?> parent) {
		this.parent = parent;
	}

	public void setValidator(ValueValidator<Object> validator) {
		this.validator = validator;
	}

	public ValueValidator<Object> getValidator() {
		return validator;
	}

	/** True if the editor fits on one line beside its label. */
	public boolean isSingleLine() {
		return true;
	}

	public abstract JComponent getEditorComponent();

	public abstract void setValue(T value);

	public abstract T getValue() throws Exception;

}

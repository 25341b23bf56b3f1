package jeeb.lib.util.autoui.editors;

import java.lang.reflect.Constructor;
import java.util.List;

import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.util.autoui.annotations.Editor;
import jeeb.lib.util.autoui.validators.ValueValidator;

/**
 * Gives the editor and the validator of a field: the classes named in its @Editor hints, else the
 * editor fitting the field type and the default validator.
 */
public class ValueEditorsRegistry {

	private static ValueEditorsRegistry instance;

	public static synchronized ValueEditorsRegistry getInstance() {
		if (instance == null) instance = new ValueEditorsRegistry();
		return instance;
	}

	private ValueEditorsRegistry() {
	}

	/** A new editor for a field of the given type. */
	public ValueEditor<?> getEditor(Class<?> fieldType, Class<?> editorClass, Editor hints) throws Exception {
		ValueEditor<?> editor;
		if (editorClass != null && ValueEditor.class.isAssignableFrom(editorClass)) {
			editor = (ValueEditor<?>) newInstance(editorClass);
		} else if (fieldType == boolean.class || fieldType == Boolean.class) {
			editor = new BooleanEditor();
		} else if (fieldType.isEnum()) {
			editor = new EnumEditor();
		} else if (PiecewiseFunction.class.isAssignableFrom(fieldType)) {
			editor = new PiecewiseFunctionEditor();
		} else if (TextEditor.isTextType(fieldType)) {
			editor = new TextEditor();
		} else if (List.class.isAssignableFrom(fieldType)) {
			editor = new ListEditor();
		} else {
			editor = new ObjectEditor();
		}
		editor.init(fieldType, hints);
		return editor;
	}

	/** A new validator for the editor's values; label names the field in the messages. */
	public ValueValidator<?> getValidator(ValueEditor<?> editor, Class<?> validatorClass, String label, Editor hints)
			throws Exception {
		ValueValidator<?> validator;
		if (validatorClass != null && ValueValidator.class.isAssignableFrom(validatorClass)) {
			validator = (ValueValidator<?>) newInstance(validatorClass);
		} else {
			validator = new ValueValidator<Object>();
		}
		validator.init(label, hints);
		return validator;
	}

	private static Object newInstance(Class<?> c) throws Exception {
		Constructor<?> ctor = c.getDeclaredConstructor();
		ctor.setAccessible(true);
		return ctor.newInstance();
	}
}

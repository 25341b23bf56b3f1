/*
 * setValue shows a value's toString, with "" for null. getValue parses the text with the field
 * type stored by init, so init must run first. parse is static: it trims the text, converts it to
 * the matching wrapper type, and returns the text unchanged for any type it does not list.
 * isTextType tells which field types this editor handles.
 */
package jeeb.lib.util.autoui.editors;

import javax.swing.JComponent;
import javax.swing.JTextField;

import jeeb.lib.util.Translator;

/**
 * Edits a String, a number or a char in a text field.
 */
public class TextEditor extends ValueEditor<Object> {

	protected JTextField field = new JTextField(10);

	@Override
	public JComponent getEditorComponent() {
		return field;
	}

	@Override
	public void setValue(Object value) {
		field.setText(value == null ? "" : value.toString());
		field.setCaretPosition(0);
	}

	@Override
	public Object getValue() throws Exception {
		return parse(field.getText(), type);
	}

	/** The text read as a value of the given type (String, number, char or boolean). */
	public static Object parse(String text, Class<?> type) throws Exception {
		String t = text.trim();
		try {
			// Every number type parses the trimmed text, so " 42 " for int gives 42.
			if (type == int.class || type == Integer.class) return Integer.valueOf(t);
			if (type == double.class || type == Double.class) return Double.valueOf(t);
			if (type == float.class || type == Float.class) return Float.valueOf(t);
			if (type == long.class || type == Long.class) return Long.valueOf(t);
			if (type == short.class || type == Short.class) return Short.valueOf(t);
			if (type == byte.class || type == Byte.class) return Byte.valueOf(t);
			if (type == java.math.BigDecimal.class) return new java.math.BigDecimal(t);
			if (type == java.math.BigInteger.class) return new java.math.BigInteger(t);
			// Boolean.valueOf never throws: anything other than "true", ignoring case, gives
			// false.
			if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(t);
			if (type == char.class || type == Character.class) {
				// Exactly one character must remain after trimming; "" and "ab" both fail.
				if (t.length() != 1) throw new NumberFormatException();
				return t.charAt(0);
			}
		} catch (NumberFormatException e) {
			// The message quotes the untrimmed input and names the type by its simple name, for
			// example "int".
			throw new Exception("\"" + text + "\": " + Translator.swap("TextEditor.notA") + " " + type.getSimpleName());
		}
		// Strings and unlisted types get the untrimmed text, so surrounding spaces are kept.
		return text;
	}

	/** True for the types parse reads. */
	public static boolean isTextType(Class<?> type) {
		// Accepts String, Character, Boolean, every primitive and every Number subclass.
		return type == String.class || type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Character.class
				|| type == Boolean.class;
	}
}

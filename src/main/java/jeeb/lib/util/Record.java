package jeeb.lib.util;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A record of a RecordSet file: one line of values, in the order of the public fields of the
 * subclass (fields of superclasses first). Values are separated by tabs, or by blanks when the
 * line holds no tab. Field types: String, int, long, double, float, boolean (and their wrappers).
 */
public class Record implements Serializable {

	public Record() {}

	/**
	 * Reads the line into the public fields of this record, throws an exception if the number
	 * or the type of the values does not match.
	 */
	public Record(String line) throws Exception {
		List<Field> fields = getRecordFields(getClass());
		String[] values = split(line);
		if (values.length != fields.size())
			throw new Exception(getClass().getSimpleName() + ": expected " + fields.size() + " values, found "
					+ values.length + " in: " + line);
		for (int i = 0; i < values.length; i++) {
			Field f = fields.get(i);
			try {
				f.set(this, convert(values[i], f.getType()));
			} catch (Exception e) {
				throw new Exception(getClass().getSimpleName() + ": could not read field " + f.getName()
						+ " from: " + values[i] + " in: " + line, e);
			}
		}
	}

	static String[] split(String line) {
		String s = line.trim();
		if (s.length() == 0)
			return new String[0];
		String[] values = s.indexOf('\t') >= 0 ? s.split("\t") : s.split("\\s+");
		for (int i = 0; i < values.length; i++)
			values[i] = values[i].trim();
		return values;
	}

	private static Object convert(String v, Class<?> type) throws Exception {
		if (type == String.class)
			return v;
		if (type == int.class || type == Integer.class)
			return Integer.valueOf(v);
		if (type == long.class || type == Long.class)
			return Long.valueOf(v);
		if (type == double.class || type == Double.class)
			return Double.valueOf(v);
		if (type == float.class || type == Float.class)
			return Float.valueOf(v);
		if (type == boolean.class || type == Boolean.class) {
			if (v.equalsIgnoreCase("true"))
				return Boolean.TRUE;
			if (v.equalsIgnoreCase("false"))
				return Boolean.FALSE;
			throw new Exception("not a boolean: " + v);
		}
		throw new Exception("unsupported field type: " + type.getName());
	}

	/**
	 * The public instance fields of the given record class, superclass fields first, each
	 * class in declaration order.
	 */
	static List<Field> getRecordFields(Class<?> c) {
		List<Field> fields = new ArrayList<Field>();
		if (c == null || c == Record.class || c == Object.class)
			return fields;
		fields.addAll(getRecordFields(c.getSuperclass()));
		for (Field f : c.getDeclaredFields()) {
			int m = f.getModifiers();
			if (Modifier.isPublic(m) && !Modifier.isStatic(m) && !Modifier.isFinal(m))
				fields.add(f);
		}
		return fields;
	}

	public String toString() {
		StringBuffer b = new StringBuffer(getClass().getSimpleName());
		for (Field f : getRecordFields(getClass())) {
			try {
				b.append("\t" + f.get(this));
			} catch (Exception e) {
				b.append("\t?");
			}
		}
		return b.toString();
	}

}

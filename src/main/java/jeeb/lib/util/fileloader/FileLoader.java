package jeeb.lib.util.fileloader;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jeeb.lib.util.Record;

/**
 * Loads a text file into the public fields of a subclass. A line "name = value" sets the public
 * field of that name (String, numbers, boolean). Any other line is a record: it is given to the
 * constructor (String) of the Record subclass named as element type of a public List field, and the
 * record is added to that list. Empty lines and lines starting with '#' are skipped. After reading,
 * checks () is called; subclasses use checkAssertion () there.
 */
public abstract class FileLoader {

	private String fileName;

	public FileLoader() throws Exception {
	}

	/** Reads the file, then runs the checks. */
	public void load(String fileName) throws Exception {
		this.fileName = fileName;
		List<Field> listFields = new ArrayList<Field>();
		for (Field f : getClass().getFields()) {
			if (Modifier.isStatic(f.getModifiers()) || !List.class.isAssignableFrom(f.getType())) continue;
			if (recordClass(f) == null) continue;
			if (f.get(this) == null) f.set(this, new ArrayList<Object>());
			listFields.add(f);
		}

		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"))) {
			String line;
			int n = 0;
			while ((line = in.readLine()) != null) {
				n++;
				String l = line.trim();
				if (l.length() == 0 || l.startsWith("#")) continue;
				if (setField(l)) continue;
				if (!addRecord(l, listFields)) {
					throw new Exception("FileLoader: could not read line " + n + " of " + fileName + ": " + line);
				}
			}
		}
		checks();
	}

	/** Throws an exception with the message when the assertion is false. */
	protected void checkAssertion(boolean assertion, String message) throws Exception {
		if (!assertion) throw new Exception("File " + fileName + ": " + message);
	}

	/** Checks the loaded values; called at the end of load (). */
	protected abstract void checks() throws Exception;

	private boolean setField(String line) throws Exception {
		int i = line.indexOf('=');
		if (i <= 0) return false;
		String name = line.substring(0, i).trim();
		String value = line.substring(i + 1).trim();
		Field f;
		try {
			f = getClass().getField(name);
		} catch (NoSuchFieldException e) {
			return false;
		}
		if (Modifier.isStatic(f.getModifiers())) return false;
		Class<?> t = f.getType();
		Object v;
		if (t == String.class) v = value;
		else if (t == int.class || t == Integer.class) v = Integer.valueOf(value);
		else if (t == double.class || t == Double.class) v = Double.valueOf(value);
		else if (t == float.class || t == Float.class) v = Float.valueOf(value);
		else if (t == long.class || t == Long.class) v = Long.valueOf(value);
		else if (t == boolean.class || t == Boolean.class) v = Boolean.valueOf(value);
		else return false;
		f.set(this, v);
		return true;
	}

	@SuppressWarnings("unchecked")
	private boolean addRecord(String line, List<Field> listFields) throws Exception {
		for (Field f : listFields) {
			Class<?> c = recordClass(f);
			try {
				Constructor<?> ctor = c.getConstructor(String.class);
				Object record = ctor.newInstance(line);
				((List<Object>) f.get(this)).add(record);
				return true;
			} catch (Exception e) {
				// not a record of this class, try the next list
			}
		}
		return false;
	}

	private static Class<?> recordClass(Field f) {
		Type t = f.getGenericType();
		if (!(t instanceof ParameterizedType)) return null;
		Type a = ((ParameterizedType) t).getActualTypeArguments()[0];
		if (a instanceof Class && Record.class.isAssignableFrom((Class<?>) a)) return (Class<?>) a;
		return null;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(getClass().getSimpleName());
		b.append(" (").append(fileName).append(")\n");
		for (Field f : getClass().getFields()) {
			if (Modifier.isStatic(f.getModifiers())) continue;
			try {
				Object v = f.get(this);
				if (v instanceof List) {
					b.append(f.getName()).append(": ").append(((List<?>) v).size()).append(" records\n");
					for (Object o : (List<?>) v)
						b.append("  ").append(o).append('\n');
				} else {
					b.append(f.getName()).append(" = ").append(v).append('\n');
				}
			} catch (IllegalAccessException e) {
				// public fields only
			}
		}
		return b.toString();
	}
}

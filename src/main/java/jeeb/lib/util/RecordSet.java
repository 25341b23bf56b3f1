package jeeb.lib.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * A set of records read from a text file. Blank lines and lines starting with a comment mark
 * ("#", plus the marks added with addAdditionalCommentMark) are skipped. A line "key = value"
 * is a KeyRecord. Any other line must match one of the Record classes marked with @Import
 * and declared as nested classes of the RecordSet subclass (see Record), or the reading fails.
 */
public class RecordSet implements Iterable<Record> {

	private static final Pattern KEY_LINE = Pattern.compile("^\\s*[A-Za-z_][\\w.]*\\s*=.*");

	/** The name of the file read. */
	protected String source;

	private List<Record> records = new ArrayList<Record>();
	private List<String> commentMarks = new ArrayList<String>();

	public RecordSet() {
		commentMarks.add("#");
	}

	/**
	 * Lines starting with this mark will be skipped as comments. Must be called before
	 * createRecordSet.
	 */
	public void addAdditionalCommentMark(String mark) {
		commentMarks.add(mark);
	}

	/**
	 * Reads the records of the given file.
	 */
	public void createRecordSet(String fileName) throws Exception {
		source = fileName;
		List<Class<?>> recordClasses = getImportClasses();
		try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
			String line;
			int n = 0;
			while ((line = in.readLine()) != null) {
				n++;
				if (isBlankOrComment(line))
					continue;
				if (KEY_LINE.matcher(line).matches()) {
					records.add(new KeyRecord(line));
					continue;
				}
				Record r = null;
				StringBuffer errors = new StringBuffer();
				for (Class<?> c : recordClasses) {
					try {
						Constructor<?> ctor = c.getDeclaredConstructor(String.class);
						ctor.setAccessible(true);
						r = (Record) ctor.newInstance(line);
						break;
					} catch (Exception e) {
						Throwable cause = e.getCause() != null ? e.getCause() : e;
						errors.append("\n" + c.getSimpleName() + ": " + cause.getMessage());
					}
				}
				if (r == null)
					throw new Exception("RecordSet: wrong format in " + fileName + " at line " + n + ": " + line
							+ errors);
				records.add(r);
			}
		}
	}

	private boolean isBlankOrComment(String line) {
		String s = line.trim();
		if (s.length() == 0)
			return true;
		for (String mark : commentMarks) {
			if (s.startsWith(mark))
				return true;
		}
		return false;
	}

	private List<Class<?>> getImportClasses() {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Class<?> c = getClass(); c != null && c != RecordSet.class; c = c.getSuperclass()) {
			for (Class<?> d : c.getDeclaredClasses()) {
				if (d.isAnnotationPresent(Import.class) && Record.class.isAssignableFrom(d))
					classes.add(d);
			}
		}
		return classes;
	}

	public Iterator<Record> iterator() {
		return records.iterator();
	}

	public int size() {
		return records.size();
	}

	/**
	 * A line "key = value". The value is the text after the first '=', blanks trimmed.
	 */
	public static class KeyRecord extends Record {
		public String key;
		public String value;

		public KeyRecord(String line) throws Exception {
			super();
			int i = line.indexOf('=');
			if (i < 0)
				throw new Exception("KeyRecord: missing '=' in: " + line);
			key = line.substring(0, i).trim();
			value = line.substring(i + 1).trim();
		}

		public boolean hasKey(String k) {
			return key.equals(k);
		}

		public int getIntValue() throws Exception {
			return Check.intValue(value);
		}

		public double getDoubleValue() throws Exception {
			return Check.doubleValue(value);
		}

		public boolean getBooleanValue() throws Exception {
			if (value.equalsIgnoreCase("true"))
				return true;
			if (value.equalsIgnoreCase("false"))
				return false;
			throw new Exception("KeyRecord: " + key + ": expected true or false: " + value);
		}

		/**
		 * Reads a value "(x, y, z)".
		 */
		public Vertex3d getVertex3d() throws Exception {
			String s = value.trim();
			if (!s.startsWith("(") || !s.endsWith(")"))
				throw new Exception("KeyRecord: " + key + ": expected (x, y, z): " + value);
			StringTokenizer st = new StringTokenizer(s.substring(1, s.length() - 1), ",");
			if (st.countTokens() != 3)
				throw new Exception("KeyRecord: " + key + ": expected (x, y, z): " + value);
			double x = Check.doubleValue(st.nextToken());
			double y = Check.doubleValue(st.nextToken());
			double z = Check.doubleValue(st.nextToken());
			return new Vertex3d(x, y, z);
		}

		public String toString() {
			return key + " = " + value;
		}
	}

}

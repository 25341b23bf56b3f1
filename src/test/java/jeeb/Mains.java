package jeeb;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

/** Test helper: runs a main class and returns what it printed on System.out. */
public class Mains {

	public static String run(Class<?> c, String... args) throws Exception {
		Method main = c.getMethod("main", String[].class);
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			main.invoke(null, (Object) args);
		} finally {
			System.setOut(out);
		}
		return buf.toString("UTF-8");
	}

	/** The tab-separated numbers of the printed line that starts with key. */
	public static double[] line(String out, String key) {
		for (String l : out.split("\\R")) {
			if (l.startsWith(key)) {
				String[] f = l.substring(key.length()).trim().split("\\s+");
				double[] d = new double[f.length];
				for (int i = 0; i < f.length; i++)
					d[i] = Double.parseDouble(f[i]);
				return d;
			}
		}
		throw new AssertionError("no line " + key + " in:\n" + out);
	}
}

package jeeb;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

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

	/**
	 * Runs a main in another process whose working folder is dir (for mains with relative
	 * paths), and returns what it printed on System.out and System.err; fails unless it exits with 0.
	 */
	public static String runIn(Path dir, Class<?> c, String... args) throws Exception {
		String[] cmd = new String[args.length + 4];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = c.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		Path out = Files.createTempFile(dir, "out", ".txt");
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(out.toFile()).start();
		if (!p.waitFor(300, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new AssertionError(c.getName() + " did not end");
		}
		String printed = new String(Files.readAllBytes(out), "UTF-8");
		if (p.exitValue() != 0) {
			throw new AssertionError(c.getName() + " exited with " + p.exitValue() + ":\n" + printed);
		}
		return printed;
	}
}

package jeeb.lib.util;

import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A text area showing what is printed on the standard output: once created, the output is
 * copied into it, until dispose () gives the standard output back.
 */
public class ConsoleArea extends JTextArea {

	private static ConsoleArea instance;
	private static PrintStream formerOut;
	private static StringBuffer text = new StringBuffer();

	/**
	 * Returns the console area, created and plugged on the standard output on first call.
	 */
	public static synchronized ConsoleArea getInstance() {
		if (instance == null) {
			instance = new ConsoleArea();
			formerOut = System.out;
			final PrintStream out = formerOut;
			System.setOut(new PrintStream(new OutputStream() {
				public void write(int b) {
					out.write(b);
					copy(String.valueOf((char) b));
				}

				public void write(byte[] b, int off, int len) {
					out.write(b, off, len);
					copy(new String(b, off, len));
				}
			}, true));
		}
		return instance;
	}

	private ConsoleArea() {
		super();
		setEditable(false);
	}

	private static synchronized void copy(final String s) {
		text.append(s);
		final ConsoleArea area = instance;
		if (area != null)
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					area.append(s);
				}
			});
	}

	/**
	 * Returns all the text printed since the console area was created.
	 */
	public static synchronized String getConsoleText() {
		return text.toString();
	}

	/**
	 * Gives the standard output back; the next getInstance () starts a new console.
	 */
	public static synchronized void dispose() {
		if (instance != null) {
			System.setOut(formerOut);
			instance = null;
			text.setLength(0);
		}
	}

}

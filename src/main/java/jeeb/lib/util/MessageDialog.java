package jeeb.lib.util;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * Shows a message to the user. The parent may be any object: a component centers the
 * dialog on it. Without a display, the message is written on the error stream.
 */
public class MessageDialog {

	public static void print(Object parent, String message) {
		print(parent, message, null);
	}

	/**
	 * Shows a message and the cause of an error; the error is also written in the log.
	 */
	public static void print(Object parent, String message, Throwable t) {
		String text = message;
		if (t != null) {
			text += "\n" + t.toString();
			Log.println(Log.ERROR, "MessageDialog.print ()", message, t);
		}
		if (GraphicsEnvironment.isHeadless()) {
			System.err.println(text);
			return;
		}
		Component c = parent instanceof Component ? (Component) parent : AmapDialog.parentFrame;
		if (t == null)
			JOptionPane.showMessageDialog(c, text);
		else
			JOptionPane.showMessageDialog(c, text, "Error", JOptionPane.ERROR_MESSAGE);
	}

}

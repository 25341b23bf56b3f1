// A small replacement of the platform's Helper class, written for this project.
package capsis.commongui.util;

import java.awt.Dimension;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;

/**
 * Shows the help page of a subject: the html resource named after its class
 * (a/b/MyDialog.html beside a.b.MyDialog).
 */
public class Helper {

	static {
		Translator.addBundle("capsis.commongui.Labels");
	}

	public static void helpFor(Object subject) {
		Class<?> c = subject instanceof Class ? (Class<?>) subject : subject.getClass();
		URL url = c.getResource(c.getSimpleName() + ".html");
		if (url == null) {
			MessageDialog.print(subject, Translator.swap("Helper.noHelpFor") + " " + c.getName());
			return;
		}
		try {
			JEditorPane pane = new JEditorPane(url);
			pane.setEditable(false);
			JFrame f = new JFrame(c.getSimpleName());
			JScrollPane scroll = new JScrollPane(pane);
			scroll.setPreferredSize(new Dimension(600, 500));
			f.getContentPane().add(scroll);
			f.pack();
			f.setVisible(true);
		} catch (Exception e) {
			Log.println(Log.ERROR, "Helper.helpFor ()", "Could not show help page " + url, e);
			MessageDialog.print(subject, Translator.swap("Helper.noHelpFor") + " " + c.getName(), e);
		}
	}

}

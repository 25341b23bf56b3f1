// A small replacement of the platform's Quit class, written for this project.
package capsis.commongui.command;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.ListenedTo;
import jeeb.lib.util.Listener;
import jeeb.lib.util.Log;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;

/**
 * Project > Quit: tells its listeners (shared by all the Quit commands) so that they can save
 * their state, saves the Settings, then ends the application.
 */
public class Quit extends AbstractAction implements ActionCommand, ListenedTo {

	private static List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	public Quit(JFrame frame) {
		super(Translator.swap("Quit.name"));
	}

	/** Adds a listener told by every Quit command. */
	public static void staticAddListener(Listener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	public int execute() {
		try {
			tellSomethingHappened(null);
		} catch (Exception e) {
			Log.println(Log.ERROR, "Quit.execute ()", "A listener failed while quitting, passed", e);
		}
		Settings.savePropertyFile();
		System.exit(0);
		return 0;
	}

	@Override
	public void addListener(Listener l) {
		staticAddListener(l);
	}

	@Override
	public void removeListener(Listener l) {
		listeners.remove(l);
	}

	@Override
	public void tellSomethingHappened(Object param) {
		for (Listener l : listeners) {
			l.somethingHappened(this, param);
		}
	}

}

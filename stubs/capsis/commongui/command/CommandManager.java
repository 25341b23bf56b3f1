// A small replacement of the platform's CommandManager class, written for this project.
package capsis.commongui.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JFrame;

import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.Translator;

/**
 * The commands of the application, one of each class, by level: BASIC commands are always
 * enabled, PROJECT commands only while a project is open. It holds from its creation the
 * project commands of the platform: New, Open, Close, Save, Save as, Reinitialise, Delete step
 * and Quit.
 */
public class CommandManager {

	static {
		Translator.addBundle("capsis.commongui.Labels");
	}

	/** The level of a command: BASIC ones are always enabled, PROJECT ones need a project. */
	public enum Level {
		BASIC, PROJECT
	}

	private static CommandManager instance;

	private JFrame frame;
	private String applicationName;
	private Map<Class<?>, ActionCommand> commands = new LinkedHashMap<Class<?>, ActionCommand>();
	private Map<Level, List<ActionCommand>> levels = new HashMap<Level, List<ActionCommand>>();

	/** The applicationName (e.g. "xplo") names the project files ("*.xplo"). */
	public CommandManager(JFrame frame, String applicationName) {
		instance = this;
		this.frame = frame;
		this.applicationName = applicationName;
		for (Level l : Level.values()) {
			levels.put(l, new ArrayList<ActionCommand>());
		}
		addCommand(new NewProject(frame), Level.BASIC);
		addCommand(new OpenProject(frame), Level.BASIC);
		addCommand(new CloseProject(frame), Level.PROJECT);
		addCommand(new SaveProject(frame), Level.PROJECT);
		addCommand(new SaveAsProject(frame), Level.PROJECT);
		addCommand(new ReinitialiseProject(frame), Level.PROJECT);
		addCommand(new DeleteStep(frame), Level.PROJECT);
		addCommand(new Quit(frame), Level.BASIC);
	}

	/** The last CommandManager built; without one (no main frame, e.g. a script), one with no frame. */
	public static CommandManager getInstance() {
		if (instance == null) {
			new CommandManager(null, null);
		}
		return instance;
	}

	public JFrame getFrame() {
		return frame;
	}

	/** The extension of the project files, e.g. "xplo". */
	public String getApplicationName() {
		return applicationName;
	}

	/** Adds the command, in place of the command of the same class if any. */
	public void addCommand(ActionCommand command, Level level) {
		ActionCommand previous = commands.put(command.getClass(), command);
		if (previous != null) {
			for (List<ActionCommand> l : levels.values()) {
				l.remove(previous);
			}
		}
		levels.get(level).add(command);
	}

	/** The command of the given class, null if none was added. */
	@SuppressWarnings("unchecked")
	public <T> T getCommand(Class<T> c) {
		return (T) commands.get(c);
	}

	/** Enables or disables all the commands of the given level. */
	public void setCommandsEnabled(Level level, boolean enabled) {
		for (ActionCommand c : levels.get(level)) {
			if (c instanceof Action) {
				((Action) c).setEnabled(enabled);
			}
		}
	}

}

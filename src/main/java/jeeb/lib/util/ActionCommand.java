package jeeb.lib.util;

/**
 * A command of the user interface (menu or tool bar action).
 */
public interface ActionCommand {

	/**
	 * Runs the command, returns 0 if it went well.
	 */
	public int execute();

}

package jeeb.lib.util;

/**
 * A command that can be run.
 */
public interface Command {

	/**
	 * Runs the command, returns 0 if it went well.
	 */
	public int execute() throws Exception;

}

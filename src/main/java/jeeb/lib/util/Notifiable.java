package jeeb.lib.util;

/**
 * Told when a task started for it ends (e.g. an external program run by a Launcher).
 */
public interface Notifiable {

	/**
	 * source: the object that ran the task, success: true if it went well, callerRequest: the
	 * object given by the caller when it asked for the task, result: what the task returned.
	 */
	public void notify(Object source, boolean success, Object callerRequest, Object result);

}

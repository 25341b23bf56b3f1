package jeeb.lib.util;

/**
 * An object telling its listeners when something happens.
 */
public interface ListenedTo {

	public void addListener(Listener l);

	public void removeListener(Listener l);

	/**
	 * Calls somethingHappened (this, param) on each listener.
	 */
	public void tellSomethingHappened(Object param);

}

package jeeb.lib.util;

/**
 * Listens to a ListenedTo object.
 */
public interface Listener {

	public void somethingHappened(ListenedTo source, Object param);

}

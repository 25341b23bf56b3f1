package jeeb.lib.util.functionalEventSourceListener;

/**
 * Receives the events it subscribed to with the FunctionalEventManager.
 */
public interface FunctionalEventListener {

	/** Called for each event of a subscribed class told by a subscribed source. */
	public void eventProcess(FunctionalEventSource source, FunctionalEvent event);

	/** Called when a source registers with the manager after this listener. */
	public void sourceHasRegistered(FunctionalEventSource source);

}

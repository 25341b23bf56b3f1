package jeeb.lib.util.functionalEventSourceListener;

import java.util.HashSet;

/**
 * An object that tells FunctionalEvents through the FunctionalEventManager.
 */
public interface FunctionalEventSource {

	/** The classes of the events this source may tell. */
	public HashSet<Class<?>> getEventTypeList();

}

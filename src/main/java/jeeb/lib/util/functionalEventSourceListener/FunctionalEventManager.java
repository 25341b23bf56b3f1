package jeeb.lib.util.functionalEventSourceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton joining FunctionalEventSources and FunctionalEventListeners. Sources and listeners
 * register; a listener subscribes to one event class of one source; tell hands an event to the
 * listeners subscribed to its exact class on that source, in the order they subscribed.
 */
public class FunctionalEventManager {

	private static FunctionalEventManager instance;

	private Set<FunctionalEventSource> sources = new LinkedHashSet<FunctionalEventSource>();
	private Set<FunctionalEventListener> listeners = new LinkedHashSet<FunctionalEventListener>();
	private Map<FunctionalEventSource, Map<Class<?>, List<FunctionalEventListener>>> subscriptions =
			new IdentityHashMap<FunctionalEventSource, Map<Class<?>, List<FunctionalEventListener>>>();

	public static synchronized FunctionalEventManager getFunctionalEventManager() {
		if (instance == null) instance = new FunctionalEventManager();
		return instance;
	}

	private FunctionalEventManager() {
	}

	/** Registers a source; the listeners already registered are told about it. */
	public void register(FunctionalEventSource source) {
		if (!sources.add(source)) return;
		for (FunctionalEventListener l : new ArrayList<FunctionalEventListener>(listeners)) {
			l.sourceHasRegistered(source);
		}
	}

	public void register(FunctionalEventListener listener) {
		listeners.add(listener);
	}

	public Set<FunctionalEventSource> getSourceList() {
		return sources;
	}

	/** The listener will receive the events of the given class told by the source. */
	public void subscribe(FunctionalEventListener listener, FunctionalEventSource source,
			Class<? extends FunctionalEvent> eventClass) {
		Map<Class<?>, List<FunctionalEventListener>> m = subscriptions.get(source);
		if (m == null) {
			m = new HashMap<Class<?>, List<FunctionalEventListener>>();
			subscriptions.put(source, m);
		}
		List<FunctionalEventListener> l = m.get(eventClass);
		if (l == null) {
			l = new ArrayList<FunctionalEventListener>();
			m.put(eventClass, l);
		}
		if (!l.contains(listener)) l.add(listener);
	}

	/** Hands the event to the listeners subscribed to its class on this source. */
	public void tell(FunctionalEventSource source, FunctionalEvent event) {
		Map<Class<?>, List<FunctionalEventListener>> m = subscriptions.get(source);
		if (m == null) return;
		List<FunctionalEventListener> l = m.get(event.getClass());
		if (l == null) return;
		for (FunctionalEventListener listener : new ArrayList<FunctionalEventListener>(l)) {
			listener.eventProcess(source, event);
		}
	}

	/** Forgets all sources, listeners and subscriptions. */
	public void clear() {
		sources.clear();
		listeners.clear();
		subscriptions.clear();
	}
}

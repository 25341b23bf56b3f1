/*
 * Checks the shared FunctionalEventManager. Sources register with the event classes they offer. A
 * listener subscribes to one class on each source, both for sources known when it registers and
 * for later ones it is told about. tell then reaches only listeners subscribed to that event class
 * on that source, and a listener may change the event in place for the teller to read. The manager
 * is a singleton, so the test clears it first, and a second clear removes every subscription.
 */
package jeeb.lib.util.functionalEventSourceListener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class FunctionalEventManagerTest {

	static class SpeedEvent implements FunctionalEvent {
		/**
		 * Changed in place by the listener, so the teller sees the new value after tell returns.
		 */
		double val;
	}

	static class OtherEvent implements FunctionalEvent {
	}

	static class Source implements FunctionalEventSource {
		/**
		 * Both event classes are offered, but the listener subscribes to SpeedEvent only, so
		 * OtherEvent reaches nobody.
		 */
		public HashSet<Class<?>> getEventTypeList() {
			HashSet<Class<?>> l = new HashSet<Class<?>>();
			l.add(SpeedEvent.class);
			l.add(OtherEvent.class);
			return l;
		}
	}

	/** Subscribes to the SpeedEvents of every source, as the soil demo does, and halves them. */
	static class Halver implements FunctionalEventListener {
		/**
		 * Every event delivered, in order, for the final check.
		 */
		List<Object> received = new ArrayList<Object>();

		/**
		 * Registering alone gives no events: the listener must also subscribe to each source
		 * already in the manager's list.
		 */
		Halver() {
			FunctionalEventManager.getFunctionalEventManager().register(this);
			for (FunctionalEventSource s : FunctionalEventManager.getFunctionalEventManager().getSourceList())
				sourceHasRegistered(s);
		}

		public void eventProcess(FunctionalEventSource source, FunctionalEvent event) {
			// Halving in place is what lets the test see that the event reached this listener.
			received.add(event);
			((SpeedEvent) event).val /= 2;
		}

		/**
		 * Called for sources that register after the listener, and by the constructor for those
		 * registered before it.
		 */
		public void sourceHasRegistered(FunctionalEventSource s) {
			FunctionalEventManager.getFunctionalEventManager().subscribe(this, s, SpeedEvent.class);
		}
	}

	@Test
	void eventsReachOnlyTheListenersSubscribedToTheirClassOnThatSource() {
		FunctionalEventManager m = FunctionalEventManager.getFunctionalEventManager();
		// Removes sources and listeners left in the singleton by other tests.
		m.clear();
		Source before = new Source();
		m.register(before);
		Halver h = new Halver();
		// Registered after the listener, this source gets a subscription only through
		// sourceHasRegistered.
		Source after = new Source(); // registered after the listener: it subscribes when told
		m.register(after);
		Source unregistered = new Source();

		SpeedEvent e1 = new SpeedEvent();
		e1.val = 2;
		m.tell(before, e1);
		// 2 halved to 1 while tell was running.
		assertEquals(1, e1.val); // the source reads back the changed value
		SpeedEvent e2 = new SpeedEvent();
		e2.val = 8;
		m.tell(after, e2);
		assertEquals(4, e2.val);
		m.tell(after, new OtherEvent());
		// A source that never registered delivers nothing, even for a subscribed event class.
		m.tell(unregistered, new SpeedEvent());
		// Only e1 and e2 arrived: OtherEvent was not subscribed and the unregistered source was
		// ignored.
		assertEquals(List.of(e1, e2), h.received);

		m.clear();
		m.tell(before, new SpeedEvent());
		// After clear the subscriptions are gone, so the count stays at 2.
		assertEquals(2, h.received.size());
	}
}

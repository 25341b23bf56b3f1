package jeeb.lib.util.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * A discrete-event simulator. Events are kept in time order; startTo runs them one by one, setting
 * the clock to each event's time, until the next event is after the target time, and then sets the
 * clock to the target time. At equal times, events run by increasing priority, then by increasing
 * seed (order of addition unless the seed is given). A default instance is shared by the models.
 */
public class Scheduler {

	private static Scheduler defaultSimulator;

	private static final Comparator<ScheduledEvent> ORDER = new Comparator<ScheduledEvent>() {
		public int compare(ScheduledEvent a, ScheduledEvent b) {
			int c = Double.compare(a.time(), b.time());
			if (c != 0) return c;
			c = Double.compare(a.priority(), b.priority());
			if (c != 0) return c;
			return Integer.compare(a.seed(), b.seed());
		}
	};

	private PriorityQueue<ScheduledEvent> events;
	private double time;
	private int nextSeed;

	public Scheduler() {
		events = new PriorityQueue<ScheduledEvent>(11, ORDER);
	}

	public static synchronized Scheduler getDefaultSimulator() {
		if (defaultSimulator == null) defaultSimulator = new Scheduler();
		return defaultSimulator;
	}

	public static synchronized void setDefaultSimulator(Scheduler scheduler) {
		defaultSimulator = scheduler;
	}

	/** Empties the event list and sets the clock back to 0. */
	public void init() {
		events.clear();
		time = 0;
		nextSeed = 0;
	}

	/** Adds the event; it gets the next seed. */
	public void add(ScheduledEvent event) {
		add(event, nextSeed);
	}

	/** Adds the event with the given seed (e.g. to rebuild a saved event list in its order). */
	public void add(ScheduledEvent event, int seed) {
		event.setSeed(seed);
		if (seed >= nextSeed) nextSeed = seed + 1;
		events.add(event);
	}

	/** Runs the events due up to the given time (included); the clock then shows that time. */
	public void startTo(double endTime) {
		while (!events.isEmpty() && events.peek().time() <= endTime) {
			ScheduledEvent event = events.poll();
			time = event.time();
			if (event.processor() != null) event.processor().process(event);
		}
		if (endTime > time) time = endTime;
	}

	/** The simulation clock. */
	public double time() {
		return time;
	}

	/** The pending events, in the order they will run. */
	public List<ScheduledEvent> getEventList() {
		List<ScheduledEvent> list = new ArrayList<ScheduledEvent>(events);
		list.sort(ORDER);
		return list;
	}
}

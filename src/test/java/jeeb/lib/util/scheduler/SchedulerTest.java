/*
 * Drives Scheduler through Processor subclasses. Each one builds ScheduledEvents that point back
 * to itself and adds them to its scheduler. startTo(t) runs the events in order of time, then
 * priority, then seed, handing each to its processor's process method. It stops at t and leaves
 * later events queued. The tests cover that ordering, explicit seeds, the reset done by init, and
 * a shared default simulator whose events are added again.
 */
package jeeb.lib.util.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SchedulerTest {

	/** Records the events it processes as "arg@time". */
	static class Recorder extends Processor {
		List<String> seen = new ArrayList<String>();

		@Override
		public void process(ScheduledEvent event) {
			seen.add(event.arg() + "@" + event.time());
		}

		void schedule(String arg, double time, double priority) {
			ScheduledEvent e = new ScheduledEvent();
			e.setArg(arg);
			e.setTime(time);
			e.setPriority(priority);
			e.setProcess(this);
			// Uses the inherited scheduler field. Bud calls this from its constructor without
			// init, and the last test shows that event is still run by the default simulator.
			scheduler.add(e);
		}
	}

	/** Grows one unit per time step, like the buds: its event is added again one step later. */
	static class Grower extends Processor {
		List<Double> times = new ArrayList<Double>();

		@Override
		public void init(Scheduler s) {
			// super.init must come first so that scheduler is set before the first event, at time
			// 1, is added.
			super.init(s);
			ScheduledEvent e = new ScheduledEvent();
			e.setTime(1);
			e.setProcess(this);
			scheduler.add(e);
		}

		@Override
		public void process(ScheduledEvent event) {
			times.add(event.time());
			// While an event is processed, the scheduler's clock equals the event's time.
			assertEquals(event.time(), scheduler.time());
			event.setTime(event.time() + 1);
			// The same event object is added again one step later, so a single event drives times
			// 1, 2, 3 and on.
			scheduler.add(event);
		}
	}

	@Test
	void eventsRunByTimeThenPriorityThenOrderOfAddition() {
		Scheduler s = new Scheduler();
		Recorder r = new Recorder();
		r.init(s);
		// At time 2, bud1 and bud2 (priority 1) run before geometry (priority 99999), so the lower
		// priority runs first. bud1 runs before bud2 because it was added first. "after" at time
		// 11 is beyond the end time 10.
		r.schedule("late", 5, 0);
		r.schedule("geometry", 2, 99999);
		r.schedule("bud1", 2, 1);
		r.schedule("bud2", 2, 1);
		r.schedule("first", 1, 5);
		r.schedule("after", 11, 0);

		s.startTo(10);

		assertEquals(List.of("first@1.0", "bud1@2.0", "bud2@2.0", "geometry@2.0", "late@5.0"), r.seen);
		// The clock ends at the end time 10, even though the last event ran at 5.
		assertEquals(10, s.time());
		assertEquals(1, s.getEventList().size());
		assertEquals("after", s.getEventList().get(0).arg());
	}

	@Test
	void givenSeedsKeepTheirOrderAndInitEmptiesTheScheduler() {
		Scheduler s = new Scheduler();
		Recorder r = new Recorder();
		r.init(s);
		ScheduledEvent a = new ScheduledEvent();
		a.setArg("a");
		a.setTime(3);
		a.setProcess(r);
		ScheduledEvent b = new ScheduledEvent();
		b.setArg("b");
		b.setTime(3);
		b.setProcess(r);
		// b is given seed 7 and a seed 2, so a runs first at the same time despite being added
		// later. c is added without a seed and runs after both.
		s.add(b, 7);
		s.add(a, 2);
		r.schedule("c", 3, 0); // gets a seed after the highest given one
		s.startTo(3);
		assertEquals(List.of("a@3.0", "b@3.0", "c@3.0"), r.seen);

		r.schedule("d", 4, 0);
		// init drops the queued d and sets the clock back to 0.
		s.init();
		assertTrue(s.getEventList().isEmpty());
		assertEquals(0, s.time());
	}

	/** Adds its first event from its constructor, without init, as the buds do. */
	static class Bud extends Recorder {
		Bud(double birth) {
			schedule("bud", birth, 1);
		}
	}

	@Test
	void aProcessorOnTheDefaultSimulatorRunsEachStepUpToTheEndTimeIncluded() {
		Scheduler s = new Scheduler();
		// The default simulator is static, so it stays set after this test.
		Scheduler.setDefaultSimulator(s);
		Grower g = new Grower();
		g.init(Scheduler.getDefaultSimulator());
		Bud bud = new Bud(2.5);

		// The end time is included: the Grower runs at 1, 2 and 3, and the bud at 2.5 runs between
		// them. The second call goes on to 4 and 5 and leaves the re-added event waiting at 6.
		Scheduler.getDefaultSimulator().startTo(3);
		assertEquals(List.of(1.0, 2.0, 3.0), g.times);
		assertEquals(List.of("bud@2.5"), bud.seen);
		Scheduler.getDefaultSimulator().startTo(5);
		assertEquals(List.of(1.0, 2.0, 3.0, 4.0, 5.0), g.times);
		assertEquals(6, s.getEventList().get(0).time());
	}
}

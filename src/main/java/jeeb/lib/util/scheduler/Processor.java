package jeeb.lib.util.scheduler;

/**
 * A process of a discrete-event simulation. A new processor works with the default simulator;
 * init attaches it to a Scheduler (subclasses call super.init, then add their first events).
 * process is called for each of its events.
 */
public abstract class Processor implements Processable {

	protected Scheduler scheduler = Scheduler.getDefaultSimulator();

	protected void init(Scheduler scheduler) {
		this.scheduler = scheduler;
	}

	public abstract void process(ScheduledEvent event);

}

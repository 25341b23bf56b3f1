package jeeb.lib.util.scheduler;

/**
 * An event of the discrete-event simulation: at eventTime, the Scheduler hands it to its processor.
 * Events due at the same time are run by increasing priority, then in the order of their seed
 * (the Scheduler gives each event added a growing seed).
 */
public class ScheduledEvent {

	protected double eventTime;
	protected double priority;
	protected int seed;
	protected Object arg;
	protected Processable processor;

	public double time() {
		return eventTime;
	}

	public void setTime(double time) {
		this.eventTime = time;
	}

	public double priority() {
		return priority;
	}

	public void setPriority(double priority) {
		this.priority = priority;
	}

	public int seed() {
		return seed;
	}

	public void setSeed(int seed) {
		this.seed = seed;
	}

	public Object arg() {
		return arg;
	}

	public void setArg(Object arg) {
		this.arg = arg;
	}

	public Processable processor() {
		return processor;
	}

	public void setProcess(Processable processor) {
		this.processor = processor;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + eventTime + " " + seed + " " + priority;
	}
}

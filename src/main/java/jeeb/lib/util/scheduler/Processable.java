package jeeb.lib.util.scheduler;

/**
 * Something a ScheduledEvent can be handed to: the Scheduler calls process when the event's time
 * comes.
 */
public interface Processable {

	public void process(ScheduledEvent event);

}

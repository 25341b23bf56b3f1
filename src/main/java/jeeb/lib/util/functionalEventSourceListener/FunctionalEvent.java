package jeeb.lib.util.functionalEventSourceListener;

/**
 * An event a FunctionalEventSource tells to the listeners subscribed to its class. Listeners may
 * change the event's content, and the source reads it back after telling.
 */
public interface FunctionalEvent {

}

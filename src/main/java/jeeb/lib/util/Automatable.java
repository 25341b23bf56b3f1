package jeeb.lib.util;

/**
 * Marks parameters that can be set without user interaction.
 */
public interface Automatable {

}

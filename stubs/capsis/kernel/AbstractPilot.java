// A small replacement of the platform's AbstractPilot class, written for this project.
package capsis.kernel;

/**
 * The base of a pilot, the part that drives the application (a gui, a script...). The Engine
 * builds it from its name with a (String[] pilotArguments) constructor.
 */
public abstract class AbstractPilot {

	/** Starts the pilot. */
	public abstract void start() throws Exception;

	/** The relay to use with a model that has none for this pilot. */
	public abstract Relay getDefaultRelay(GModel model);

}

package jeeb.lib.archimed1.radiativemodel;

/**
 * Interface defining methods shared by all interception models
 */
public interface InterceptionModel {

	/**
	 * Fixed label of the model; each implementation here returns its class name.
	 */
	public String getName();
	
}

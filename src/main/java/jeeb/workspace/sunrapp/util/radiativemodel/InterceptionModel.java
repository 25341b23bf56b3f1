/*
 * Common root for light interception models; it only requires a name for the model.
 */
package jeeb.workspace.sunrapp.util.radiativemodel;

public interface InterceptionModel {

	String getName();
	
}

package jeeb.lib.archimed2.raytracing.interceptionmodel;

/**
 * Base class for the volumic physical model of the interceptor
 */
public abstract class VolumicInterceptionModel extends InterceptionModel {
	
}

package jeeb.lib.archimed2.raytracing.interceptionmodel;

/**
 * Surfacic interception model, used for polygons
 */
public abstract class SurfacicInterceptionModel extends InterceptionModel {

}

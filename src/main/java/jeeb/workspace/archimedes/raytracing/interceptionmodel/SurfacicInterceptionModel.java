package jeeb.workspace.archimedes.raytracing.interceptionmodel;

/**
 * Surfacic interception model, used for polygons
 */
public abstract class SurfacicInterceptionModel extends InterceptionModel {

}

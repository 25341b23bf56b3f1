package jeeb.workspace.archimedes.raytracing.interceptionmodel;

import jeeb.lib.archimed2.geometry.Intersection;
import jeeb.lib.archimed2.geometry.shapes.Shape;
import jeeb.lib.archimed2.raytracing.ray.Ray;

/**
 * Base class of the ray-tracing interceptors. RayManager treats a null result as no interception
 * and keeps the geometric hit already found.
 */
public abstract class InterceptionModel {

	/**
	 * Returns the nearest finite distance at which an intersection occurs between the ray and the shape
	 * If no such intersection exists, return null 
	 */
	public abstract Intersection interception(Ray ray, Shape shape);
	
}

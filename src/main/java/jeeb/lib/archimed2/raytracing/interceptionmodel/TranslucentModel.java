package jeeb.lib.archimed2.raytracing.interceptionmodel;

import jeeb.lib.archimed2.geometry.Intersection;
import jeeb.lib.archimed2.geometry.shapes.Shape;
import jeeb.lib.archimed2.raytracing.ray.Ray;
import jeeb.workspace.archimedes.raytracing.interceptionmodel.SurfacicInterceptionModel;

/**
 * A surface that each ray goes through with a probability equal to its transparency, without
 * interaction (an intersection without normal); otherwise the ray meets the surface.
 */
public class TranslucentModel extends SurfacicInterceptionModel {

	private float transparency;

	public TranslucentModel(float transparency) {
		this.transparency = transparency;
	}

	public float getTransparency() {
		return transparency;
	}

	@Override
	public Intersection interception(Ray ray, Shape shape) {
		if (Math.random() >= transparency) {
			return null;
		}
		Intersection i = shape.getNearestIntersection(ray.getLineSupport());
		return i == null ? null : new Intersection(i.getDistance(), null);
	}

	@Override
	public String toString() {
		return "TranslucentModel, transparency: " + transparency;
	}
}

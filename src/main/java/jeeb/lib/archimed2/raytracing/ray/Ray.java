package jeeb.lib.archimed2.raytracing.ray;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.Intersection;
import jeeb.lib.archimed2.geometry.LineSegment;
import jeeb.lib.archimed2.raytracing.scatteringmodel.ScatteringModel;

/**
 * A ray of light: its line, its intensity, the length travelled and the number of scatterings so
 * far. A photon ray keeps its intensity and is either reflected, transmitted or absorbed at
 * random by each surface it meets; any other ray loses the absorbed part of its intensity at each
 * surface and goes on with the rest.
 */
public class Ray implements Cloneable {

	private LineSegment lineSupport;
	private float intensity;
	private boolean photon;
	private float pathLength = 0;
	private int pathOrder = 0;
	private float lastAbsorbedIntensity = 0;
	private RaySurroundingContext surroundingContext;

	public Ray(LineSegment lineSupport, float intensity, boolean photon) {
		this.lineSupport = lineSupport;
		this.intensity = intensity;
		this.photon = photon;
		this.surroundingContext = new RaySurroundingContext();
	}

	public Ray(LineSegment lineSupport, float intensity) {
		this(lineSupport, intensity, false);
	}

	public Ray(LineSegment lineSupport, float intensity, RaySurroundingContext surroundingContext) {
		this(lineSupport, intensity, false);
		this.surroundingContext = surroundingContext;
	}

	public LineSegment getLineSupport() {
		return lineSupport;
	}

	public float getIntensity() {
		return intensity;
	}

	public void setNullIntensity() {
		intensity = 0;
	}

	public float getPathLength() {
		return pathLength;
	}

	public int getPathOrder() {
		return pathOrder;
	}

	public boolean isPhoton() {
		return photon;
	}

	/** the intensity absorbed by the last surface met (not for photons) */
	public float getLastAbsorbedIntensity() {
		return lastAbsorbedIntensity;
	}

	public RaySurroundingContext getSurroundingContext() {
		return surroundingContext;
	}

	/**
	 * Moves the ray to the intersection and scatters it there. Returns {reflected, transmitted};
	 * both false means the ray is absorbed. An intersection without normal lets the ray go on in
	 * the same direction.
	 */
	public boolean[] scatter(ScatteringModel model, Intersection intersection) {
		Point3f p = new Point3f(lineSupport.getDirection());
		p.scale(intersection.getDistance());
		p.add(lineSupport.getOrigin());
		pathLength += intersection.getDistance();
		lastAbsorbedIntensity = 0;
		Vector3f direction = new Vector3f(lineSupport.getDirection());
		lineSupport = new LineSegment(p, direction, Float.MAX_VALUE);
		if (intersection.getNormal() == null) {
			return new boolean[] {false, true};
		}
		if (model == null) {
			return new boolean[] {false, false};
		}
		float r = model.getReflectance();
		float t = model.getTransmittance();
		boolean reflect;
		if (photon) {
			double u = Math.random();
			if (u >= r + t) {
				return new boolean[] {false, false};
			}
			reflect = u < r;
		} else {
			lastAbsorbedIntensity = intensity * (1 - r - t);
			intensity -= lastAbsorbedIntensity;
			reflect = r + t <= 0 || Math.random() * (r + t) < r;
		}
		// normal on the side the light comes from
		Vector3f incoming = new Vector3f(direction);
		incoming.negate();
		Vector3f normal = new Vector3f(intersection.getNormal());
		if (normal.dot(incoming) < 0) {
			normal.negate();
		}
		Vector3f newDirection;
		if (reflect) {
			newDirection = model.getRandomScatteringDirection(incoming, normal);
		} else {
			normal.negate();
			newDirection = model instanceof jeeb.lib.archimed2.raytracing.scatteringmodel.Lambertian
					? model.getRandomScatteringDirection(incoming, normal) : direction;
		}
		lineSupport = new LineSegment(p, newDirection, Float.MAX_VALUE);
		pathOrder++;
		return new boolean[] {reflect, !reflect};
	}

	@Override
	public Object clone() {
		Ray r = new Ray((LineSegment) lineSupport.clone(), intensity, photon);
		r.pathLength = pathLength;
		r.pathOrder = pathOrder;
		r.lastAbsorbedIntensity = lastAbsorbedIntensity;
		r.surroundingContext = (RaySurroundingContext) surroundingContext.clone();
		return r;
	}
}

package jeeb.lib.archimed2.raytracing.scatteringmodel;

import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.utils.VectorUtils;

/**
 * A perfectly diffusing surface: scattered light leaves with a radiance equal in all directions,
 * so the directions are drawn with a density in cos(angle to the normal).
 */
public class Lambertian extends ScatteringModel {

	private float reflectance;
	private float transmittance;

	/**
	 * Reflectance 0.5, transmittance 0.
	 */
	public Lambertian() {
		this(0.5f, 0f);
	}

	public Lambertian(float reflectance, float transmittance) {
		this.reflectance = reflectance;
		this.transmittance = transmittance;
	}

	/**
	 * A direction of the hemisphere of the normal, of density cos(theta)/pi (the incoming
	 * direction plays no part).
	 */
	@Override
	public Vector3f getRandomScatteringDirection(Vector3f incomingDirection, Vector3f normal) {
		Vector3f[] frame = VectorUtils.computeCoordinateSystem(normal);
		double u1 = Math.random(), u2 = Math.random();
		double sinTheta = Math.sqrt(u1);
		double cosTheta = Math.sqrt(1 - u1);
		double phi = 2 * Math.PI * u2;
		Vector3f d = new Vector3f();
		d.scaleAdd((float) (sinTheta * Math.cos(phi)), frame[0], d);
		d.scaleAdd((float) (sinTheta * Math.sin(phi)), frame[1], d);
		d.scaleAdd((float) cosTheta, frame[2], d);
		d.normalize();
		return d;
	}

	private static float cos(Vector3f a, Vector3f b) {
		return Math.abs(a.dot(b) / (a.length() * b.length()));
	}

	/**
	 * Reflected part per steradian towards outgoingDir: reflectance cos / pi, the angle being
	 * taken between the two vectors (the first one being the surface normal).
	 */
	@Override
	public float getDirectionalReflectanceFactor(Vector3f incomingDir, Vector3f outgoingDir) {
		return (float) (reflectance * cos(incomingDir, outgoingDir) / Math.PI);
	}

	@Override
	public float getScatteringFactor(Vector3f incomingDir, Vector3f outgoingDir) {
		return (float) ((reflectance + transmittance) * cos(incomingDir, outgoingDir) / Math.PI);
	}

	@Override
	public void setReflectance(float reflectance) {
		this.reflectance = reflectance;
	}

	@Override
	public void setTransmittance(float transmittance) {
		this.transmittance = transmittance;
	}

	@Override
	public float getReflectance() {
		return reflectance;
	}

	@Override
	public float getTransmittance() {
		return transmittance;
	}

	@Override
	public String toString() {
		return "Lambertian reflectance: " + reflectance + " transmittance: " + transmittance;
	}
}

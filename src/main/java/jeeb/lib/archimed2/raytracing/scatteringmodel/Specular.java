package jeeb.lib.archimed2.raytracing.scatteringmodel;

import javax.vecmath.Vector3f;

/**
 * A mirror: the light leaves in the direction symmetric to the incoming one about the normal.
 */
public class Specular extends ScatteringModel {

	private float reflectance;
	private float transmittance;

	/**
	 * Reflectance 1, transmittance 0.
	 */
	public Specular() {
		this(1f, 0f);
	}

	public Specular(float reflectance, float transmittance) {
		this.reflectance = reflectance;
		this.transmittance = transmittance;
	}

	/**
	 * 2 (in.n) n - in, in pointing away from the surface.
	 */
	@Override
	public Vector3f getRandomScatteringDirection(Vector3f incomingDirection, Vector3f normal) {
		Vector3f n = new Vector3f(normal);
		n.normalize();
		Vector3f in = new Vector3f(incomingDirection);
		in.normalize();
		Vector3f d = new Vector3f(n);
		d.scale(2 * in.dot(n));
		d.sub(in);
		return d;
	}

	/**
	 * The whole reflectance towards the mirror direction, nothing elsewhere.
	 */
	@Override
	public float getDirectionalReflectanceFactor(Vector3f incomingDir, Vector3f outgoingDir) {
		return outgoingDir.angle(incomingDir) < 1e-3f ? reflectance : 0;
	}

	@Override
	public float getScatteringFactor(Vector3f incomingDir, Vector3f outgoingDir) {
		return outgoingDir.angle(incomingDir) < 1e-3f ? reflectance + transmittance : 0;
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
}

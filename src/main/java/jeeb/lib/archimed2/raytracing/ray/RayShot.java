package jeeb.lib.archimed2.raytracing.ray;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.raytracing.scatteringmodel.ScatteringModel;

/**
 * The outcome of one propagation step of a ray: nothing met yet, the ray left the scene (null
 * shot), it was absorbed, or it was scattered. It holds where, after which distance, with which
 * intensity, and for a scattering the model and the surface normal.
 */
public class RayShot {

	private boolean ended = false;
	private boolean absorption = false;
	private boolean scattering = false;
	private Point3f location;
	private float distance = 0;
	private float intensity;
	private ScatteringModel scatteringModel;
	private Vector3f scatteringNormal;

	public boolean notEncountered() {
		return !ended && !absorption && !scattering;
	}

	/** the ray left the scene */
	public void setNullShot() {
		ended = true;
	}

	public void setAbsorbtionShot(Point3f location, float distance, float intensity) {
		this.absorption = true;
		this.location = location;
		this.distance = distance;
		this.intensity = intensity;
	}

	/**
	 * With scattering false the ray went on through (e.g. a transparent surface): only the
	 * distance is kept and the step is not over.
	 */
	public void setScatteringShot(boolean scattering, float intensity, Point3f location, float distance,
			ScatteringModel scatteringModel, Vector3f normal) {
		this.distance = distance;
		if (!scattering) {
			return;
		}
		this.scattering = true;
		this.intensity = intensity;
		this.location = location;
		this.scatteringModel = scatteringModel;
		this.scatteringNormal = normal;
	}

	public boolean scattering() {
		return scattering;
	}

	public boolean absorption() {
		return absorption;
	}

	public Point3f getLocation() {
		return location;
	}

	public float getDistance() {
		return distance;
	}

	public float getIntensity() {
		return intensity;
	}

	public ScatteringModel getScatteringModel() {
		return scatteringModel;
	}

	public Vector3f getScatteringNormal() {
		return scatteringNormal;
	}
}

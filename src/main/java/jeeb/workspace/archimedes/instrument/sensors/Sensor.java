package jeeb.workspace.archimedes.instrument.sensors;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import jeeb.lib.archimed2.raytracing.ray.RayReturn;

public class Sensor {

	// sensor position
	private Point3f origin;
	// sensor view direction
	private Vector3d direction;
	// field of view
	private double apertureAngle;
	// sensor measure
	private SensorMeasure measure;
	private float omega = 0.02f;

	/**
	 * Scene sensor seeing within a cone of the given aperture angle around
	 * its view direction.
	 * 
	 * @param origin
	 * @param direction
	 *            normalized on construction
	 * @param apertureAngle
	 *            half angle of the view cone, in radians
	 */
	public Sensor(Point3f origin, Vector3d direction, double apertureAngle) {
		this.origin = origin;
		// Keeps the caller's vector and normalizes it in place, so the caller's vector changes
		// too.
		this.direction = direction;
		this.direction.normalize();
		this.apertureAngle = apertureAngle;
		this.measure = new SensorMeasure();
	}

	public Point3f getPosition() {
		return origin;
	}

	public boolean canSee(Point3f shotLocation) {
		Vector3d locationToOrigin = new Vector3d(shotLocation.x - origin.x, shotLocation.y - origin.y, shotLocation.z
				- origin.z);
		locationToOrigin.normalize();
		double cosTheta = direction.dot(locationToOrigin);
		double theta = Math.acos(cosTheta);
		// Strict test: a point exactly on the cone edge is not seen. A shot at the origin gives a
		// zero vector whose NaN angle also fails this test.
		if (theta < apertureAngle) {
			return true;
		}
		return false;
	}

	public void measure(RayReturn rayReturn) {
		measure.addRayReturn(rayReturn);
	}

	public SensorMeasure getMeasure() {
		return measure;
	}

	/**
	 * Overrides the sensor position.
	 * 
	 * @param position
	 */
	public void forcePosition(Point3f position) {
		// Stores the reference, so later edits to the given point move the sensor.
		origin = position;
	}

	public Vector3d getDirection() {
		return direction;
	}

	public double getApertureAngle() {
		return apertureAngle;
	}

	public float getOmega() {
		return omega;
	}

	// factor on the returned intensities
	private float gain = 1;

	/**
	 * The same, with a gain applied to the intensities returning to the sensor.
	 */
	public Sensor(Point3f origin, Vector3d direction, double apertureAngle, float gain) {
		this(origin, direction, apertureAngle);
		this.gain = gain;
	}

	public float getGain() {
		return gain;
	}

}

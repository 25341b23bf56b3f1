package jeeb.lib.archimed1.light;

import javax.vecmath.Point2f;
import javax.vecmath.Vector3f;

/**
 * Solar position for a latitude, a day of year and a solar hour. Angles are in radians. The
 * azimuth is counted from north towards west (west is +pi/2, east 3pi/2), as the sun path
 * drawings read it; direction is the unit vector towards the sun in a frame where x is east, y
 * north and z up.
 */
public class Sun {

	public float declination;
	/** hour angle, 0 at solar noon, negative in the morning */
	public float hourAngle;
	public float elevation;
	public float zenith;
	public float azimuth;
	public Vector3f direction = new Vector3f(0, 0, 1);

	/**
	 * Computes the position. Returns true when the sun is above the horizon.
	 */
	public boolean position(float latitudeRadian, int doy, float hourDecimal) {
		double lat = latitudeRadian;
		double dec = declination(doy);
		double h = Math.PI / 12 * (hourDecimal - 12);
		double sinElev = Math.sin(lat) * Math.sin(dec) + Math.cos(lat) * Math.cos(dec) * Math.cos(h);
		sinElev = Math.max(-1, Math.min(1, sinElev));
		double elev = Math.asin(sinElev);
		// azimuth from north towards west: the east and north components of the sun vector
		double east = -Math.cos(dec) * Math.sin(h);
		double north = Math.sin(dec) * Math.cos(lat) - Math.cos(dec) * Math.sin(lat) * Math.cos(h);
		double az = Math.atan2(-east, north);
		if (az < 0) az += 2 * Math.PI;

		declination = (float) dec;
		hourAngle = (float) h;
		elevation = (float) elev;
		zenith = (float) (Math.PI / 2 - elev);
		azimuth = (float) az;
		direction = new Vector3f((float) (-Math.cos(elev) * Math.sin(az)), (float) (Math.cos(elev) * Math.cos(az)),
				(float) Math.sin(elev));
		direction.normalize();
		return elev > 0;
	}

	/**
	 * Solar declination (Cooper): 23.45 degrees times sin(2 pi (284 + doy) / 365).
	 */
	public static double declination(int doy) {
		return Math.toRadians(23.45) * Math.sin(2 * Math.PI * (284 + doy) / 365.0);
	}

	/**
	 * Sunset hour angle, 0 in polar night and pi in polar day.
	 */
	public static double sunsetHourAngle(double latitudeRadian, int doy) {
		double c = -Math.tan(latitudeRadian) * Math.tan(declination(doy));
		return Math.acos(Math.max(-1, Math.min(1, c)));
	}

	/**
	 * Sunrise (x) and sunset (y) solar hours of the day, e.g. 6 and 18 at the equinox.
	 */
	public static Point2f sunriseSunsetHours(float latitudeRadian, int doy) {
		double ws = sunsetHourAngle(latitudeRadian, doy);
		float half = (float) (ws * 12 / Math.PI);
		return new Point2f(12 - half, 12 + half);
	}
}

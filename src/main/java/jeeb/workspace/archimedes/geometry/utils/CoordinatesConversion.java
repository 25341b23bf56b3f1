package jeeb.workspace.archimedes.geometry.utils;

import javax.vecmath.Vector3f;

/**
 * Conversion of cartesian coordinates to polar ones.
 */
public class CoordinatesConversion {

	/**
	 * Returns {radius, zenith angle, azimuth} (radians) of the given vector.
	 */
	public static float[] cartesianToPolar(Vector3f v) {
		float radius = v.length();
		float zenith = radius == 0 ? 0 : (float) Math.acos(v.z / radius);
		float azimuth = (float) Math.atan2(v.y, v.x);
		return new float[] { radius, zenith, azimuth };
	}

}

package jeeb.lib.archimed1.light;

import javax.vecmath.Vector3f;

import jeeb.lib.archimed1.util.Time;

/**
 * Solar radiation on a horizontal surface (MJ/m2): the extraterrestrial radiation of a period,
 * the global radiation as clearness times that, its split into direct and diffuse, and the
 * spreading of the diffuse part over the directions of a turtle following a standard overcast
 * sky, whose radiance grows as (1 + 2 cos(zenith)).
 */
public class SolarRadiation {

	/** solar constant, MJ m-2 min-1 */
	public static final double SOLAR_CONSTANT = 0.0820;

	/** integration step (hours) of the methods that take no step */
	public static final float DEFAULT_TIME_STEP = 0.1f;

	/**
	 * Extraterrestrial radiation on a surface normal to the sun's rays between two solar hours of
	 * a day (MJ/m2), 0 at night: times the cosine of the sun's zenith, the value on a horizontal
	 * surface.
	 */
	public static float extraTerrestrialHourly(float latitudeRadian, int doy, float hour1, float hour2) {
		return extraTerrestrial(latitudeRadian, doy, hour1, hour2, false);
	}

	/**
	 * Extraterrestrial radiation between two solar hours of a day (MJ/m2), 0 at night, on a
	 * horizontal surface or on one normal to the sun's rays.
	 */
	static float extraTerrestrial(float latitudeRadian, int doy, float hour1, float hour2, boolean horizontal) {
		double dr = 1 + 0.033 * Math.cos(2 * Math.PI * doy / 365.0);
		double dec = Sun.declination(doy);
		double ws = Sun.sunsetHourAngle(latitudeRadian, doy);
		double w1 = Math.max(-ws, Math.min(ws, Math.PI / 12 * (hour1 - 12)));
		double w2 = Math.max(-ws, Math.min(ws, Math.PI / 12 * (hour2 - 12)));
		double ra = 12 * 60 / Math.PI * SOLAR_CONSTANT * dr * (horizontal ? (w2 - w1) * Math.sin(latitudeRadian) * Math.sin(dec)
				+ Math.cos(latitudeRadian) * Math.cos(dec) * (Math.sin(w2) - Math.sin(w1)) : w2 - w1);
		return (float) Math.max(0, ra);
	}

	/**
	 * Diffuse fraction of the global radiation for a clearness index kt and a sun elevation, after
	 * Skartveit and Olseth (without their hour-to-hour variability term): all diffuse below kt
	 * 0.22, then decreasing towards clear skies.
	 */
	public static float skartveitAndOlseth1998(float kt, Sun sun) {
		double h = Math.max(0, Math.toDegrees(sun.elevation));
		double k0 = 0.22;
		double k1 = 0.83 - 0.56 * Math.exp(-0.06 * h);
		double d1 = h >= 1.4 ? 0.07 + 0.046 * (90 - h) / (h + 3) : 1;
		if (kt <= k0) {
			return 1;
		}
		double k2 = 0.95 * k1;
		double kd;
		if (kt <= k2) {
			kd = kdMiddle(kt, k0, k1, d1);
		} else {
			double d2 = kdMiddle(k2, k0, k1, d1);
			kd = d2 * k2 * (1 - kt) / (kt * (1 - k2));
		}
		return (float) Math.max(0, Math.min(1, kd));
	}

	private static double kdMiddle(double kt, double k0, double k1, double d1) {
		double bigK = 0.5 * (1 + Math.sin(Math.PI * ((kt - k0) / (k1 - k0) - 0.5)));
		return 1 - (1 - d1) * (0.11 * Math.sqrt(bigK) + 0.15 * bigK + 0.74 * bigK * bigK);
	}

	/**
	 * Share of the horizontal diffuse radiation coming from each direction (sum 1), the turtle
	 * sectors being taken of equal solid angle.
	 */
	public static float[] diffuseWeights(Vector3f[] directions) {
		float[] w = new float[directions.length];
		float sum = 0;
		for (int i = 0; i < directions.length; i++) {
			float c = Math.max(0, directions[i].z);
			w[i] = (1 + 2 * c) * c;
			sum += w[i];
		}
		for (int i = 0; i < w.length; i++) {
			w[i] = sum > 0 ? w[i] / sum : 0;
		}
		return w;
	}

	/**
	 * Global radiation of the period over the turtle: the diffuse part is spread over the
	 * directions, the direct part goes to the direction nearest to the sun at each step.
	 */
	public static IncidentRadiation globalTurtleIntegrate(Turtle turtle, float latitudeRadian, float clearness,
			Time time1, Time time2) {
		Vector3f[] dirs = copy(turtle.directions, 0);
		float[] values = new float[dirs.length];
		float[] sums = integrate(latitudeRadian, clearness, time1, time2, DEFAULT_TIME_STEP, dirs, values, true);
		return new IncidentRadiation(dirs, values, sums[0], sums[1], sums[2]);
	}

	/**
	 * Diffuse radiation of the period over the turtle, and the direct beam as one more, last,
	 * direction: the mean sun direction weighted by the direct radiation of each step.
	 */
	public static IncidentRadiation seperateDirectFromDiffuseTurtle(Turtle turtle, float latitudeRadian,
			float clearness, Time time1, Time time2, float timeStep) {
		Vector3f[] dirs = copy(turtle.directions, 1);
		float[] values = new float[dirs.length];
		float[] sums = integrate(latitudeRadian, clearness, time1, time2, timeStep, dirs, values, false);
		return new IncidentRadiation(dirs, values, sums[0], sums[1], sums[2]);
	}

	/**
	 * Measured global (rGh) and diffuse (rDh) radiation (W/m2) of one step (hours) starting at
	 * time1, as MJ/m2 over the step: the diffuse part over the turtle, the rest as the direct beam
	 * from the sun at the middle of the step (last direction).
	 */
	public static IncidentRadiation createTurtleWithRGhAndRDh(Turtle turtle, float latitudeRadian, Time time1,
			float timeStep, float rGh, float rDh) {
		rGh *= timeStep * 3600e-6f;
		rDh *= timeStep * 3600e-6f;
		Vector3f[] dirs = copy(turtle.directions, 1);
		float[] values = new float[dirs.length];
		float[] w = diffuseWeights(turtle.directions);
		for (int i = 0; i < w.length; i++) {
			values[i] = rDh * w[i];
		}
		Sun sun = new Sun();
		boolean up = sun.position(latitudeRadian, time1.doy, time1.hourDecimal + timeStep / 2);
		float direct = up ? Math.max(0, rGh - rDh) : 0;
		dirs[dirs.length - 1] = new Vector3f(sun.direction);
		values[dirs.length - 1] = direct;
		return new IncidentRadiation(dirs, values, rDh + direct, direct, rDh);
	}

	private static Vector3f[] copy(Vector3f[] directions, int extra) {
		Vector3f[] dirs = new Vector3f[directions.length + extra];
		for (int i = 0; i < directions.length; i++) {
			dirs[i] = new Vector3f(directions[i]);
		}
		if (extra > 0) {
			dirs[directions.length] = new Vector3f(0, 0, 1);
		}
		return dirs;
	}

	/**
	 * Steps from time1 to time2 (solar hours, days counted over years of 365 days). Fills values
	 * and returns {global, direct, diffuse}. With directInTurtle, the direct part of each step is
	 * added to the turtle direction nearest to the sun; otherwise it goes to the last direction,
	 * set to the mean sun direction.
	 */
	private static float[] integrate(float latitudeRadian, float clearness, Time time1, Time time2, float timeStep,
			Vector3f[] dirs, float[] values, boolean directInTurtle) {
		int nTurtle = directInTurtle ? dirs.length : dirs.length - 1;
		Vector3f[] turtleDirs = new Vector3f[nTurtle];
		System.arraycopy(dirs, 0, turtleDirs, 0, nTurtle);
		float[] w = diffuseWeights(turtleDirs);
		double start = time1.hourDecimal;
		double end = ((time2.year - time1.year) * 365 + time2.doy - time1.doy) * 24.0 + time2.hourDecimal;
		double global = 0, direct = 0, diffuse = 0;
		Vector3f sunSum = new Vector3f();
		Sun sun = new Sun();
		for (double t = start; t < end - 1e-6; t += timeStep) {
			double t2 = Math.min(t + timeStep, end);
			int day = (int) Math.floor(t / 24);
			int doy = (time1.doy - 1 + day) % 365 + 1;
			float h1 = (float) (t - day * 24);
			float h2 = (float) (t2 - day * 24);
			float ext = extraTerrestrial(latitudeRadian, doy, h1, h2, true);
			if (ext <= 0 || !sun.position(latitudeRadian, doy, (h1 + h2) / 2)) {
				continue;
			}
			float g = clearness * ext;
			float kd = skartveitAndOlseth1998(clearness, sun);
			float dif = kd * g;
			float dir = g - dif;
			for (int i = 0; i < nTurtle; i++) {
				values[i] += dif * w[i];
			}
			if (directInTurtle) {
				values[nearest(turtleDirs, sun.direction)] += dir;
			} else {
				Vector3f s = new Vector3f(sun.direction);
				s.scale(dir);
				sunSum.add(s);
				values[dirs.length - 1] += dir;
			}
			global += g;
			direct += dir;
			diffuse += dif;
		}
		if (!directInTurtle && sunSum.length() > 0) {
			sunSum.normalize();
			dirs[dirs.length - 1] = sunSum;
		}
		return new float[] {(float) global, (float) direct, (float) diffuse};
	}

	private static int nearest(Vector3f[] dirs, Vector3f d) {
		int best = 0;
		for (int i = 1; i < dirs.length; i++) {
			if (dirs[i].dot(d) > dirs[best].dot(d)) {
				best = i;
			}
		}
		return best;
	}
}

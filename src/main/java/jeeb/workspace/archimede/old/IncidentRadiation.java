package jeeb.workspace.archimede.old;

import java.io.IOException;

import jeeb.lib.archimed1.light.SolarRadiation;
import jeeb.lib.archimed1.util.Time;

/**
 * Incident radiation integrated over the sectors of the turtle (see Turtle).
 */
public class IncidentRadiation {

	/**
	 * Global radiation (MJ m-2 on the horizontal) of each turtle sector from time1 to time2.
	 * @param latitude in degrees
	 * @param clearness clearness index, 0 to 1
	 * @param map true also prints the sky map: each sector's elevation, azimuth (degrees) and value
	 */
	public Float[] turtleIntegration(float latitude, float clearness, Time time1, Time time2, boolean map)
			throws IOException {
		Turtle sectors = new Turtle();
		jeeb.lib.archimed1.light.Turtle turtle = new jeeb.lib.archimed1.light.Turtle();
		turtle.directions = sectors.directions;
		float[] values = SolarRadiation.globalTurtleIntegrate(turtle, (float) Math.toRadians(latitude), clearness,
				time1, time2).getDirectionalGlobals();
		Float[] global = new Float[values.length];
		for (int s = 0; s < values.length; s++) {
			global[s] = values[s];
			if (map) {
				System.out.println(Math.toDegrees(sectors.elev[s]) + "\t" + Math.toDegrees(sectors.azimut[s]) + "\t" + values[s]);
			}
		}
		return global;
	}

}

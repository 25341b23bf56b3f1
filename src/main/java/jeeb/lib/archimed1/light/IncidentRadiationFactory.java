package jeeb.lib.archimed1.light;

import jeeb.lib.archimed1.util.Time;

/**
 * Builds the incident radiation of a period for a latitude and a sky clearness.
 */
public class IncidentRadiationFactory {

	/**
	 * Global radiation from time1 to time2 over the 46 directions of the standard turtle.
	 */
	static public IncidentRadiation createTurtle(float latitudeRadian, float clearness, Time time1, Time time2) {
		return SolarRadiation.globalTurtleIntegrate(new Turtle(), latitudeRadian, clearness, time1, time2);
	}
}

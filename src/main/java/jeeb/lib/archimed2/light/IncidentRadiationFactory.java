package jeeb.lib.archimed2.light;

import jeeb.lib.archimed2.util.Time;

/**
 * Builds the incident radiation of a period with the archimed1 sky model.
 */
public class IncidentRadiationFactory {

	/**
	 * Global radiation from time1 to time2 over the 46 directions of the standard turtle.
	 */
	static public IncidentRadiation createTurtle(float latitudeRadian, float clearness, Time time1, Time time2) {
		return new IncidentRadiation(jeeb.lib.archimed1.light.IncidentRadiationFactory.createTurtle(latitudeRadian,
				clearness, time1, time2));
	}
}

/*
 * Builds IncidentRadiation values for a turtle of directions by delegating to SolarRadiation, and
 * formats one tab-separated report row for a time window. OutStringIncidentRadiation uses a flag
 * to choose between the separated-direct and the integrated computation. It then sums the
 * directional values and pairs them with the sun position at the middle of the window.
 */
package jeeb.workspace.sunrapp.light;

import jeeb.lib.archimed1.util.Time;
import jeeb.lib.archimed1.light.IncidentRadiation;
import jeeb.lib.archimed1.light.SolarRadiation;
import jeeb.lib.archimed1.light.Sun;
import jeeb.lib.archimed1.light.Turtle;

public class IncidentRadiationFactory {

  static public IncidentRadiation createTurtle(float latitudeRadian, float clearness, Time time1,
      Time time2, Turtle turtle) {

    return SolarRadiation.globalTurtleIntegrate(turtle, latitudeRadian, clearness,
        time1, time2);
  }

  static public IncidentRadiation createTurtleAndDirect(float latitudeRadian, float clearness,
      Time time1, Time time2, float timeStep, Turtle turtle) {

    return SolarRadiation.seperateDirectFromDiffuseTurtle(turtle, latitudeRadian,
        clearness, time1, time2, timeStep);
  }

  static public IncidentRadiation createTurtleAndPartitionate(float latitudeRadian, Time time1,
      float timeStep, Turtle turtle, float rGh, float rDh) {

    return SolarRadiation.createTurtleWithRGhAndRDh(turtle, latitudeRadian, time1,
        timeStep, rGh, rDh);
  }

  static public String OutStringIncidentRadiation(float clearness, float latitudeRadian,
      Time timeStart, Time timeStop, float timeStep, boolean integrateDirectInDiffus,
      Turtle turtle) {

    String reportIncidenRadiation = "";

    // The sun is placed at the mean of the start and stop hours on the start day, so 10.0 and 12.0
    // give 11.0; the day of timeStop is not used.
    Sun sun = new Sun();
    IncidentRadiation ir = null;

    // Compute solar position
    sun.position(latitudeRadian, timeStart.doy,
        (timeStart.hourDecimal + timeStop.hourDecimal) * 0.5f);

    // direct separated from diffuse
    if (!integrateDirectInDiffus) {

      ir = SolarRadiation.seperateDirectFromDiffuseTurtle(turtle, latitudeRadian, clearness,
          timeStart, timeStop, timeStep);

    }

    // direct integrated in the diffuse directions
    else {

      ir = SolarRadiation.globalTurtleIntegrate(turtle, latitudeRadian, clearness, timeStart,
          timeStop);

    }

    // sum of the directional globals
    float sum = 0;

    // With direct kept separate, the last directional entry is left out of the sum; with direct
    // integrated, every entry is summed.
    if (!integrateDirectInDiffus) {
      for (int i = 0; i < ir.directionalGlobals.length - 1; i++) {
        sum += ir.directionalGlobals[i];
      }
    } else {
      for (int i = 0; i < ir.directionalGlobals.length; i++) {
        sum += ir.directionalGlobals[i];
      }
    }

    // Elevation and azimuth are written as stored in Sun, without conversion to degrees, and the
    // row ends with a trailing tab.
    reportIncidenRadiation += sun.elevation + "\t" + sun.azimuth + "\t" + ir.direct + "\t" + sum
        + "\t" + ir.global + "\t";

    return reportIncidenRadiation;
  }

}

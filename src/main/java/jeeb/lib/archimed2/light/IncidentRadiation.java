package jeeb.lib.archimed2.light;

/**
 * The archimed1 incident radiation under the name the archimed2 code uses.
 */
public class IncidentRadiation extends jeeb.lib.archimed1.light.IncidentRadiation {

	public IncidentRadiation(jeeb.lib.archimed1.light.IncidentRadiation ir) {
		super(ir.directions, ir.directionalGlobals, ir.global, ir.direct, ir.diffuse);
	}
}

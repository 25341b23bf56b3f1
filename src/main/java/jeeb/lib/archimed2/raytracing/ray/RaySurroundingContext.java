package jeeb.lib.archimed2.raytracing.ray;

import jeeb.workspace.archimedes.raytracing.RadiativeModel;

/**
 * What surrounds a ray between two propagation steps: whether it is inside a volumic medium, the
 * intersection it is heading to, and the radiative model of the last node met.
 */
public class RaySurroundingContext implements Cloneable {

	public boolean insideMedium = false;
	public RayIntersection rayInter;
	public RadiativeModel radiativeModel;

	@Override
	public Object clone() {
		RaySurroundingContext c = new RaySurroundingContext();
		c.insideMedium = insideMedium;
		c.rayInter = rayInter == null ? null : (RayIntersection) rayInter.clone();
		c.radiativeModel = radiativeModel;
		return c;
	}
}

/*
 * Gives a plant's intercepted radiation as the sum of the Irradiance attribute over all of its
 * nodes.
 */
package jeeb.workspace.xpalm;

import java.util.Collection;

import jeeb.lib.structure.ArchiNode;

public class XPArchimed implements  InterceptedRadiationGetter {

	public XPArchimed(XPPlot plot) {
	}
	

	/*
	 * Archimède; sum of the irradiance of all nodes
	 */
	@Override
	public double getInterceptedRadiation(XPPlant plant) {

		Collection<ArchiNode> nodes = plant.getNodes();

		double ir = 0;

		for (ArchiNode n : nodes) {
				// Each node must hold a Double under "Irradiance". A missing value fails on
				// unboxing, and any other type fails on the cast.
				ir += ((Double) n.get("Irradiance"));
		}

		return ir;
	}


}

package jeeb.workspace.gloups.kernel;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import jeeb.lib.structure.ArchiNode;

/**
 * The cambium of a GLOUPS plant: one layer of secondary growth (GLLayer) per internode, from
 * the cycle after the internode's birth. Its sink is the cambium sink of the layer's age times
 * the number of leaves in function, and the rings widen the internodes.
 */
public class GLCambium implements Serializable {

	private Map<GLMetamer, GLLayer> mapLayer = new LinkedHashMap<GLMetamer, GLLayer>();

	public Map<GLMetamer, GLLayer> getMapLayer() {
		return mapLayer;
	}

	public void addNewLayer(GLMetamer metamer, GLLayer layer) {
		mapLayer.put(metamer, layer);
	}

	/** Ages the layers by one cycle and returns their sink for the given number of leaves in function. */
	public double computeSinks(int functionLeafNb) {
		double sink = 0;
		for (GLLayer layer : mapLayer.values()) {
			layer.growth();
			sink += layer.computeCurrentSinkStrength(functionLeafNb);
		}
		return sink;
	}

	public double computePartition(double commonPool, double plantDemand) {
		double biomass = 0;
		if (plantDemand <= 0) {
			return 0;
		}
		for (GLLayer layer : mapLayer.values()) {
			biomass += layer.computeBiomassPartition(commonPool, plantDemand);
		}
		return biomass;
	}

	/** Spreads each layer along its internode and adds the ring to the internode's section. */
	public void updateInternodeSize() {
		for (Map.Entry<GLMetamer, GLLayer> entry : mapLayer.entrySet()) {
			ArchiNode node = entry.getKey().getFirstComponent();
			if (node instanceof GLInternode) {
				GLInternode internode = (GLInternode) node;
				GLLayer layer = entry.getValue();
				if (internode.getInternodeLength() > 0) {
					layer.setLength(internode.getInternodeLength());
					layer.computeSectionArea();
					internode.computeOrganSizeWithRings(layer.getSectionArea());
				}
			}
		}
	}
}

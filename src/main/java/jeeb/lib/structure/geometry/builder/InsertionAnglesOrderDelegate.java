package jeeb.lib.structure.geometry.builder;

import java.util.HashMap;

import jeeb.lib.structure.ArchiNode;

/**
 * Insertion and phyllotaxy angles by branching order (see ArchiNode.getOrder), the defaults
 * of InsertionAnglesDelegate for an order not in the maps.
 */
public class InsertionAnglesOrderDelegate extends InsertionAnglesDelegate {

	private static final long serialVersionUID = 1L;

	public HashMap<Integer, Float> defaultOrderInsertionAngle = new HashMap<Integer, Float>();
	public HashMap<Integer, Float> defaultOrderPhyllotaxyAngle = new HashMap<Integer, Float>();

	@Override
	public double getInsertionAngle(ArchiNode node) {
		Float a = defaultOrderInsertionAngle.get(node.getOrder());
		return a == null ? super.getInsertionAngle(node) : a;
	}

	@Override
	public double getPhyllotaxyAngle(ArchiNode node) {
		Float a = defaultOrderPhyllotaxyAngle.get(node.getOrder());
		return a == null ? super.getPhyllotaxyAngle(node) : a;
	}

}

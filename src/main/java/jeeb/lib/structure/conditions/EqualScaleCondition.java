/*
 * Tests whether a node's scale equals an integer fixed at construction, so node filters can keep a
 * single scale.
 */
package jeeb.lib.structure.conditions;

import java.io.Serializable;

import jeeb.lib.structure.ArchiNode;

/**
 * True for the nodes of the given scale.
 */
public class EqualScaleCondition implements ArchiCondition, Serializable {

	private static final long serialVersionUID = 1L;

	private int scale;

	public EqualScaleCondition(int scale) {
		this.scale = scale;
	}

	@Override
	public boolean isCorrect(ArchiNode node) {
		// Exact equality: a node at any other scale, finer or coarser, fails.
		return node.getScale() == scale;
	}

}

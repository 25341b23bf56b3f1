package jeeb.lib.structure.conditions;

import java.io.Serializable;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;

/**
 * True for the nodes of the given type (same name and scale).
 */
public class EqualTypeCondition implements ArchiCondition, Serializable {

	private static final long serialVersionUID = 1L;

	private ArchiType type;

	public EqualTypeCondition(ArchiType type) {
		this.type = type;
	}

	@Override
	public boolean isCorrect(ArchiNode node) {
		return type.equals(node.getType());
	}

}

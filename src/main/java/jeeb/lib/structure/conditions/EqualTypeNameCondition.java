package jeeb.lib.structure.conditions;

import java.io.Serializable;

import jeeb.lib.structure.ArchiNode;

/**
 * True for the nodes whose type has the given name, at any scale.
 */
public class EqualTypeNameCondition implements ArchiCondition, Serializable {

	private static final long serialVersionUID = 1L;

	private String typeName;

	public EqualTypeNameCondition(String typeName) {
		this.typeName = typeName;
	}

	@Override
	public boolean isCorrect(ArchiNode node) {
		return node.getType() != null && typeName.equals(node.getType().getName());
	}

}

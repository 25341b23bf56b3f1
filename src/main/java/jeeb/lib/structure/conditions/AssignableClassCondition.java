package jeeb.lib.structure.conditions;

import java.io.Serializable;

import jeeb.lib.structure.ArchiNode;

/**
 * True for the nodes that are instances of the given class.
 */
public class AssignableClassCondition implements ArchiCondition, Serializable {

	private static final long serialVersionUID = 1L;

	private Class<?> nodeClass;

	public AssignableClassCondition(Class<?> nodeClass) {
		this.nodeClass = nodeClass;
	}

	@Override
	public boolean isCorrect(ArchiNode node) {
		return nodeClass.isInstance(node);
	}

}

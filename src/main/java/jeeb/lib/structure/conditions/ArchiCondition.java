package jeeb.lib.structure.conditions;

import jeeb.lib.structure.ArchiNode;

/**
 * A test on a node, used to select nodes.
 */
public interface ArchiCondition {

	public boolean isCorrect(ArchiNode node);

}

package jeeb.lib.structure.conditions;

import java.util.ArrayList;
import java.util.Collection;

import jeeb.lib.structure.ArchiNode;

/**
 * Filters collections of nodes.
 */
public class ArchiCollectionFilter {

	/** The nodes of the collection that meet the condition, in order. */
	public static Collection<ArchiNode> getFilteredNodes(Collection<ArchiNode> nodes, ArchiCondition condition) {
		Collection<ArchiNode> l = new ArrayList<ArchiNode>();
		for (ArchiNode n : nodes) {
			if (condition.isCorrect(n)) {
				l.add(n);
			}
		}
		return l;
	}

}

/*
 * Maps a selectable traversal kind to the matching ArchiNode query, either unfiltered or keeping
 * only nodes of one ArchiType through an EqualTypeCondition. The enum's toString supplies the
 * display label of each kind. Both lookup methods return null for an unhandled kind and also turn
 * any exception from the query into null, so callers must check for null.
 */
package jeeb.xplo.kernel;

import java.util.Collection;
import java.util.Collections;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.conditions.EqualTypeCondition;

public class TraversalFunction {

	public enum EnumTraversalFunction {
		COMPONENTS, COMPLEX, BRANCHES, DESCENDANTS, PATHTOROOT, PREDECESSORS, SUCCESSORS, PREDECESSORS_INCLUDE, SUCCESSORS_INCLUDE;

		@Override
		public String toString() {
			// Each of the nine constants has a case, so the default branch is reached only if a
			// constant is added without a label.
			switch (this) {
			case COMPONENTS:
				return "Components";
			case COMPLEX:
				return "Complex";
			case BRANCHES:
				return "Branches";
			case DESCENDANTS:
				return "Descendants";
			case PATHTOROOT:
				return "Path to root";
			case PREDECESSORS:
				return "Predecessors";
			case SUCCESSORS:
				return "Successors";
			case PREDECESSORS_INCLUDE:
				return "Current + Predecessors";
			case SUCCESSORS_INCLUDE:
				return "Current + Successors";
			default:
				throw new IllegalArgumentException();
			}
		}
	}

	/**
	 * Get nodes by calling a traversal function
	 */
	public static Collection<ArchiNode> getTraversalNodes(ArchiNode node,
			EnumTraversalFunction tFunction) {
		try {
			switch (tFunction) {
			case COMPONENTS:
				return node.getAllComponents();

			case COMPLEX:
				// Collections.singletonList is immutable, so callers cannot add to this result; a
				// null complex still yields a one-element list holding null.
				Collection<ArchiNode> c = Collections.singletonList(node
						.getComplex());
				return c;

			case BRANCHES:
				return node.getRamifications();

			case DESCENDANTS:
				return node.getDescendantsComplex();

			case PATHTOROOT:
				// The unfiltered form calls getPathToRoot2 with null, while the filtered form
				// calls getPathToRoot with a condition.
				return node.getPathToRoot2(null);

			case PREDECESSORS:
				return node.getPredecessorsInAxis();

			case SUCCESSORS:
				return node.getSuccessorsInAxis();

			case PREDECESSORS_INCLUDE:
				// The current node is added into the collection the query returned, so that
				// collection must accept add; if it does not, the exception is caught and null is
				// returned.
				Collection<ArchiNode> p1 = node.getPredecessorsInAxis();
				p1.add(node);
				return p1;
			case SUCCESSORS_INCLUDE:
				Collection<ArchiNode> p = node.getSuccessorsInAxis();
				p.add(node);
				return p;

			default:
				return null;
			}

		} catch (Exception e) {
			// A failing query and an unhandled kind give the same null result.
			return null;
		}
	}

	/**
	 * Get nodes by calling a traversal function filtering it by the given
	 * type. Only the specified type will be returned.
	 */
	public static Collection<ArchiNode> getTraversalNodes(ArchiNode node,
			EnumTraversalFunction tFunction, ArchiType tType) {
		try {
			switch (tFunction) {
			case COMPONENTS:
				return node.getAllComponents(new EqualTypeCondition(tType));

			case COMPLEX:
				return Collections.singletonList(node
						.getComplex(new EqualTypeCondition(tType)));

			case BRANCHES:
				return node.getRamifications(new EqualTypeCondition(tType));

			case DESCENDANTS:
				return node
						.getDescendantsComplex(new EqualTypeCondition(tType));

			case PATHTOROOT:
				return node.getPathToRoot(new EqualTypeCondition(tType));

			case PREDECESSORS:
				return node.getPredecessorsInAxis(new EqualTypeCondition(tType));

			case SUCCESSORS:
				return node.getSuccessorsInAxis(new EqualTypeCondition(tType));

			case PREDECESSORS_INCLUDE:
				Collection<ArchiNode> p1 = node
						.getPredecessorsInAxis(new EqualTypeCondition(tType));
				// The current node is added without the type test, so the result can hold one node
				// whose type differs from tType.
				p1.add(node);
				return p1;
			case SUCCESSORS_INCLUDE:
				Collection<ArchiNode> p = node
						.getSuccessorsInAxis(new EqualTypeCondition(tType));
				p.add(node);
				return p;

			default:
				return null;

			}

		} catch (Exception e) {
			return null;
		}
	}

}

package jeeb.lib.sketch.extraction;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.structure.ArchiType;
import jeeb.xplo.kernel.TraversalFunction;

/**
 * A statistic of an attribute over the nodes of a type reached from an item by a traversal.
 */
public interface StatisticalFunctionValue<T extends Item> extends Function<T> {

	public void setAttributeName(String attributeName);

	public void setTraversalFunction(TraversalFunction.EnumTraversalFunction traversalFunction);

	public void setType(ArchiType type);

}

package jeeb.lib.defaulttype;

/**
 * The type of an item (e.g. an ArchiType of a plant-architecture node).
 */
public interface Type extends Comparable<Type> {

	public String getName();

}

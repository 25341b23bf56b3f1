package jeeb.lib.sketch.extraction;

import java.io.Serializable;

import jeeb.lib.defaulttype.Item;

/**
 * A value computed for an item, shown as a column of an extraction table.
 */
public interface Function<T extends Item> extends Serializable, Cloneable {

	/** The name of the function, the title of its column. */
	public String getName();

	/** The class of the values. */
	public Class getColumnType();

	public Comparable getValue(T item);

	public Function clone();

}

package jeeb.lib.sketch.util;

import java.util.HashSet;
import java.util.Set;

import jeeb.lib.defaulttype.Item;

/**
 * Tools of the sketch library.
 */
public class SketchTools {

	/** A set holding the given item only. */
	public static Set<Item> inSet(Item item) {
		Set<Item> set = new HashSet<Item>();
		set.add(item);
		return set;
	}

}

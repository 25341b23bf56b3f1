package jeeb.lib.sketch.kernel;

import jeeb.lib.sketch.scene.kernel.ItemType;

/**
 * A type known by its name only, for the items the sketch library knows itself (polylines,
 * polygons...): it has no preferred sketcher. Two BuiltinTypes with the same name are equal.
 */
public class BuiltinType extends ItemType {

	public BuiltinType(String name) {
		super(name, null);
	}

}

package jeeb.lib.sketch.scene.kernel;

import java.io.Serializable;

import jeeb.lib.defaulttype.Type;
import jeeb.lib.util.Translator;

/**
 * A type of items with a name and the class of the sketcher to draw them by default. Two
 * ItemTypes of the same class and name are equal.
 */
public class ItemType implements Type, Comparable<Type>, Serializable {

	private String name;
	private Class sketcherClass;

	public ItemType(String name, Class sketcherClass) {
		this.name = name;
		this.sketcherClass = sketcherClass;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getTranslatedName() {
		return Translator.swap(name);
	}

	/** The class of the sketcher to draw the items of this type, may be null. */
	public Class getSketcherClass() {
		return sketcherClass;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((ItemType) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public int compareTo(Type t) {
		return name.compareTo(t.getName());
	}

	@Override
	public String toString() {
		return getTranslatedName();
	}
}

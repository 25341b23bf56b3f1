/*
 * Identifies node types by name and scale; the constants below are ready-made types for scene,
 * plant, axis and organ levels. Comparison, equality and hashing all ignore the translated name,
 * properties and sketcher class, which only serve display and editing.
 */
package jeeb.lib.structure;

import java.io.Serializable;

import jeeb.lib.defaulttype.Type;

/**
 * The type of a node of an ArchiTree: a name and a scale (0 scene, 1 plant, 2 axis...). Two
 * types are equal when they have the same name and the same scale.
 */
public class ArchiType implements Type, Comparable<Type>, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * DEFAULT and PLANT share scale 1 but differ by name, so they are not equal; LEAF has scale 2
	 * like AXIS.
	 */
	public static final ArchiType SCENE = new ArchiType("Scene", 0);
	public static final ArchiType DEFAULT = new ArchiType("Default", 1);
	public static final ArchiType PLANT = new ArchiType("Plant", 1);
	public static final ArchiType AXIS = new ArchiType("Axis", 2);
	public static final ArchiType ANNUALSHOOT = new ArchiType("AnnualShoot", 3);
	public static final ArchiType GROWTHUNIT = new ArchiType("GrowthUnit", 4);
	public static final ArchiType METAMER = new ArchiType("Metamer", 5);
	public static final ArchiType INTERNODE = new ArchiType("Internode", 5);
	public static final ArchiType LEAF = new ArchiType("Leaf", 2);
	public static final ArchiType FRUIT = new ArchiType("Fruit", 5);
	public static final ArchiType BLADE = new ArchiType("Blade", 6);

	private String name;
	private String translatedName;
	private short scale;
	private ArchiTypeProperties properties;
	private String preferredSketcherClassName;

	public ArchiType(String name, int scale) {
		// The int is narrowed to short, so values outside the short range wrap, e.g. 40000 becomes
		// -25536.
		this(name, name, (short) scale);
	}

	public ArchiType(String name, short scale) {
		this(name, name, scale);
	}

	public ArchiType(String name, String translatedName, short scale) {
		// The two shorter constructors pass the name again here, so the translated name starts
		// equal to it.
		this.name = name;
		this.translatedName = translatedName;
		this.scale = scale;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getTranslatedName() {
		return translatedName;
	}

	public void setTranslatedName(String translatedName) {
		this.translatedName = translatedName;
	}

	public short getScale() {
		return scale;
	}

	public void setScale(short scale) {
		// Scale takes part in equals and hashCode, so changing it moves the type's place in
		// hash-based sets.
		this.scale = scale;
	}

	public ArchiTypeProperties getProperties() {
		return properties;
	}

	public void setProperties(ArchiTypeProperties properties) {
		this.properties = properties;
	}

	public String getPreferredSketcherClassName() {
		return preferredSketcherClassName;
	}

	public void setPreferredSketcherClassName(String preferredSketcherClassName) {
		this.preferredSketcherClassName = preferredSketcherClassName;
	}

	/** Orders by scale, then by name. */
	@Override
	public int compareTo(Type o) {
		// A Type that is not an ArchiType is ordered by name alone. Between ArchiTypes, AXIS
		// (scale 2) sorts before INTERNODE (scale 5); LEAF and AXIS, both scale 2, fall back to
		// names, putting Axis first.
		if (o instanceof ArchiType) {
			int c = Short.compare(scale, ((ArchiType) o).scale);
			if (c != 0) {
				return c;
			}
		}
		return name.compareTo(o.getName());
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ArchiType)) {
			return false;
		}
		ArchiType t = (ArchiType) o;
		return scale == t.scale && name.equals(t.name);
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, so equal types hash alike.
		return name.hashCode() * 31 + scale;
	}

	@Override
	public String toString() {
		return translatedName;
	}

}

/*
 * Maps each geometry quantity a builder reads from a node to the attribute key it is stored under
 * and to the kind of its value: centimetres for sizes and translations, plain doubles for angles
 * and mechanical values, and a string for the insertion mode. Most keys come from ArchiNode
 * constants, and the translation keys are written out here.
 */
package jeeb.lib.structure.geometry.builder;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.NodeAttribute.AttributeType;

/**
 * The node attributes a geometry builder reads, with the key they are read under and the
 * type of their values.
 */
public enum GeometryAttributeType {
	LENGTH(ArchiNode.defaultLengthAttribute, AttributeType.CENTIMETER),
	WIDTH(ArchiNode.defaultWidthAttribute, AttributeType.CENTIMETER),
	HEIGHT(ArchiNode.defaultHeightAttribute, AttributeType.CENTIMETER),
	TOP_WIDTH(ArchiNode.defaultTopWidthAttribute, AttributeType.CENTIMETER),
	TOP_HEIGHT(ArchiNode.defaultTopHeightAttribute, AttributeType.CENTIMETER),
	OFFSET(ArchiNode.defaultOffsetAttribute, AttributeType.CENTIMETER),
	PHYLLOTAXY(ArchiNode.defaultPhyllotaxyAttribute, AttributeType.DOUBLE),
	/**
	 * The insertion angles are read under the bearer-rotation keys, and the Euler angles below
	 * under the local-rotation keys.
	 */
	X_INSERTION_ANGLE(ArchiNode.defaultRotBearerXAttribute, AttributeType.DOUBLE),
	Y_INSERTION_ANGLE(ArchiNode.defaultRotBearerYAttribute, AttributeType.DOUBLE),
	Z_INSERTION_ANGLE(ArchiNode.defaultRotBearerZAttribute, AttributeType.DOUBLE),
	X_EULER(ArchiNode.defaultRotLocalXAttribute, AttributeType.DOUBLE),
	Y_EULER(ArchiNode.defaultRotLocalYAttribute, AttributeType.DOUBLE),
	Z_EULER(ArchiNode.defaultRotLocalZAttribute, AttributeType.DOUBLE),
	ORTHOTROPY(ArchiNode.defaultOrthotropyAttribute, AttributeType.DOUBLE),
	PLAGIOTROPY(ArchiNode.defaultPlagiotropyAttribute, AttributeType.DOUBLE),
	STIFFNESS(ArchiNode.defaultStiffnessAttribute, AttributeType.DOUBLE),
	INSERTION_MODE(ArchiNode.defaultInsertionAttribute, AttributeType.STRING),
	/**
	 * The start and end translation keys are literal strings, not ArchiNode constants, so renaming
	 * them on the node side means editing them here.
	 */
	X_TRANSLATION("XTranslation", AttributeType.CENTIMETER),
	Y_TRANSLATION("YTranslation", AttributeType.CENTIMETER),
	Z_TRANSLATION("ZTranslation", AttributeType.CENTIMETER),
	X_END_TRANSLATION("XEndTranslation", AttributeType.CENTIMETER),
	Y_END_TRANSLATION("YEndTranslation", AttributeType.CENTIMETER),
	Z_END_TRANSLATION("ZEndTranslation", AttributeType.CENTIMETER);

	private String name;
	private AttributeType type;

	private GeometryAttributeType(String name, AttributeType type) {
		this.name = name;
		this.type = type;
	}

	/** The key of the attribute. */
	public String getName() {
		return name;
	}

	/**
	 * Enum constants are single shared instances, so a new key set here holds for every reader of
	 * this constant for the rest of the run.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public AttributeType getType() {
		return type;
	}

}

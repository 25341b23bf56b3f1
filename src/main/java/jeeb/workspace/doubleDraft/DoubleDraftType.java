/*
 * Declares the element types of the plant structure: aerial and root axes, buds, shoots, segments
 * and leaves, each built with the same key and name and a level number.
 */
package jeeb.workspace.doubleDraft;

import jeeb.lib.structure.ArchiType;

public class DoubleDraftType extends ArchiType {

	/**
	 * Both axis kinds share level 2, so only the instance tells them apart.
	 */
	public static final DoubleDraftType AERIALAXE = new DoubleDraftType("AerialAxe", "AerialAxe", (short) 2);
	// TODO in particular AxeType
	public static final DoubleDraftType ROOTAXE = new DoubleDraftType("RootAxe", "RootAxe", (short) 2);
	public static final DoubleDraftType BUD = new DoubleDraftType("Bud", "Bud", (short) 3);
	public static final DoubleDraftType SHOOT = new DoubleDraftType("Shoot", "Shoot", (short) 3);
	public static final DoubleDraftType SEGMENT = new DoubleDraftType("Segment", "Segment", (short) 3);
	public static final DoubleDraftType LEAF = new DoubleDraftType("Leaf", "Leaf", (short) 4);

	public DoubleDraftType(String key, String name, short s) {
		super(key, name, s);
	}

}

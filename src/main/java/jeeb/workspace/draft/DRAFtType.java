package jeeb.workspace.draft;

import jeeb.lib.structure.ArchiType;

/**
 * Node types of a DRAFt plant. Axes have scale 2; buds, shoots and segments all have scale 3;
 * leaves have scale 4. Scale-3 queries therefore match all three of those types alike.
 */
public class DRAFtType extends ArchiType {

	/**
	 * Axe {@link DRAFtType}
	 */
	public static final DRAFtType AXE = new DRAFtType("Axe", "Axe", (short) 2);
	/**
	 * Bud {@link DRAFtType}
	 */

	public static final DRAFtType BUD = new DRAFtType("Bud", "Bud", (short) 3);
	/**
	 * Shoot {@link DRAFtType}
	 */
	public static final DRAFtType SHOOT = new DRAFtType("Shoot", "Shoot",
			(short) 3);

	/**
	 * Segment {@link DRAFtType}
	 */
	public static final DRAFtType SEGMENT = new DRAFtType("Segment", "Segment",
			(short) 3);
	/**
	 * Leaf {@link DRAFtType}
	 */
	public static final DRAFtType LEAF = new DRAFtType("Leaf", "Leaf",
			(short) 4);

	/**
	 * Class constructor
	 * 
	 * @param key
	 *            a key used to encode the DRAFtType
	 * @param name
	 *            the name of the DRAFtType
	 * @param scale
	 *            used by the {@link ArchiNode} generation algorithm to define
	 *            the level of the node in the original tree.
	 */
	public DRAFtType(String key, String name, short scale) {
		super(key, name, scale);

	}
}

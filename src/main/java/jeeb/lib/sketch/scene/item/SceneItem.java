/*
 * Holds the state every scene item shares: an id, an ItemType, an optional name and one point (x,
 * y, z), all read and written through the Item accessors. setXYZ goes through the three single
 * setters, so a subclass that overrides one of them sees every move; the bounding box shrinks to
 * that point, and items sort by id.
 */
package jeeb.lib.sketch.scene.item;

import java.io.Serializable;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.scene.kernel.ItemType;
import jeeb.lib.util.Vertex3d;

/**
 * An item of a scene, located at (x, y, z). Its bounding box is the point itself unless the
 * subclass tells more.
 */
public abstract class SceneItem implements Item, Serializable {

	protected int itemId;
	protected ItemType type;
	protected String name;
	protected double x;
	protected double y;
	protected double z;

	@Override
	public int getItemId() {
		return itemId;
	}

	@Override
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	@Override
	public ItemType getType() {
		return type;
	}

	@Override
	public void setType(Type type) {
		// The cast throws ClassCastException for any Type that is not an ItemType.
		this.type = (ItemType) type;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getY() {
		return y;
	}

	@Override
	public double getZ() {
		return z;
	}

	@Override
	public void setX(double x) {
		this.x = x;
	}

	@Override
	public void setY(double y) {
		this.y = y;
	}

	@Override
	public void setZ(double z) {
		this.z = z;
	}

	@Override
	public void setXYZ(double x, double y, double z) {
		setX(x);
		setY(y);
		setZ(z);
	}

	@Override
	public Vertex3d getMin() {
		return new Vertex3d(x, y, z);
	}

	@Override
	public Vertex3d getMax() {
		return new Vertex3d(x, y, z);
	}

	/** Items sort by id. */
	@Override
	public int compareTo(Object o) {
		// Integer.compare avoids the overflow that subtracting ids could give; the argument must
		// be an Item.
		return Integer.compare(itemId, ((Item) o).getItemId());
	}

	@Override
	public String toString() {
		// For example, an item of class Tree with id 3 named "oak" prints "Tree#3 oak", and
		// "Tree#3" when it has no name.
		return getClass().getSimpleName() + "#" + itemId + (name != null ? " " + name : "");
	}
}

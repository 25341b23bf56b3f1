/*
 * A scan point with float coordinates, an item id and its owning scan. As an Item it reports
 * Scan.TYPE, a name built from its id, and a bounding box that is the point itself.
 */
package jeeb.scan.app;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.util.Vertex3d;

/**
 * A point of a Scan. Its type is the scan type.
 */
public class Point implements Item {

	public float x, y, z;
	private int itemId;
	private Scan scan;

	public Point(float x, float y, float z, int itemId, Scan scan) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.itemId = itemId;
		this.scan = scan;
	}

	/**
	 * The scan holding this point, may be null.
	 */
	public Scan getScan() {
		return scan;
	}

	public int getItemId() { return itemId; }
	public void setItemId(int itemId) { this.itemId = itemId; }
	public Type getType() { return Scan.TYPE; }
	public void setType(Type type) {}
	public String getName() { return "Point_" + itemId; }
	public void setName(String name) {}

	/**
	 * Orders by item id against any Item; Scan.addXYZ sets ids by rank, so this keeps scan order.
	 */
	public int compareTo(Object o) {
		return itemId - ((Item) o).getItemId();
	}

	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	/**
	 * The double setters narrow to float, so extra precision is lost: 0.1 is stored as the nearest
	 * float.
	 */
	public void setX(double v) { x = (float) v; }
	public void setY(double v) { y = (float) v; }
	public void setZ(double v) { z = (float) v; }
	public void setXYZ(double x, double y, double z) {
		this.x = (float) x;
		this.y = (float) y;
		this.z = (float) z;
	}

	public Vertex3d getMin() { return new Vertex3d(x, y, z); }
	public Vertex3d getMax() { return new Vertex3d(x, y, z); }

	public String toString() {
		return "Point " + itemId + " (" + x + ", " + y + ", " + z + ")";
	}

}

/*
 * A segment of the drawing seen as an Item: two ends, a colour and an item id. It is placed by its
 * first end and bounded by the per-axis minimum and maximum of its ends.
 */
package jeeb.scan.app;

import java.awt.Color;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.util.Vertex3d;

/**
 * A coloured segment of the Drawing, like Dot.
 */
public class Line implements Item {

	private int itemId;
	public double x1, y1, z1, x2, y2, z2;
	private Color color;

	/**
	 * A line between two dots, with a new item id.
	 */
	public Line(Dot d1, Dot d2, Color color) {
		// The id comes from the shared ItemId dispenser, as for the other scan items.
		this(ItemId.DISPENSER.getNext(), d1.x, d1.y, d1.z, d2.x, d2.y, d2.z, color);
	}

	public Line(int itemId, double x1, double y1, double z1, double x2, double y2, double z2, Color color) {
		this.itemId = itemId;
		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;
		this.x2 = x2;
		this.y2 = y2;
		this.z2 = z2;
		this.color = color;
	}

	public Color getColor() { return color; }

	public int getItemId() { return itemId; }
	public void setItemId(int itemId) { this.itemId = itemId; }
	public Type getType() { return Drawing.TYPE; }
	/**
	 * The type, name and location setters leave the line unchanged: the type is always
	 * Drawing.TYPE and the name is built from the id.
	 */
	public void setType(Type type) {}
	public String getName() { return "Line_" + itemId; }
	public void setName(String name) {}

	/**
	 * Orders by item id against any Item, for example id 3 against id 7 gives -4.
	 */
	public int compareTo(Object o) {
		return itemId - ((Item) o).getItemId();
	}

	/**
	 * The location of a line is its first end.
	 */
	public double getX() { return x1; }
	public double getY() { return y1; }
	public double getZ() { return z1; }
	public void setX(double v) {}
	public void setY(double v) {}
	public void setZ(double v) {}
	public void setXYZ(double x, double y, double z) {}

	/**
	 * For ends (1,5,0) and (3,2,4) the box runs from (1,2,0) to (3,5,4).
	 */
	public Vertex3d getMin() { return new Vertex3d(Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2)); }
	public Vertex3d getMax() { return new Vertex3d(Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2)); }

}

/*
 * Represents a coloured point as a drawing item of type Drawing.TYPE, named and ordered by its
 * item id. Its coordinates change only through the constructor or the public fields, since the
 * coordinate, type and name setters leave the dot unchanged.
 */
package jeeb.scan.app;

import java.awt.Color;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.util.Vertex3d;

public class Dot implements Item {

  public int itemId; // 1, 2...
  public double x, y, z;
  private Color color;

  public Dot(int itemId, double x, double y, double z, Color color) {
    this.itemId = itemId;
    this.x = x;
    this.y = y;
    this.z = z;
    this.color = color;
  }

  public int getItemId() { return itemId; }
  
  public Type getType() { return Drawing.TYPE; }
  public String getName() { return new StringBuilder("Dot_").append(itemId).toString(); }
  public void setItemId(int itemId) { this.itemId = itemId; }
  public void setType(Type type) {}
  public void setName(String name) {}

  public int compareTo(Object o) {
    Dot other = (Dot) o;
    // The ids' difference sorts the smaller id first; ids 2 and 5 give -3.
    return itemId - other.itemId;
  }

  public double getX() { return x; }
  public double getY() { return y; }
  public double getZ() { return z; }

  public Color getColor() { return color; }

  public void setX(double v) {}
  public void setY(double v) {}
  public void setZ(double v) {}
  public void setXYZ(double x, double y, double z) {}

  /**
   * Minimum and maximum are the same point, so the bounds form a zero-size box.
   */
  public Vertex3d getMin() { return new Vertex3d(x, y, z); }
  public Vertex3d getMax() { return new Vertex3d(x, y, z); }
  
}

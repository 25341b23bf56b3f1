package jeeb.lib.defaulttype;

import jeeb.lib.util.Vertex3d;

/**
 * An object of a scene: it has an id, a type, a name, a location and a bounding box.
 */
@SuppressWarnings("rawtypes")
public interface Item extends Comparable {

	public int getItemId();

	public void setItemId(int itemId);

	public Type getType();

	public void setType(Type type);

	public String getName();

	public void setName(String name);

	public double getX();

	public double getY();

	public double getZ();

	public void setX(double x);

	public void setY(double y);

	public void setZ(double z);

	public void setXYZ(double x, double y, double z);

	public Vertex3d getMin();

	public Vertex3d getMax();

}

package jeeb.lib.defaulttype;

import java.util.List;

import capsis.kernel.GScene;
import jeeb.lib.util.Vertex3d;

/**
 * The base of the scenes of the jeeb programs: a platform scene (step, date) lying on a
 * rectangular terrain whose origin, size and area are computed from its vertices. Its
 * structure may not be edited unless a subclass tells it may.
 */
public abstract class JeebScene extends GScene implements JeebSceneInterface {

	private static final long serialVersionUID = 1L;

	private Vertex3d origin = new Vertex3d(0, 0, 0);
	private double xSize;
	private double ySize;
	private double area;

	@Override
	public boolean isEditable() {
		return false;
	}

	public void setDate(Integer date) {
		super.setDate(date.intValue());
	}

	/**
	 * Computes the origin (lowest x, y, z), the size along x and y and the area of the
	 * rectangle holding the given terrain vertices.
	 */
	public void initOriginSizeAndArea(List<Vertex3d> vertices) {
		if (vertices == null || vertices.isEmpty()) {
			return;
		}
		double xMin = Double.MAX_VALUE, yMin = Double.MAX_VALUE, zMin = Double.MAX_VALUE;
		double xMax = -Double.MAX_VALUE, yMax = -Double.MAX_VALUE;
		for (Vertex3d v : vertices) {
			xMin = Math.min(xMin, v.x);
			yMin = Math.min(yMin, v.y);
			zMin = Math.min(zMin, v.z);
			xMax = Math.max(xMax, v.x);
			yMax = Math.max(yMax, v.y);
		}
		origin = new Vertex3d(xMin, yMin, zMin);
		xSize = xMax - xMin;
		ySize = yMax - yMin;
		area = xSize * ySize;
	}

	public Vertex3d getOrigin() {
		return origin;
	}

	public double getXSize() {
		return xSize;
	}

	public double getYSize() {
		return ySize;
	}

	public double getArea() {
		return area;
	}

}

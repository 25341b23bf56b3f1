package jeeb.workspace.gloups.kernel;

import java.io.Serializable;

import javax.vecmath.Point3f;

/**
 * A plant of a plantation file: its id, position and projective surface.
 */
public class GLPlantationInfo implements Serializable {

	public int id;
	public Point3f coordinate;
	public double sp;

	public GLPlantationInfo(int id, Point3f coordinate, double sp) {
		this.id = id;
		this.coordinate = coordinate;
		this.sp = sp;
	}
}

package jeeb.lib.structure.geometry.util;

import java.io.Serializable;
import java.util.ArrayList;

import javax.vecmath.Vector3d;

import jeeb.lib.structure.geometry.mesh.ExtrudedMesh;

/**
 * A volume that is an elliptic cone from its origin along its direction, with a vertical and
 * a horizontal opening angle (degrees), up to the cone length, then a cylinder of the same
 * section. Its mesh and the points of its axis are set by the object it bounds.
 */
public class EllipticConeCylinder implements Serializable {

	private static final long serialVersionUID = 1L;

	private Vector3d origin;
	private Vector3d direction;
	private double verticalAngle;
	private double horizontalAngle;
	private double coneLength;
	private ExtrudedMesh mesh;
	private ArrayList<Vector3d> axisPoints;

	public EllipticConeCylinder(Vector3d origin, Vector3d direction, double verticalAngle, double horizontalAngle,
			double coneLength) {
		this.origin = origin;
		this.direction = direction;
		this.verticalAngle = verticalAngle;
		this.horizontalAngle = horizontalAngle;
		this.coneLength = coneLength;
	}

	public Vector3d getOrigin() {
		return origin;
	}

	public Vector3d getDirection() {
		return direction;
	}

	public double getVerticalAngle() {
		return verticalAngle;
	}

	public double getHorizontalAngle() {
		return horizontalAngle;
	}

	public double getConeLength() {
		return coneLength;
	}

	public ExtrudedMesh getMesh() {
		return mesh;
	}

	public void setMesh(ExtrudedMesh mesh) {
		this.mesh = mesh;
	}

	public ArrayList<Vector3d> getAxisPoints() {
		return axisPoints;
	}

	public void setAxisPoints(ArrayList<Vector3d> axisPoints) {
		this.axisPoints = axisPoints;
	}

}

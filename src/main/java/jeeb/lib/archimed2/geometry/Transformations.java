package jeeb.lib.archimed2.geometry;

import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * A 4x4 transformation built step by step: each set call adds its transformation after the
 * ones already set (rotation about Z, then about X, then a translation, ...). Angles are in
 * radians, counter clockwise about the axis.
 */
public class Transformations {

	private Matrix4f matrix;

	public Transformations() {
		matrix = new Matrix4f();
		matrix.setIdentity();
	}

	private void then(Matrix4f m) {
		m.mul(matrix);
		matrix = m;
	}

	public void setRotationAroundX(float angle) {
		Matrix4f m = new Matrix4f();
		m.rotX(angle);
		then(m);
	}

	public void setRotationAroundY(float angle) {
		Matrix4f m = new Matrix4f();
		m.rotY(angle);
		then(m);
	}

	public void setRotationAroundZ(float angle) {
		Matrix4f m = new Matrix4f();
		m.rotZ(angle);
		then(m);
	}

	public void setRotationAroundAxis(Vector3f axis, float angle) {
		Matrix4f m = new Matrix4f();
		m.set(new AxisAngle4f(axis, angle));
		then(m);
	}

	public void setTranslation(Vector3f translation) {
		Matrix4f m = new Matrix4f();
		m.setIdentity();
		m.setTranslation(translation);
		then(m);
	}

	public void setScale(float scale) {
		Matrix4f m = new Matrix4f();
		m.setIdentity();
		m.setScale(scale);
		then(m);
	}

	/**
	 * Replaces the whole transformation.
	 */
	public void setMatrix(Matrix4f matrix) {
		this.matrix = new Matrix4f(matrix);
	}

	public Matrix4f getMatrix() {
		return matrix;
	}

	/** Transforms the point in place. */
	public void apply(Point3f point) {
		matrix.transform(point);
	}

	/** Transforms the vector in place (no translation). */
	public void apply(Vector3f vector) {
		matrix.transform(vector);
	}
}

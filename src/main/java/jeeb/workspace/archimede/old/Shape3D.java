package jeeb.workspace.archimede.old;

import javax.vecmath.Point3f;

import jeeb.workspace.archimede.geom.BoundingBox;

/**
 * A transformable shape with a material (Point3D version of geom.Shape3D). The bounding box and
 * the area are given by the subclasses that have them.
 */
public abstract class Shape3D implements Transformable {

	Shape3D shape;

	Material mat;

	public BoundingBox getBoundingBox() {
		throw new UnsupportedOperationException("no bounding box for " + getClass().getSimpleName());
	}

	/**
	 * Returns a copy, so callers can change it without touching the shape's own box.
	 */
	public BoundingBox getBBox() {
		BoundingBox bbOld = getBoundingBox();
		return new BoundingBox(new Point3f(bbOld.min.x, bbOld.min.y, bbOld.min.z),
				new Point3f(bbOld.max.x, bbOld.max.y, bbOld.max.z));
	}

	public void setMaterial(Material mat) {
		this.mat = mat;
	}

	public Material getMaterial() {
		return mat;
	}

	public float getArea() {
		throw new UnsupportedOperationException("no area for " + getClass().getSimpleName());
	}

}

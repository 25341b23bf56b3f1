package jeeb.lib.structure;

import java.io.Serializable;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import jeeb.lib.structure.geometry.mesh.Mesh;

/**
 * The placement of a node: a transformation (rotation and translation; the local x axis is
 * the direction of the node) and the sizes of the node, a length along x, a width along y
 * and a height along z.
 */
public class SimpleGeometry implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	protected Matrix4f transformation;
	protected float length = 1;
	protected float averageWidth = 1;
	protected float averageHeight = 1;

	public SimpleGeometry() {
		transformation = new Matrix4f();
		transformation.setIdentity();
	}

	/** A geometry with the placement and the sizes of the given one. */
	public SimpleGeometry(SimpleGeometry g) {
		this();
		if (g != null) {
			transformation.set(g.transformation);
			length = g.length;
			averageWidth = g.averageWidth;
			averageHeight = g.averageHeight;
		}
	}

	public Matrix4f getTransformation() {
		return transformation;
	}

	public void setTransformation(Matrix4f transformation) {
		this.transformation = transformation;
	}

	/** The base point of the node (w = 1). */
	public Vector4f getPosition() {
		return new Vector4f(transformation.m03, transformation.m13, transformation.m23, 1);
	}

	public void setPosition(Vector4f p) {
		transformation.m03 = p.x;
		transformation.m13 = p.y;
		transformation.m23 = p.z;
	}

	/** The direction of the node (local x axis), of unit length, or times the length when scaled. */
	public Vector4f getDirection(boolean scaled) {
		Vector4f d = new Vector4f(transformation.m00, transformation.m10, transformation.m20, 0);
		if (d.length() > 0) {
			d.normalize();
		}
		if (scaled) {
			d.scale(length);
		}
		return d;
	}

	/** The normal of the node (local z axis), of unit length. */
	public Vector3f getNormal() {
		Vector3f n = new Vector3f(transformation.m02, transformation.m12, transformation.m22);
		if (n.length() > 0) {
			n.normalize();
		}
		return n;
	}

	/** The top point of the node: its base point moved by its length along its direction. */
	public Vector4f getTopPosition() {
		Vector4f d = getDirection(true);
		Vector4f p = getPosition();
		p.x += d.x;
		p.y += d.y;
		p.z += d.z;
		return p;
	}

	public float getLength() {
		return length;
	}

	public void setLength(float length) {
		this.length = length;
	}

	public void setLength(double length) {
		this.length = (float) length;
	}

	public float getAverageWidth() {
		return averageWidth;
	}

	public void setAverageWidth(double width) {
		this.averageWidth = (float) width;
	}

	public float getAverageHeight() {
		return averageHeight;
	}

	public void setAverageHeight(double height) {
		this.averageHeight = (float) height;
	}

	/** The mesh of the node placed in the scene; a simple geometry has none. */
	public Mesh getTransformedMesh() {
		return null;
	}

	@Override
	public SimpleGeometry clone() {
		try {
			SimpleGeometry g = (SimpleGeometry) super.clone();
			g.transformation = new Matrix4f(transformation);
			return g;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

}

package jeeb.lib.structure;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.mesh.Mesh;

/**
 * A geometry holding a mesh of the node in local coordinates: x from 0 (base) to 1 (top),
 * y and z across. The placed mesh is the local one stretched by the length along x and by
 * the widths and heights across, from the bottom ones at x = 0 to the top ones at x = 1,
 * then transformed; a mesh whose scaling is disabled is only transformed.
 */
public class MeshGeometry extends SimpleGeometry {

	private static final long serialVersionUID = 1L;

	private Mesh mesh;
	private float bottomWidth = 1;
	private float bottomHeight = 1;
	private float topWidth = 1;
	private float topHeight = 1;

	public MeshGeometry() {
		super();
	}

	public MeshGeometry(SimpleGeometry g) {
		super(g);
		if (g instanceof MeshGeometry) {
			MeshGeometry m = (MeshGeometry) g;
			mesh = m.mesh;
			bottomWidth = m.bottomWidth;
			bottomHeight = m.bottomHeight;
			topWidth = m.topWidth;
			topHeight = m.topHeight;
		}
	}

	public Mesh getMesh() {
		return mesh;
	}

	public void setMesh(Mesh mesh) {
		this.mesh = mesh;
	}

	@Override
	public void setAverageWidth(double width) {
		super.setAverageWidth(width);
		bottomWidth = topWidth = (float) width;
	}

	@Override
	public void setAverageHeight(double height) {
		super.setAverageHeight(height);
		bottomHeight = topHeight = (float) height;
	}

	public float getBottomWidth() {
		return bottomWidth;
	}

	public void setBottomWidth(float w) {
		bottomWidth = w;
		averageWidth = (bottomWidth + topWidth) / 2;
	}

	public float getBottomHeight() {
		return bottomHeight;
	}

	public void setBottomHeight(float h) {
		bottomHeight = h;
		averageHeight = (bottomHeight + topHeight) / 2;
	}

	public float getTopWidth() {
		return topWidth;
	}

	public void setTopWidth(float w) {
		topWidth = w;
		averageWidth = (bottomWidth + topWidth) / 2;
	}

	public float getTopHeight() {
		return topHeight;
	}

	public void setTopHeight(float h) {
		topHeight = h;
		averageHeight = (bottomHeight + topHeight) / 2;
	}

	/**
	 * The transformation times the scaling by the length, the average width and height (not for a
	 * mesh that is not stretched, see getTransformedMesh).
	 */
	public Matrix4f getNonUniformTransformation() {
		if (mesh != null && !mesh.isEnableScaling()) {
			return new Matrix4f(transformation);
		}
		Matrix4f s = new Matrix4f();
		s.setIdentity();
		s.m00 = length;
		s.m11 = averageWidth;
		s.m22 = averageHeight;
		Matrix4f m = new Matrix4f(transformation);
		m.mul(s);
		return m;
	}

	/** A new mesh: the mesh of the node stretched and placed in the scene; null without mesh. */
	@Override
	public Mesh getTransformedMesh() {
		if (mesh == null) {
			return null;
		}
		Mesh m = new Mesh(mesh);
		Point3f[] pts = m.getPoints();
		if (pts != null) {
			boolean stretch = mesh.isEnableScaling();
			for (Point3f p : pts) {
				if (!stretch) {
					transformation.transform(p);
					continue;
				}
				float t = Math.max(0, Math.min(1, p.x));
				p.y *= bottomWidth + (topWidth - bottomWidth) * t;
				p.z *= bottomHeight + (topHeight - bottomHeight) * t;
				p.x *= length;
				transformation.transform(p);
			}
			m.setPoints(pts);
			m.computeNormals();
		}
		return m;
	}

	@Override
	public MeshGeometry clone() {
		return (MeshGeometry) super.clone();
	}

}

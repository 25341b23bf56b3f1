package jeeb.lib.structure.geometry.mesh;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.geometry.util.BoundingBox3d;
import jeeb.lib.structure.geometry.util.BoundingBox3f;

/**
 * A polygon mesh: points, faces (paths: each an array of point indices, counter-clockwise
 * seen from the outside) and a normal at each point.
 */
public class SimpleMesh implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	protected Point3f[] points;
	protected int[][] paths;
	protected Vector3f[] normals;

	public SimpleMesh() {
		this(new Point3f[0], new int[0][]);
	}

	/** One polygon over the points, in their order. */
	public SimpleMesh(Point3f[] points) {
		this(points, new int[][] { new int[points.length] });
		for (int i = 0; i < points.length; i++)
			paths[0][i] = i;
	}

	public SimpleMesh(Point3f[] points, int[][] paths) {
		this.points = points;
		this.paths = paths;
	}

	public SimpleMesh(Point3f[] points, int[][] paths, Vector3f[] normals) {
		this.points = points;
		this.paths = paths;
		this.normals = normals;
	}

	/** A copy of the mesh (its own points, paths and normals). */
	public SimpleMesh(SimpleMesh m) {
		copyFrom(m);
	}

	/** Makes this mesh a copy of the given one. */
	public void copyFrom(SimpleMesh m) {
		points = copy(m.points);
		paths = copy(m.paths);
		normals = copy(m.normals);
	}

	static Point3f[] copy(Point3f[] a) {
		if (a == null) {
			return null;
		}
		Point3f[] c = new Point3f[a.length];
		for (int i = 0; i < a.length; i++) {
			c[i] = a[i] == null ? null : new Point3f(a[i]);
		}
		return c;
	}

	static Vector3f[] copy(Vector3f[] a) {
		if (a == null) {
			return null;
		}
		Vector3f[] c = new Vector3f[a.length];
		for (int i = 0; i < a.length; i++) {
			c[i] = a[i] == null ? null : new Vector3f(a[i]);
		}
		return c;
	}

	static int[][] copy(int[][] a) {
		if (a == null) {
			return null;
		}
		int[][] c = new int[a.length][];
		for (int i = 0; i < a.length; i++) {
			c[i] = a[i] == null ? null : a[i].clone();
		}
		return c;
	}

	public Point3f[] getPoints() {
		return points;
	}

	public void setPoints(Point3f[] points) {
		this.points = points;
	}

	public int[][] getPaths() {
		return paths;
	}

	public void setPaths(int[][] paths) {
		this.paths = paths;
	}

	public Vector3f[] getNormals() {
		return normals;
	}

	public void setNormals(Vector3f[] normals) {
		this.normals = normals;
	}

	/**
	 * The normal of a face (Newell's method), of unit length, zero for a degenerate face. The
	 * front of a face is the side from which its points turn clockwise (the panels, soils and
	 * sensors of the tree are laid out so).
	 */
	public Vector3f getFaceNormal(int[] path) {
		Vector3f n = new Vector3f();
		for (int i = 0; i < path.length; i++) {
			Point3f b = points[path[i]];
			Point3f a = points[path[(i + 1) % path.length]];
			n.x += (a.y - b.y) * (a.z + b.z);
			n.y += (a.z - b.z) * (a.x + b.x);
			n.z += (a.x - b.x) * (a.y + b.y);
		}
		if (n.length() > 0) {
			n.normalize();
		}
		return n;
	}

	/** The normal at each point: the mean of the normals of the faces around it. */
	public void computeNormals() {
		if (points == null) {
			return;
		}
		normals = new Vector3f[points.length];
		for (int i = 0; i < normals.length; i++) {
			normals[i] = new Vector3f();
		}
		if (paths != null) {
			for (int[] path : paths) {
				if (path == null || path.length < 3) {
					continue;
				}
				Vector3f fn = getFaceNormal(path);
				for (int i : path) {
					normals[i].add(fn);
				}
			}
		}
		for (Vector3f n : normals) {
			if (n.length() > 0) {
				n.normalize();
			}
		}
	}

	/** Turns the faces over: reverses each path and each normal. */
	public void reverseNormals() {
		if (paths != null) {
			for (int[] path : paths) {
				for (int i = 0, j = path.length - 1; i < j; i++, j--) {
					int t = path[i];
					path[i] = path[j];
					path[j] = t;
				}
			}
		}
		if (normals != null) {
			for (Vector3f n : normals) {
				if (n != null) {
					n.negate();
				}
			}
		}
	}

	/** Splits each face into triangles (fans from its first point). */
	public void triangulate() {
		if (paths == null) {
			return;
		}
		List<int[]> l = new ArrayList<int[]>();
		for (int[] path : paths) {
			if (path.length <= 3) {
				l.add(path);
				continue;
			}
			for (int i = 1; i < path.length - 1; i++) {
				l.add(new int[] { path[0], path[i], path[i + 1] });
			}
		}
		paths = l.toArray(new int[l.size()][]);
	}

	public void translate(Point3f t) {
		translate(t.x, t.y, t.z);
	}

	public void translate(float x, float y, float z) {
		for (Point3f p : points) {
			p.x += x;
			p.y += y;
			p.z += z;
		}
	}

	/** A translated copy of the mesh. */
	public SimpleMesh getTranslatedCopy(Point3f t) {
		SimpleMesh m = new SimpleMesh(this);
		m.translate(t);
		return m;
	}

	public void scale(float s) {
		scale(s, s, s);
	}

	public void scale(float sx, float sy, float sz) {
		for (Point3f p : points) {
			p.x *= sx;
			p.y *= sy;
			p.z *= sz;
		}
	}

	/** Transforms the points (and the normals) by the matrix; returns this mesh. */
	public SimpleMesh transform(Matrix4f m) {
		for (Point3f p : points) {
			m.transform(p);
		}
		if (normals != null) {
			computeNormals();
		}
		return this;
	}

	/** The area of the faces. */
	public float getArea() {
		float a = 0;
		if (paths == null) {
			return 0;
		}
		for (int[] path : paths) {
			Vector3f n = new Vector3f();
			for (int i = 1; i < path.length - 1; i++) {
				Vector3f u = new Vector3f();
				u.sub(points[path[i]], points[path[0]]);
				Vector3f v = new Vector3f();
				v.sub(points[path[i + 1]], points[path[0]]);
				Vector3f c = new Vector3f();
				c.cross(u, v);
				n.add(c);
			}
			a += n.length() / 2;
		}
		return a;
	}

	/** The volume enclosed by the faces of a closed mesh, faces facing outwards. */
	public float getVolume() {
		double v = 0;
		if (paths == null) {
			return 0;
		}
		for (int[] path : paths) {
			Point3f a = points[path[0]];
			for (int i = 1; i < path.length - 1; i++) {
				Point3f b = points[path[i]];
				Point3f c = points[path[i + 1]];
				v += a.x * (b.y * c.z - b.z * c.y) - a.y * (b.x * c.z - b.z * c.x) + a.z * (b.x * c.y - b.y * c.x);
			}
		}
		return (float) Math.abs(v / 6);
	}

	public BoundingBox3f getBBox3f() {
		BoundingBox3f b = null;
		for (Point3f p : points) {
			if (b == null) {
				b = new BoundingBox3f(new Point3f(p), new Point3f(p));
			} else {
				b.update(p);
			}
		}
		return b == null ? new BoundingBox3f() : b;
	}

	public BoundingBox3d getBBox() {
		BoundingBox3f b = getBBox3f();
		return new BoundingBox3d(new Point3d(b.min), new Point3d(b.max));
	}

	public BoundingBox3d computeBBox() {
		return getBBox();
	}

	@Override
	public SimpleMesh clone() {
		try {
			SimpleMesh m = (SimpleMesh) super.clone();
			m.points = copy(points);
			m.paths = copy(paths);
			m.normals = copy(normals);
			return m;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + (points == null ? 0 : points.length) + " points, "
				+ (paths == null ? 0 : paths.length) + " faces";
	}

}

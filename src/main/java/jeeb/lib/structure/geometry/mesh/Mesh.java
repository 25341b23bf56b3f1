package jeeb.lib.structure.geometry.mesh;

import java.util.Arrays;

import javax.vecmath.Matrix3f;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * A mesh that can be drawn: a SimpleMesh with a material, texture coordinates at its
 * points and the way its paths are drawn.
 */
public class Mesh extends SimpleMesh {

	private static final long serialVersionUID = 1L;

	/** How the paths of the mesh are drawn. */
	public enum DrawMode {
		TRIANGLES, TRIANGLE_STRIP, TRIANGLE_FAN, POLYGON, POINTS
	}

	private MeshMaterial material;
	private Point2f[] uvTexture;
	private DrawMode drawMode = DrawMode.POLYGON;
	private boolean volumic;
	private boolean enableScaling = true;
	private String fileName;

	public Mesh() {
		super();
	}

	public Mesh(Point3f[] points, int[][] paths) {
		super(points, paths);
	}

	public Mesh(Point3f[] points, int[][] paths, Vector3f[] normals) {
		super(points, paths, normals);
	}

	/** A copy of the mesh, with the same material, texture and modes for a Mesh. */
	public Mesh(SimpleMesh m) {
		super(m);
		if (m instanceof Mesh) {
			Mesh o = (Mesh) m;
			material = o.material; // texture coordinates are copied by copyFrom
			drawMode = o.drawMode;
			volumic = o.volumic;
			enableScaling = o.enableScaling;
			fileName = o.fileName;
		}
	}

	public Mesh(Mesh m) {
		this((SimpleMesh) m);
	}

	/** Makes this mesh a copy of the given one, with its texture coordinates for a Mesh. */
	@Override
	public void copyFrom(SimpleMesh m) {
		super.copyFrom(m);
		Point2f[] uv = m instanceof Mesh ? ((Mesh) m).uvTexture : null;
		uvTexture = null;
		if (uv != null) {
			uvTexture = new Point2f[uv.length];
			for (int i = 0; i < uv.length; i++) {
				uvTexture[i] = uv[i] == null ? null : new Point2f(uv[i]);
			}
		}
	}

	public MeshMaterial getMaterial() {
		return material;
	}

	public void setMaterial(MeshMaterial material) {
		this.material = material;
	}

	public Point2f[] getUVTexture() {
		return uvTexture;
	}

	public void setUVTexture(Point2f[] uv) {
		this.uvTexture = uv;
	}

	public DrawMode getDrawMode() {
		return drawMode;
	}

	public void setDrawMode(DrawMode drawMode) {
		this.drawMode = drawMode;
	}

	public boolean isVolumic() {
		return volumic;
	}

	public void setVolumic(boolean volumic) {
		this.volumic = volumic;
	}

	public boolean isEnableScaling() {
		return enableScaling;
	}

	public void setEnableScaling(boolean enableScaling) {
		this.enableScaling = enableScaling;
	}

	public String getFilename() {
		return fileName;
	}

	public void setFilename(String fileName) {
		this.fileName = fileName;
	}

	/** Adds a face (point indices). */
	public void addFace(int[] face) {
		paths = paths == null ? new int[0][] : paths;
		paths = Arrays.copyOf(paths, paths.length + 1);
		paths[paths.length - 1] = face;
	}

	/** Multiplies the points by the matrix (e.g. a scale or a rotation). */
	public void multiply(Matrix3f m) {
		for (Point3f p : points) {
			m.transform(p);
		}
		if (normals != null) {
			computeNormals();
		}
	}

	@Override
	public Mesh getTranslatedCopy(Point3f t) {
		Mesh m = new Mesh(this);
		m.translate(t);
		return m;
	}

	@Override
	public Mesh clone() {
		return new Mesh(this);
	}

	/**
	 * The outline of a circle of radius r made of n sides, for an extrusion: n + 1 lines
	 * (the last one repeats the first to close it) of x, y, z (z = 0) and the outward normal.
	 */
	public static double[][] makeCircle(int n, double r) {
		double[][] o = new double[n + 1][];
		for (int i = 0; i <= n; i++) {
			double a = 2 * Math.PI * (i % n) / n;
			o[i] = new double[] { r * Math.cos(a), r * Math.sin(a), 0, Math.cos(a), Math.sin(a), 0 };
		}
		return o;
	}

	/** A box of unit size: x from 0 to 1, y and z from -0.5 to 0.5. */
	public static Mesh makeCube() {
		Point3f[] pts = new Point3f[8];
		for (int i = 0; i < 8; i++) {
			pts[i] = new Point3f((i & 1), (i & 2) == 0 ? -0.5f : 0.5f, (i & 4) == 0 ? -0.5f : 0.5f);
		}
		int[][] faces = { { 0, 4, 6, 2 }, { 1, 3, 7, 5 }, { 0, 1, 5, 4 }, { 2, 6, 7, 3 }, { 0, 2, 3, 1 },
				{ 4, 5, 7, 6 } };
		Mesh m = new Mesh(pts, faces);
		m.setVolumic(true);
		m.computeNormals();
		return m;
	}

	/**
	 * Makes this mesh a sphere of radius 1 centred on the origin, with the given numbers of
	 * meridians and parallels (quads, triangles at the poles).
	 */
	public void globe(int meridians, int parallels) {
		int rings = Math.max(parallels, 2);
		int n = Math.max(meridians, 3);
		Point3f[] pts = new Point3f[2 + (rings - 1) * n];
		pts[0] = new Point3f(0, 0, -1);
		pts[pts.length - 1] = new Point3f(0, 0, 1);
		for (int r = 1; r < rings; r++) {
			double phi = -Math.PI / 2 + Math.PI * r / rings;
			for (int i = 0; i < n; i++) {
				double theta = 2 * Math.PI * i / n;
				pts[1 + (r - 1) * n + i] = new Point3f((float) (Math.cos(phi) * Math.cos(theta)),
						(float) (Math.cos(phi) * Math.sin(theta)), (float) Math.sin(phi));
			}
		}
		int[][] faces = new int[n * rings][];
		int f = 0;
		for (int i = 0; i < n; i++) {
			int j = (i + 1) % n;
			faces[f++] = new int[] { 0, 1 + j, 1 + i };
			for (int r = 1; r < rings - 1; r++) {
				int a = 1 + (r - 1) * n;
				int b = 1 + r * n;
				faces[f++] = new int[] { a + i, a + j, b + j, b + i };
			}
			int last = 1 + (rings - 2) * n;
			faces[f++] = new int[] { last + i, last + j, pts.length - 1 };
		}
		points = pts;
		paths = faces;
		volumic = true;
		computeNormals();
	}

}

package jeeb.lib.structure.geometry.builder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.math.InlineMath;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.geometry.builder.InsertionAnglesDelegate.InsertionMode;
import jeeb.lib.structure.geometry.builder.InsertionAnglesDelegate.VerticilMode;

/**
 * Computes the geometry of every node of a tree from its attributes (angles in degrees):
 * <ul>
 * <li>a node starts at the top of its predecessor, at the base of its complex when it is its
 * first component, or on its bearer for a ramification (at its Offset from the base of the
 * bearer, else at its top; across the bearer by the insertion mode), and the root at the
 * origin, pointing up;</li>
 * <li>it takes the orientation of that node, turned, for a ramification, about the bearer
 * axis by its XInsertionAngle (or its Phyllotaxy times its bearer's rank in its axis, and the
 * verticil spread) then away from it by its YInsertionAngle (or the delegate's insertion
 * angle); then by its ZInsertionAngle and its Deviation, its local Euler rotations (XEuler,
 * YEuler, ZEuler), towards the vertical by its Orthotropy, towards the horizontal by its
 * Plagiotropy, and to the zenith angle its StiffnessAngle gives (set by the stiffness
 * delegate on the components of a complex that has a Stiffness);</li>
 * <li>its sizes are its Length, Width, Height, TopWidth and TopHeight; a complex without
 * length is as long as its components, and the components without length of a complex that
 * has one share in equal parts what it leaves after the lengths of the others.</li>
 * </ul>
 * Successors and components inherit the orientation, so the local rotations add up along an
 * axis. The local x axis of a node is its direction, its z axis its normal.
 */
public class DefaultGeometryBuilder implements ArchiGeomBuilder, Serializable {

	private static final long serialVersionUID = 1L;

	private InsertionAnglesDelegate insertionAnglesDelegate = new InsertionAnglesDelegate();
	private EulerDelegate eulerDelegate = new EulerDelegate();
	private AllometryDelegate allometryDelegate = new AllometryDelegate();
	private StiffnessDelegate stiffnessDelegate = new StiffnessDelegate();
	private CoordinateDelegate3 coordinateDelegate;
	private Map<GeometryAttributeType, String> names = new LinkedHashMap<GeometryAttributeType, String>();
	/** The scale of the plants: their nodes restart vertical at the origin when reset is on. */
	private short individuScale = 1;
	private boolean resetPositionOrientation = true;

	public DefaultGeometryBuilder() {
		for (GeometryAttributeType t : GeometryAttributeType.values()) {
			names.put(t, t.getName());
		}
	}

	public InsertionAnglesDelegate getInsertionAnglesDelegate() {
		return insertionAnglesDelegate;
	}

	public void setInsertionAnglesDelegate(InsertionAnglesDelegate d) {
		insertionAnglesDelegate = d;
	}

	public EulerDelegate getEulerDelegate() {
		return eulerDelegate;
	}

	public void setEulerDelegate(EulerDelegate d) {
		eulerDelegate = d;
	}

	public AllometryDelegate getAllometryDelegate() {
		return allometryDelegate;
	}

	public void setAllometryDelegate(AllometryDelegate d) {
		allometryDelegate = d;
	}

	public StiffnessDelegate getStiffnessDelegate() {
		return stiffnessDelegate;
	}

	public void setStiffnessDelegate(StiffnessDelegate d) {
		stiffnessDelegate = d;
	}

	public CoordinateDelegate3 getCoordinateDelegate() {
		return coordinateDelegate;
	}

	public void setCoordinateDelegate(CoordinateDelegate3 d) {
		coordinateDelegate = d;
	}

	public void setIndividuScale(short scale) {
		individuScale = scale;
	}

	public void setResetPositionOrientation(boolean reset) {
		resetPositionOrientation = reset;
	}

	/** Reads the attribute of the type under the given key. */
	public void setGeometricalAttributeName(GeometryAttributeType type, String name) {
		names.put(type, name);
	}

	public String getGeometricalAttributeName(GeometryAttributeType type) {
		return names.get(type);
	}

	public boolean isGeometricalAttribute(String key) {
		return getGeometricalAttribute(key) != null;
	}

	/** The type read under the key, null if none. */
	public GeometryAttributeType getGeometricalAttribute(String key) {
		for (Map.Entry<GeometryAttributeType, String> e : names.entrySet()) {
			if (e.getValue().equals(key)) {
				return e.getKey();
			}
		}
		return null;
	}

	public Collection<GeometryAttributeType> getGeometricalAttributeList() {
		return new ArrayList<GeometryAttributeType>(names.keySet());
	}

	private Double value(ArchiNode n, GeometryAttributeType t) {
		Object o = n.get(names.get(t));
		return o instanceof Number ? ((Number) o).doubleValue() : null;
	}

	private double value(ArchiNode n, GeometryAttributeType t, double def) {
		Double d = value(n, t);
		return d == null ? def : d;
	}

	// ---- computation -------------------------------------------------------------------

	/** The frame (rotation and base point) and the sizes computed for a node. */
	private static class Placement {
		Matrix4f frame;
		float length;
	}

	@Override
	public void computeGeometry(ArchiTree tree) {
		if (tree == null || tree.getRoot() == null) {
			return;
		}
		List<ArchiNode> nodes = tree.getNodes();
		Map<ArchiNode, Placement> done = new IdentityHashMap<ArchiNode, Placement>();
		for (ArchiNode n : nodes) {
			place(n, done);
		}
		// constraints are set up once the geometry is known
		Map<GeometryConstraint, Boolean> inits = new IdentityHashMap<GeometryConstraint, Boolean>();
		for (ArchiNode n : nodes) {
			Object c = n.get(ArchiNode.defaultGeometricalConstraintAttribute);
			if (c instanceof GeometryConstraint && inits.put((GeometryConstraint) c, Boolean.TRUE) == null) {
				((GeometryConstraint) c).init();
			}
		}
	}

	/**
	 * The length of the node: its own, else that of its components, else an equal share of what
	 * its complex's length leaves after the lengths of its components that have one, else the
	 * default.
	 */
	private float lengthOf(ArchiNode n) {
		Double l = value(n, GeometryAttributeType.LENGTH);
		if (l != null) {
			return l.floatValue();
		}
		if (n.hasLinkedComponents()) {
			float s = 0;
			for (ArchiNode c : n.getLinkedComponents()) {
				s += lengthOf(c);
			}
			return s;
		}
		ArchiNode complex = n.getLinkedComplex();
		Double c = complex == null ? null : value(complex, GeometryAttributeType.LENGTH);
		if (c != null) {
			float left = c.floatValue();
			int shares = 0;
			for (ArchiNode s : complex.getLinkedComponents()) {
				Double own = value(s, GeometryAttributeType.LENGTH);
				if (own != null) {
					left -= own.floatValue();
				} else {
					shares++;
				}
			}
			return left / shares;
		}
		return allometryDelegate.defaultLength;
	}

	private Placement place(ArchiNode n, Map<ArchiNode, Placement> done) {
		Placement p = done.get(n);
		if (p != null) {
			return p;
		}
		p = new Placement();
		done.put(n, p);
		p.length = lengthOf(n);

		ArchiNode predecessor = n.getLinkedPredecessor();
		ArchiNode bearer = n.getLinkedBearer();
		ArchiNode complex = n.getLinkedComplex();
		boolean reset = resetPositionOrientation && n.getScale() <= individuScale;

		Matrix4f m = new Matrix4f();
		m.setIdentity();
		Vector3f base = new Vector3f();
		if (predecessor != null && !reset) {
			Placement pp = place(predecessor, done);
			m.set(pp.frame);
			base = top(pp);
		} else if (bearer != null && !reset) {
			Placement bp = place(bearer, done);
			m.set(bp.frame);
			double offset = value(n, GeometryAttributeType.OFFSET, bp.length);
			Vector3f dir = column(bp.frame, 0);
			base = translation(bp.frame);
			base.scaleAdd((float) offset, dir, base);
			m.setTranslation(new Vector3f());
			// around the bearer, then away from it
			m.mul(rotX(aroundBearerAngle(n, bearer)));
			Double yAngle = value(n, GeometryAttributeType.Y_INSERTION_ANGLE);
			m.mul(rotY(yAngle != null ? yAngle : insertionAnglesDelegate.getInsertionAngle(n)));
			InsertionMode mode = insertionMode(n);
			if (mode != InsertionMode.CENTER) {
				float shift = widthAt(bearer, bp, offset) / 2;
				if (mode == InsertionMode.WIDTH) {
					shift += (float) value(n, GeometryAttributeType.WIDTH, allometryDelegate.defaultWidth) / 2;
				}
				// across the bearer, on the side the ramification leans to
				Vector3f out = column(m, 0);
				Vector3f along = new Vector3f(dir);
				along.scale(out.dot(dir));
				out.sub(along);
				if (out.length() > 0) {
					out.normalize();
					base.scaleAdd(shift, out, base);
				}
			}
		} else if (complex != null && !reset) {
			Placement cp = place(complex, done);
			m.set(cp.frame);
			base = translation(cp.frame);
		} else {
			// a plant starts at its position, pointing up
			m.rotY((float) -Math.PI / 2);
			SimpleGeometry g = n.getGeometry();
			if (reset && g != null && (predecessor != null || bearer != null || complex != null)) {
				base.set(translation(g.getTransformation()));
			}
		}
		m.setTranslation(new Vector3f());

		// explicit rotations of the node
		Double zAngle = value(n, GeometryAttributeType.Z_INSERTION_ANGLE);
		if (zAngle != null) {
			m.mul(rotZ(zAngle));
		}
		if (bearer == null || reset) {
			Double xAngle = value(n, GeometryAttributeType.X_INSERTION_ANGLE);
			Double yAngle = value(n, GeometryAttributeType.Y_INSERTION_ANGLE);
			if (xAngle != null) {
				m.mul(rotX(xAngle));
			}
			if (yAngle != null) {
				m.mul(rotY(yAngle));
			}
		}
		Object deviation = n.get(ArchiNode.defaultDeviationAttribute);
		if (deviation instanceof Number) {
			m.mul(rotZ(((Number) deviation).doubleValue()));
		}
		double ex = value(n, GeometryAttributeType.X_EULER, eulerDelegate.defaultRotLocalXAngle);
		double ey = value(n, GeometryAttributeType.Y_EULER, eulerDelegate.defaultRotLocalYAngle);
		double ez = value(n, GeometryAttributeType.Z_EULER, eulerDelegate.defaultRotLocalZAngle);
		m.mul(InlineMath.setEuler(new Vector3f((float) Math.toRadians(ex), (float) Math.toRadians(ey),
				(float) Math.toRadians(ez))));

		// towards the vertical or the horizontal
		Double ortho = value(n, GeometryAttributeType.ORTHOTROPY);
		if (ortho != null) {
			turnZenith(m, Math.max(0, zenith(m) - Math.toRadians(ortho)));
		}
		Double plagio = value(n, GeometryAttributeType.PLAGIOTROPY);
		if (plagio != null) {
			double z = zenith(m);
			double step = Math.toRadians(plagio);
			turnZenith(m, z < Math.PI / 2 ? Math.min(Math.PI / 2, z + step) : Math.max(Math.PI / 2, z - step));
		}
		Object stiffnessAngle = n.get(ArchiNode.defaultStiffnessAngleAttribute);
		if (stiffnessAngle instanceof Number) {
			turnZenith(m, Math.toRadians(((Number) stiffnessAngle).doubleValue()));
		}
		if (Boolean.TRUE.equals(n.get(ArchiNode.defaultNormalUpAttribute))) {
			normalUp(m);
		}

		// coordinates given by the node
		if (coordinateDelegate != null) {
			Point3f start = coordinateDelegate.getPoint(n, names.get(GeometryAttributeType.X_TRANSLATION),
					names.get(GeometryAttributeType.Y_TRANSLATION), names.get(GeometryAttributeType.Z_TRANSLATION));
			Point3f end = coordinateDelegate.getPoint(n, names.get(GeometryAttributeType.X_END_TRANSLATION),
					names.get(GeometryAttributeType.Y_END_TRANSLATION),
					names.get(GeometryAttributeType.Z_END_TRANSLATION));
			if (start != null) {
				base = new Vector3f(start);
				if (end != null) {
					Vector3f d = new Vector3f();
					d.sub(end, start);
					if (d.length() > 0) {
						p.length = d.length();
						d.normalize();
						pointTo(m, d);
					}
				}
			}
		}
		m.setTranslation(base);
		p.frame = m;

		// the components of a complex with a stiffness are bent from its start direction
		if (stiffnessDelegate != null && n.hasLinkedComponents()
				&& n.get(ArchiNode.defaultStiffnessAttribute) instanceof Number) {
			SimpleGeometry start = new SimpleGeometry();
			start.setTransformation(new Matrix4f(m));
			stiffnessDelegate.execute(n, start, complex, bearer, n.getBearer());
		}

		// the geometry of the node
		SimpleGeometry g = n.getGeometry();
		MeshGeometry mg = g instanceof MeshGeometry ? (MeshGeometry) g : new MeshGeometry(g);
		mg.setTransformation(new Matrix4f(m));
		mg.setLength(p.length);
		float width = (float) value(n, GeometryAttributeType.WIDTH, allometryDelegate.defaultWidth);
		float height = (float) value(n, GeometryAttributeType.HEIGHT, width);
		mg.setBottomWidth(width);
		mg.setTopWidth((float) value(n, GeometryAttributeType.TOP_WIDTH, width));
		mg.setBottomHeight(height);
		mg.setTopHeight((float) value(n, GeometryAttributeType.TOP_HEIGHT, height));
		n.setGeometry(mg);
		return p;
	}

	/** The angle (degrees) a ramification is turned by about its bearer's axis. */
	private double aroundBearerAngle(ArchiNode n, ArchiNode bearer) {
		Double x = value(n, GeometryAttributeType.X_INSERTION_ANGLE);
		if (x != null) {
			return x;
		}
		Double phyllotaxy = value(n, GeometryAttributeType.PHYLLOTAXY);
		double a = (phyllotaxy != null ? phyllotaxy : insertionAnglesDelegate.getPhyllotaxyAngle(n))
				* bearer.getPositionInAxis();
		if (insertionAnglesDelegate.defaultVerticilMode == VerticilMode.ROTATION360) {
			List<ArchiNode> verticil = bearer.getLinkedRamifications();
			a += 360.0 * verticil.indexOf(n) / verticil.size();
		}
		return a;
	}

	private InsertionMode insertionMode(ArchiNode n) {
		Object o = n.get(names.get(GeometryAttributeType.INSERTION_MODE));
		if (o instanceof InsertionMode) {
			return (InsertionMode) o;
		}
		if (o instanceof String) {
			try {
				return InsertionMode.valueOf((String) o);
			} catch (IllegalArgumentException e) {
			}
		}
		return insertionAnglesDelegate.defaultInsertionMode;
	}

	/** The width of the bearer at the offset, between its bottom and its top widths. */
	private float widthAt(ArchiNode bearer, Placement bp, double offset) {
		float w = (float) value(bearer, GeometryAttributeType.WIDTH, allometryDelegate.defaultWidth);
		float tw = (float) value(bearer, GeometryAttributeType.TOP_WIDTH, w);
		float t = bp.length > 0 ? (float) Math.max(0, Math.min(1, offset / bp.length)) : 1;
		return w + (tw - w) * t;
	}

	private static Vector3f top(Placement p) {
		Vector3f t = translation(p.frame);
		t.scaleAdd(p.length, column(p.frame, 0), t);
		return t;
	}

	private static Vector3f translation(Matrix4f m) {
		return new Vector3f(m.m03, m.m13, m.m23);
	}

	private static Vector3f column(Matrix4f m, int i) {
		Vector3f v = new Vector3f();
		float[] c = new float[4];
		m.getColumn(i, c);
		v.set(c[0], c[1], c[2]);
		return v;
	}

	private static Matrix4f rotX(double degrees) {
		Matrix4f r = new Matrix4f();
		r.rotX((float) Math.toRadians(degrees));
		return r;
	}

	private static Matrix4f rotY(double degrees) {
		Matrix4f r = new Matrix4f();
		r.rotY((float) Math.toRadians(degrees));
		return r;
	}

	private static Matrix4f rotZ(double degrees) {
		Matrix4f r = new Matrix4f();
		r.rotZ((float) Math.toRadians(degrees));
		return r;
	}

	/** The angle (radians) between the direction of the frame and the vertical. */
	private static double zenith(Matrix4f m) {
		Vector3f d = column(m, 0);
		d.normalize();
		return Math.acos(Math.max(-1, Math.min(1, d.z)));
	}

	/**
	 * Turns the frame in the vertical plane of its direction so that the direction makes the
	 * angle with the vertical.
	 */
	private static void turnZenith(Matrix4f m, double angle) {
		Vector3f d = column(m, 0);
		d.normalize();
		Vector3f h = new Vector3f(d.x, d.y, 0);
		if (h.length() < 1e-6) {
			// vertical: lean towards the frame's y axis
			Vector3f y = column(m, 1);
			h.set(y.x, y.y, 0);
			if (h.length() < 1e-6) {
				h.set(1, 0, 0);
			}
		}
		h.normalize();
		Vector3f target = new Vector3f(h);
		target.scale((float) Math.sin(angle));
		target.z = (float) Math.cos(angle);
		pointTo(m, target);
	}

	/** Rotates the frame by the smallest rotation that brings its direction onto the target. */
	private static void pointTo(Matrix4f m, Vector3f target) {
		Vector3f d = column(m, 0);
		d.normalize();
		Vector3f t = new Vector3f(target);
		t.normalize();
		Vector3f axis = new Vector3f();
		axis.cross(d, t);
		double sin = axis.length();
		double cos = d.dot(t);
		if (sin < 1e-7) {
			if (cos > 0) {
				return;
			}
			// opposite: half a turn about the frame's z axis
			axis = column(m, 2);
			if (axis.length() == 0) {
				return;
			}
			sin = 0;
			cos = -1;
		}
		axis.normalize();
		Matrix4f r = new Matrix4f();
		r.set(new javax.vecmath.AxisAngle4f(axis, (float) Math.atan2(sin, cos)));
		Vector3f tr = translation(m);
		m.setTranslation(new Vector3f());
		m.mul(r, m);
		m.setTranslation(tr);
	}

	/** Turns the frame about its direction so that its z axis (normal) points as high as it can. */
	private static void normalUp(Matrix4f m) {
		Vector3f d = column(m, 0);
		d.normalize();
		Vector3f up = new Vector3f(0, 0, 1);
		Vector3f along = new Vector3f(d);
		along.scale(up.dot(d));
		up.sub(along);
		if (up.length() < 1e-6) {
			return;
		}
		up.normalize();
		Vector3f y = new Vector3f();
		y.cross(up, d);
		m.setColumn(1, y.x, y.y, y.z, 0);
		m.setColumn(2, up.x, up.y, up.z, 0);
	}

}

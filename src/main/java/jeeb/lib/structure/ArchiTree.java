package jeeb.lib.structure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.formats.OPFLoader;
import jeeb.lib.structure.conditions.ArchiCondition;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.util.BoundingBox3d;
import jeeb.lib.structure.geometry.util.BoundingBox3f;
import jeeb.lib.util.DeepCopy;

/**
 * A plant topology: a root node and the nodes reached from it through components,
 * ramifications and successors.
 */
public class ArchiTree implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private ArchiNode root;
	private String name;
	private boolean editable = true;
	private BoundingBox3d bbox;
	/** The placement applied by setPositionAndRotation, undone by resetPositionAndRotation. */
	private Matrix4f placement;

	public ArchiTree() {
	}

	public ArchiTree(ArchiNode root) {
		this.root = root;
	}

	/** Loads the tree of a plant file (OPF). */
	public static ArchiTree loadArchiTree(String fileName) throws Exception {
		return new OPFLoader(fileName).load();
	}

	public ArchiNode getRoot() {
		return root;
	}

	public void setRoot(ArchiNode root) {
		this.root = root;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	// ---- topology ----------------------------------------------------------------------

	public void addComponent(ArchiNode complex, ArchiNode component) {
		complex.addComponent(component);
	}

	public void addRamification(ArchiNode bearer, ArchiNode ramification) {
		bearer.addRamification(ramification);
	}

	/** All the nodes of the tree, root first, in prefix order; a new list on each call. */
	public List<ArchiNode> getNodes() {
		ArrayList<ArchiNode> l = new ArrayList<ArchiNode>();
		if (root != null) {
			ArchiNode.collect(root, l, new IdentityHashMap<ArchiNode, Boolean>());
		}
		return l;
	}

	public List<ArchiNode> getNodes(Type type) {
		ArrayList<ArchiNode> l = new ArrayList<ArchiNode>();
		for (ArchiNode n : getNodes()) {
			if (type.equals(n.getType())) {
				l.add(n);
			}
		}
		return l;
	}

	public List<ArchiNode> getNodes(ArchiCondition condition) {
		ArrayList<ArchiNode> l = new ArrayList<ArchiNode>();
		for (ArchiNode n : getNodes()) {
			if (condition.isCorrect(n)) {
				l.add(n);
			}
		}
		return l;
	}

	public Collection<Item> getItems() {
		return new ArrayList<Item>(getNodes());
	}

	public Collection<Item> getItems(Type type) {
		ArrayList<Item> l = new ArrayList<Item>();
		for (ArchiNode n : getNodes()) {
			if (type.equals(n.getType())) {
				l.add(n);
			}
		}
		return l;
	}

	/** The types of the nodes, in the order they are met. */
	public Set<ArchiType> getTypes() {
		Set<ArchiType> s = new LinkedHashSet<ArchiType>();
		for (ArchiNode n : getNodes()) {
			if (n.getType() != null) {
				s.add(n.getType());
			}
		}
		if (extraTypes != null) {
			s.addAll(extraTypes);
		}
		return s;
	}

	/** Detaches the node and all the nodes below it; returns them. */
	public Collection<ArchiNode> pruneNode(ArchiNode node) throws ArchiNode.ScaleException {
		if (node == root) {
			root = null;
		}
		return node.selfPrune();
	}

	/** Removes the node alone (see ArchiNode.selfRemove). */
	public void removeNode(ArchiNode node) {
		node.selfRemove();
	}

	/** The nodes below the node, one a line. */
	public String printNodes(ArchiNode node, String tab) throws ArchiNode.ScaleException {
		return node.printNodes(tab);
	}

	// ---- geometry ----------------------------------------------------------------------

	public ArrayList<SimpleGeometry> getAllSimpleGeometries() {
		ArrayList<SimpleGeometry> l = new ArrayList<SimpleGeometry>();
		for (ArchiNode n : getNodes()) {
			if (n.getGeometry() != null) {
				l.add(n.getGeometry());
			}
		}
		return l;
	}

	/** Computes and keeps the bounding box of the placed meshes of the nodes. */
	public BoundingBox3d computeBBox() {
		BoundingBox3f b = null;
		for (ArchiNode n : getNodes()) {
			Mesh m = n.getMesh();
			if (m == null || m.getPoints() == null || m.getPoints().length == 0) {
				continue;
			}
			BoundingBox3f nb = m.getBBox3f();
			if (b == null) {
				b = nb;
			} else {
				b.update(nb.min);
				b.update(nb.max);
			}
		}
		bbox = b == null ? new BoundingBox3d() : new BoundingBox3d(new Point3d(b.min), new Point3d(b.max));
		return bbox;
	}

	/** The bounding box of the tree, computed on the first call. */
	public BoundingBox3d getBBox() {
		if (bbox == null) {
			computeBBox();
		}
		return bbox;
	}

	/**
	 * Places the tree: the stem is twisted about the vertical, inclined by the inclination
	 * angle towards the azimuth, then moved to (x, y, z); angles in degrees. With copy, a
	 * placed copy is returned and this tree is left as it was.
	 */
	public ArchiTree setPositionAndRotation(double x, double y, double z, double azimuth, double inclination,
			double twist, boolean copy) {
		return setPositionAndRotation(x, y, z, azimuth, inclination, twist, 1, copy);
	}

	/** The same, the tree first scaled by the given factor about its base. */
	public ArchiTree setPositionAndRotation(double x, double y, double z, double azimuth, double inclination,
			double twist, double scale, boolean copy) {
		ArchiTree t = copy ? (ArchiTree) DeepCopy.copy(this) : this;
		Matrix4f m = new Matrix4f();
		m.setIdentity();
		m.setTranslation(new Vector3f((float) x, (float) y, (float) z));
		Matrix4f r = new Matrix4f();
		r.rotZ((float) Math.toRadians(azimuth));
		m.mul(r);
		r.rotY((float) Math.toRadians(inclination));
		m.mul(r);
		r.rotZ((float) Math.toRadians(twist - azimuth));
		m.mul(r);
		r.set((float) scale);
		m.mul(r);
		t.transform(m);
		if (t.placement == null) {
			t.placement = new Matrix4f();
			t.placement.setIdentity();
		}
		t.placement.mul(m, t.placement);
		return t;
	}

	/** Undoes the placements made by setPositionAndRotation. */
	public void resetPositionAndRotation() {
		if (placement == null) {
			return;
		}
		Matrix4f inv = new Matrix4f(placement);
		inv.invert();
		transform(inv);
		placement = null;
	}

	private void transform(Matrix4f m) {
		for (ArchiNode n : getNodes()) {
			SimpleGeometry g = n.getGeometry();
			if (g != null) {
				Matrix4f t = new Matrix4f(m);
				t.mul(g.getTransformation());
				g.setTransformation(t);
			}
		}
		bbox = null;
	}

	@Override
	public String toString() {
		return "ArchiTree " + name;
	}

	/** Types the tree is known to use besides those of its nodes. */
	private Set<ArchiType> extraTypes;

	public void addTypes(ArchiType type) {
		if (extraTypes == null) {
			extraTypes = new LinkedHashSet<ArchiType>();
		}
		extraTypes.add(type);
	}

	/** Sets the type of the nodes. */
	public void setType(Collection<ArchiNode> nodes, ArchiType type) {
		for (ArchiNode n : nodes) {
			n.setType(type);
		}
	}

	/** Copies the attributes of a node onto another. */
	public void copyAttribute(ArchiNode from, ArchiNode to) {
		for (NodeAttribute a : from.getAllAttributeValues()) {
			to.setAttribute(a.clone());
		}
	}

	/** Drops the geometry of every node. */
	public void clearGeometry() {
		for (ArchiNode n : getNodes()) {
			n.setGeometry(null);
		}
		bbox = null;
	}

	/** The highest branching order of the nodes. */
	public int getRamificationOrder() {
		int o = 0;
		for (ArchiNode n : getNodes()) {
			o = Math.max(o, n.getOrder());
		}
		return o;
	}

}

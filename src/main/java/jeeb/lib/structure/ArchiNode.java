package jeeb.lib.structure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Vector4f;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.structure.conditions.ArchiCondition;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.structure.geometry.util.BoundingBox3d;
import jeeb.lib.structure.geometry.util.BoundingBox3f;
import jeeb.lib.structure.visitors.NodeVisitor;
import jeeb.lib.util.Vertex3d;

/**
 * A node of a multiscale plant topology. A node is decomposed into components of a finer
 * scale (its complex is the node it is a component of); at one scale, a node is followed by
 * its successor and bears its ramifications. Each node holds attributes (key, value) and may
 * hold a geometry.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ArchiNode implements Item, Comparable, Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * Thrown by a topology edit or walk that breaks the scales (e.g. a component not finer
	 * than its complex). Unchecked: callers may catch it or let it go.
	 */
	public static class ScaleException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public ScaleException(String message) {
			super(message);
		}
	}

	// Keys of the attributes the geometry builders and the formats read.
	public static String defaultRotBearerXAttribute = "XInsertionAngle";
	public static String defaultRotBearerYAttribute = "YInsertionAngle";
	public static String defaultRotBearerZAttribute = "ZInsertionAngle";
	public static String defaultRotLocalXAttribute = "XEuler";
	public static String defaultRotLocalYAttribute = "YEuler";
	public static String defaultRotLocalZAttribute = "ZEuler";
	public static String defaultOrthotropyAttribute = "Orthotropy";
	public static String defaultPlagiotropyAttribute = "Plagiotropy";
	public static String defaultWidthAttribute = "Width";
	public static String defaultHeightAttribute = "Height";
	public static String defaultTopWidthAttribute = "TopWidth";
	public static String defaultTopHeightAttribute = "TopHeight";
	public static String defaultLengthAttribute = "Length";
	public static String defaultOffsetAttribute = "Offset";
	public static String defaultBorderOffsetAttribute = "BorderOffset";
	public static String defaultInsertionAttribute = "Insertion";
	public static String defaultPhyllotaxyAttribute = "Phyllotaxy";
	public static String defaultDeviationAttribute = "Deviation";
	public static String defaultStiffnessAttribute = "Stiffness";
	public static String defaultStiffnessAngleAttribute = "StiffnessAngle";
	public static String defaultTaperingAttribute = "Tapering";
	public static String defaultNormalUpAttribute = "NormalUp";
	public static String defaultColorAttribute = "Color";
	public static String defaultRelayAttribute = "Relay";
	public static String defaultDeadAttribute = "Dead";
	public static String defaultImageAttribute = "Image";
	public static String defaultIndexAttribute = "Index";
	public static String defaultNameAttribute = "Name";
	public static String defaultXXAttribute = "XX";
	public static String defaultYYAttribute = "YY";
	public static String defaultZZAttribute = "ZZ";
	public static String defaultGeometricalConstraintAttribute = "GeometricalConstraint";
	public static String defaultOrientationResetAttribute = "OrientationReset";
	public static String defaultInstanceIdAttribute = "InstanceId";
	public static String defaultRelativeCAAttribute = "RelativeCA";
	public static String defaultRankOfAxisAttribute = "RankOfAxis";
	public static String defaultRankInAxisAttribute = "RankInAxis";
	public static String defaultPhyAgeAttribute = "PhyAge";
	public static String defaultGrowthGCAttribute = "GrowthGC";
	public static String defaultBirthGCAttribute = "BirthGC";
	public static String defaultBiomassAttribute = "Biomass";
	public static String defaultChronoAgeAttribute = "ChronoAge";

	protected ArchiType type;
	protected int id;
	public HashMap<String, NodeAttribute> attributes;

	private int itemId;
	private String name;
	private SimpleGeometry geometry;

	private ArchiNode complex;
	private ArrayList<ArchiNode> components;
	private ArchiNode bearer;
	private ArrayList<ArchiNode> ramifications;
	private ArchiNode successor;
	private ArchiNode predecessor;

	public ArchiNode() {
		this(0, ArchiType.DEFAULT);
	}

	public ArchiNode(int id) {
		this(id, ArchiType.DEFAULT);
	}

	public ArchiNode(ArchiType type) {
		this(0, type);
	}

	public ArchiNode(int id, ArchiType type) {
		this.id = id;
		this.itemId = id;
		this.type = type;
	}

	// ---- attributes -------------------------------------------------------------------

	public void set(String key, Object value) {
		if (attributes == null) {
			attributes = new HashMap<String, NodeAttribute>();
		}
		NodeAttribute old = attributes.get(key);
		attributes.put(key, new NodeAttribute(key, value, old == null ? null : old.getType()));
	}

	/** The value of the attribute, null if the node has none. */
	public <T> T get(String key) {
		if (attributes == null) {
			return null;
		}
		NodeAttribute a = attributes.get(key);
		return a == null ? null : (T) a.getValue();
	}

	/** The value as a String, null if the node has none. */
	public String getString(String key) {
		Object o = get(key);
		return o == null ? null : String.valueOf(o);
	}

	public NodeAttribute getAttribute(String key) {
		return attributes == null ? null : attributes.get(key);
	}

	public void setAttribute(NodeAttribute attribute) {
		if (attributes == null) {
			attributes = new HashMap<String, NodeAttribute>();
		}
		attributes.put(attribute.getKey(), attribute);
	}

	public void removeAttribute(String key) {
		if (attributes != null) {
			attributes.remove(key);
		}
	}

	public Collection<NodeAttribute> getAllAttributeValues() {
		if (attributes == null) {
			return new ArrayList<NodeAttribute>();
		}
		return new ArrayList<NodeAttribute>(attributes.values());
	}

	public Collection<String> getAttributeKeys() {
		if (attributes == null) {
			return new ArrayList<String>();
		}
		return new ArrayList<String>(attributes.keySet());
	}

	/** A number attribute as a double, or the default value when the node has none. */
	public double getDouble(String key, double defaultValue) {
		Object o = get(key);
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		return defaultValue;
	}

	public double getLength() {
		return getDouble(defaultLengthAttribute, 0);
	}

	public void setLength(Double length) {
		set(defaultLengthAttribute, length);
	}

	public double getWidth() {
		return getDouble(defaultWidthAttribute, 0);
	}

	public void setWidth(double width) {
		set(defaultWidthAttribute, width);
	}

	// ---- identity ---------------------------------------------------------------------

	public int getId() {
		return id;
	}

	/** Sets the id, which is also the item id (as the constructors do). */
	public void setId(int id) {
		this.id = id;
		this.itemId = id;
	}

	@Override
	public int getItemId() {
		return itemId;
	}

	@Override
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	@Override
	public String getName() {
		if (name == null) {
			return (type == null ? "node" : type.getName()) + "_" + id;
		}
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public ArchiType getType() {
		return type;
	}

	@Override
	public void setType(Type type) {
		this.type = (ArchiType) type;
	}

	public short getScale() {
		return type == null ? 0 : type.getScale();
	}

	/** The index of the node: its id. */
	public int getIndex() {
		return id;
	}

	@Override
	public int compareTo(Object o) {
		return Integer.compare(id, ((ArchiNode) o).id);
	}

	// ---- topology: links ----------------------------------------------------------------

	/** Adds the node as the last component of this one, following the previous last component. */
	public void addComponent(ArchiNode node) throws ScaleException {
		addComponent(node, true);
	}

	/**
	 * Adds the node as the last component of this one. With link, the node's complex becomes
	 * this node and, if it has none yet, the previous last component becomes its predecessor;
	 * without, the node only joins the list and keeps its own links (e.g. a plant shown in a
	 * scene and still held by its tree); only a linked component must be finer than this node.
	 */
	public void addComponent(ArchiNode node, boolean link) throws ScaleException {
		if (link && node.getScale() <= getScale()) {
			throw new ScaleException("component " + node.getName() + " (scale " + node.getScale()
					+ ") not finer than its complex " + getName() + " (scale " + getScale() + ")");
		}
		if (components == null) {
			components = new ArrayList<ArchiNode>();
		}
		if (link) {
			ArchiNode last = getLastComponent();
			node.complex = this;
			if (last != null && node.predecessor == null && node.bearer == null && last.successor == null
					&& last.getScale() == node.getScale()) {
				last.successor = node;
				node.predecessor = last;
			}
		}
		components.add(node);
	}

	/** Adds the node as a ramification borne by this one. */
	public void addRamification(ArchiNode node) throws ScaleException {
		if (node == this) {
			throw new ScaleException("a node cannot bear itself: " + getName());
		}
		if (ramifications == null) {
			ramifications = new ArrayList<ArchiNode>();
		}
		node.bearer = this;
		ramifications.add(node);
	}

	/** Sets the node as the successor of this one, in the same complex. */
	public void addSuccessor(ArchiNode node) throws ScaleException {
		if (node.getScale() != getScale()) {
			throw new ScaleException("successor " + node.getName() + " not at the scale of " + getName());
		}
		successor = node;
		node.predecessor = this;
		if (complex != null) {
			node.complex = complex;
			if (!complex.components.contains(node)) {
				complex.components.add(complex.components.indexOf(this) + 1, node);
			}
		}
	}

	/** Inserts the node between this one and its predecessor (or its complex start). */
	public void insertPredecessor(ArchiNode node) throws ScaleException {
		if (node.getScale() != getScale()) {
			throw new ScaleException("predecessor " + node.getName() + " not at the scale of " + getName());
		}
		ArchiNode p = predecessor;
		node.predecessor = p;
		if (p != null) {
			p.successor = node;
		}
		node.successor = this;
		predecessor = node;
		if (bearer != null) {
			// the inserted node takes this node's place on the bearer
			int i = bearer.ramifications.indexOf(this);
			bearer.ramifications.set(i, node);
			node.bearer = bearer;
			bearer = null;
		}
		if (complex != null) {
			node.complex = complex;
			complex.components.add(complex.components.indexOf(this), node);
		}
	}

	public ArchiNode getLinkedComplex() {
		return complex;
	}

	/**
	 * The complex of the node: its linked complex, else that of its predecessor, else the
	 * first complex of its bearer that is coarser than this node.
	 */
	public ArchiNode getComplex() {
		if (complex != null) {
			return complex;
		}
		if (predecessor != null) {
			return predecessor.getComplex();
		}
		if (bearer != null) {
			ArchiNode c = bearer;
			while (c != null && c.getScale() >= getScale()) {
				c = c.getComplex();
			}
			return c;
		}
		return null;
	}

	/** The complex of the node at the given scale, null if there is none. */
	public ArchiNode getComplex(int scale) {
		ArchiNode c = getComplex();
		while (c != null && c.getScale() > scale) {
			c = c.getComplex();
		}
		return c != null && c.getScale() == scale ? c : null;
	}

	/** The first complex of the node that meets the condition, null if there is none. */
	public ArchiNode getComplex(ArchiCondition condition) {
		ArchiNode c = getComplex();
		while (c != null && !condition.isCorrect(c)) {
			c = c.getComplex();
		}
		return c;
	}

	/** The components of the node, in order; null when it has none. */
	public ArrayList<ArchiNode> getLinkedComponents() {
		return components;
	}

	public boolean hasLinkedComponents() {
		return components != null && !components.isEmpty();
	}

	public int getLinkedComponentsNumber() {
		return components == null ? 0 : components.size();
	}

	public ArchiNode getLinkedComponent(int index) {
		return components == null || index < 0 || index >= components.size() ? null : components.get(index);
	}

	public ArchiNode getFirstComponent() {
		return hasLinkedComponents() ? components.get(0) : null;
	}

	public ArchiNode getLastComponent() {
		return hasLinkedComponents() ? components.get(components.size() - 1) : null;
	}

	/** The first node met at the given scale going down the first components. */
	public ArchiNode getLinkedNode(int scale) {
		ArchiNode n = this;
		while (n != null && n.getScale() < scale) {
			n = n.getFirstComponent();
		}
		return n != null && n.getScale() == scale ? n : null;
	}

	/** All the components of the node, at every finer scale, in prefix order. */
	public ArrayList<ArchiNode> getAllComponents() throws ScaleException {
		ArrayList<ArchiNode> l = new ArrayList<ArchiNode>();
		if (components != null) {
			for (ArchiNode c : components) {
				l.add(c);
				l.addAll(c.getAllComponents());
			}
		}
		return l;
	}

	public ArrayList<ArchiNode> getAllComponents(ArchiCondition condition) throws ScaleException {
		ArrayList<ArchiNode> l = new ArrayList<ArchiNode>();
		for (ArchiNode n : getAllComponents()) {
			if (condition.isCorrect(n)) {
				l.add(n);
			}
		}
		return l;
	}

	public ArchiNode getLinkedBearer() {
		return bearer;
	}

	/** The node bearing the axis of this one: its bearer, or that of its first predecessor. */
	public ArchiNode getBearer() {
		if (bearer != null) {
			return bearer;
		}
		if (predecessor != null) {
			return predecessor.getBearer();
		}
		return null;
	}

	/** The ramifications the node bears; the list is the node's own, null when it has none. */
	public ArrayList<ArchiNode> getLinkedRamifications() {
		return ramifications;
	}

	public boolean hasLinkedRamifications() {
		return ramifications != null && !ramifications.isEmpty();
	}

	public boolean hasRamifications() {
		return hasLinkedRamifications();
	}

	/**
	 * The ramifications of the node, then those borne by its components at every finer scale (e.g.
	 * the leaflets borne by the rachis segments of a frond); a new list, empty when there are none.
	 */
	public ArrayList<ArchiNode> getRamifications() {
		ArrayList<ArchiNode> l = ramifications == null ? new ArrayList<ArchiNode>() : new ArrayList<ArchiNode>(ramifications);
		if (components != null) {
			for (ArchiNode c : components) {
				l.addAll(c.getRamifications());
			}
		}
		return l;
	}

	public ArrayList<ArchiNode> getRamifications(ArchiCondition condition) {
		ArrayList<ArchiNode> l = new ArrayList<ArchiNode>();
		for (ArchiNode r : getRamifications()) {
			if (condition.isCorrect(r)) {
				l.add(r);
			}
		}
		return l;
	}

	public ArchiNode getLinkedSuccessor() {
		return successor;
	}

	public ArchiNode getLinkedPredecessor() {
		return predecessor;
	}

	public ArchiNode getPredecessorInAxis() {
		return predecessor;
	}

	/** The nodes that follow this one in its axis, nearest first. */
	public ArrayList<ArchiNode> getSuccessorsInAxis() {
		ArrayList<ArchiNode> l = new ArrayList<ArchiNode>();
		for (ArchiNode n = successor; n != null; n = n.successor) {
			l.add(n);
		}
		return l;
	}

	/** The nodes that precede this one in its axis, nearest first. */
	public ArrayList<ArchiNode> getPredecessorsInAxis() {
		ArrayList<ArchiNode> l = new ArrayList<ArchiNode>();
		for (ArchiNode n = predecessor; n != null; n = n.predecessor) {
			l.add(n);
		}
		return l;
	}

	/** The number of nodes before this one in its axis (0 for the first). */
	public int getPositionInAxis() {
		return getPredecessorsInAxis().size();
	}

	/** The index of the node among the components of its complex (0 for the first), -1 if none. */
	public int getPositionInComplex() {
		ArchiNode c = getComplex();
		if (c == null || c.components == null) {
			return -1;
		}
		return c.components.indexOf(this);
	}

	/** The position in its axis of the node bearing this one's axis, -1 if there is none. */
	public int getPositionOnBearerAxis() {
		ArchiNode b = getBearer();
		return b == null ? -1 : b.getPositionInAxis();
	}

	/**
	 * The branching order: 1 for a node of the main axis, plus one for each ramification met
	 * going down to the root (a ramification borne by the root itself does not count).
	 */
	public int getOrder() {
		int order = 1;
		ArchiNode n = this;
		while (n != null) {
			if (n.bearer != null) {
				if (!n.bearer.isRoot()) {
					order++;
				}
				n = n.bearer;
			} else if (n.predecessor != null) {
				n = n.predecessor;
			} else {
				n = n.complex;
			}
		}
		return order;
	}

	/** The coarsest node reached going up complexes, predecessors and bearers. */
	public ArchiNode getRoot() {
		ArchiNode n = this;
		while (true) {
			ArchiNode up = n.complex != null ? n.complex : n.predecessor != null ? n.predecessor : n.bearer;
			if (up == null) {
				return n;
			}
			n = up;
		}
	}

	public boolean isRoot() {
		return complex == null && predecessor == null && bearer == null;
	}

	/** The nodes from this one up to the root (this one first): predecessor, else bearer, else complex. */
	public ArrayList<ArchiNode> getPathToRoot() {
		ArrayList<ArchiNode> l = new ArrayList<ArchiNode>();
		ArchiNode n = this;
		while (n != null) {
			l.add(n);
			n = n.getPrevious() != null ? n.getPrevious() : n.complex;
		}
		return l;
	}

	/** The predecessor in the axis, else the bearer. */
	public ArchiNode getPrevious() {
		return predecessor != null ? predecessor : bearer;
	}

	/**
	 * This node and all the nodes below it, in prefix order: its components, its
	 * ramifications and its successors, with theirs.
	 */
	public ArrayList<ArchiNode> getDescendants() throws ScaleException {
		ArrayList<ArchiNode> l = new ArrayList<ArchiNode>();
		collect(this, l, new IdentityHashMap<ArchiNode, Boolean>());
		return l;
	}

	private ArrayList<ArchiNode> descendants() {
		ArrayList<ArchiNode> l = new ArrayList<ArchiNode>();
		collect(this, l, new IdentityHashMap<ArchiNode, Boolean>());
		l.remove(0);
		return l;
	}

	public ArrayList<ArchiNode> getDescendants(ArchiCondition condition) throws ScaleException {
		ArrayList<ArchiNode> l = new ArrayList<ArchiNode>();
		for (ArchiNode n : getDescendants()) {
			if (condition.isCorrect(n)) {
				l.add(n);
			}
		}
		return l;
	}

	/** Adds the node and the nodes below it, in prefix order, each once. */
	static void collect(ArchiNode node, List<ArchiNode> list, Map<ArchiNode, Boolean> seen) {
		// iterative prefix walk: deep trees (long axes of successors) must not overflow the stack
		ArrayList<ArchiNode> stack = new ArrayList<ArchiNode>();
		stack.add(node);
		while (!stack.isEmpty()) {
			ArchiNode n = stack.remove(stack.size() - 1);
			if (seen.put(n, Boolean.TRUE) != null) {
				continue;
			}
			list.add(n);
			ArrayList<ArchiNode> next = new ArrayList<ArchiNode>();
			if (n.components != null) {
				next.addAll(n.components);
			}
			if (n.ramifications != null) {
				next.addAll(n.ramifications);
			}
			if (n.successor != null) {
				next.add(n.successor);
			}
			for (int i = next.size() - 1; i >= 0; i--) {
				if (!seen.containsKey(next.get(i))) {
					stack.add(next.get(i));
				}
			}
		}
	}

	public void visit(NodeVisitor visitor) {
		visitor.visit(this);
		for (ArchiNode n : descendants()) {
			visitor.visit(n);
		}
	}

	// ---- topology: edits ----------------------------------------------------------------

	/** Detaches the node from its predecessor (and the predecessor from it). */
	public void unlinkPrevious() throws ScaleException {
		if (predecessor != null) {
			predecessor.successor = null;
			predecessor = null;
		}
		if (bearer != null) {
			bearer.ramifications.remove(this);
			bearer = null;
		}
	}

	/** Drops the components of the node. */
	public void unlinkComponents() {
		if (components != null) {
			for (ArchiNode c : components) {
				if (c.complex == this) {
					c.complex = null;
				}
			}
			components = null;
		}
	}

	/** Drops the ramifications of the node. */
	public void unlinkRamifications() {
		if (ramifications != null) {
			for (ArchiNode r : ramifications) {
				r.bearer = null;
			}
			ramifications = null;
		}
	}

	/**
	 * Detaches the node and all the nodes below it from the topology; returns them, this
	 * one first.
	 */
	public ArrayList<ArchiNode> selfPrune() throws ScaleException {
		ArrayList<ArchiNode> pruned = new ArrayList<ArchiNode>();
		pruned.addAll(getDescendants());
		// the pruned successors leave the complexes that are kept
		IdentityHashMap<ArchiNode, Boolean> set = new IdentityHashMap<ArchiNode, Boolean>();
		for (ArchiNode n : pruned) {
			set.put(n, Boolean.TRUE);
		}
		for (ArchiNode n : pruned) {
			if (n != this && n.complex != null && !set.containsKey(n.complex)) {
				n.detach();
			}
		}
		detach();
		return pruned;
	}

	/**
	 * Removes the node alone: its successor takes its place (following its predecessor, or
	 * borne by its bearer); its components and ramifications go with it.
	 */
	public void selfRemove() {
		ArchiNode p = predecessor;
		ArchiNode b = bearer;
		ArchiNode s = successor;
		detach();
		if (s != null) {
			s.predecessor = null;
			successor = null;
			if (p != null) {
				p.successor = s;
				s.predecessor = p;
			} else if (b != null) {
				b.ramifications.add(s);
				s.bearer = b;
			}
		}
	}

	private void detach() {
		if (complex != null && complex.components != null) {
			complex.components.remove(this);
			if (complex.components.isEmpty()) {
				complex.components = null;
			}
		}
		complex = null;
		if (predecessor != null) {
			predecessor.successor = null;
			predecessor = null;
		}
		if (bearer != null && bearer.ramifications != null) {
			bearer.ramifications.remove(this);
		}
		bearer = null;
	}

	// ---- geometry ----------------------------------------------------------------------

	public SimpleGeometry getGeometry() {
		return geometry;
	}

	public void setGeometry(SimpleGeometry geometry) {
		this.geometry = geometry;
	}

	public boolean has3DMesh() {
		return geometry instanceof MeshGeometry && ((MeshGeometry) geometry).getMesh() != null;
	}

	/** The mesh of the node placed in the scene, null if it has none. */
	public Mesh getMesh() {
		if (!has3DMesh()) {
			return null;
		}
		SimpleMesh m = geometry.getTransformedMesh();
		return m instanceof Mesh ? (Mesh) m : new Mesh(m);
	}

	/** The bounding box of the placed mesh of the node, null if it has none. */
	public BoundingBox3f computeBBox() {
		Mesh m = getMesh();
		return m == null ? null : m.getBBox3f();
	}

	private Vector4f position() {
		return geometry == null ? null : geometry.getPosition();
	}

	@Override
	public double getX() {
		Vector4f p = position();
		return p == null ? getDouble(defaultXXAttribute, 0) : p.x;
	}

	@Override
	public double getY() {
		Vector4f p = position();
		return p == null ? getDouble(defaultYYAttribute, 0) : p.y;
	}

	@Override
	public double getZ() {
		Vector4f p = position();
		return p == null ? getDouble(defaultZZAttribute, 0) : p.z;
	}

	@Override
	public void setX(double x) {
		setXYZ(x, getY(), getZ());
	}

	@Override
	public void setY(double y) {
		setXYZ(getX(), y, getZ());
	}

	@Override
	public void setZ(double z) {
		setXYZ(getX(), getY(), z);
	}

	@Override
	public void setXYZ(double x, double y, double z) {
		if (geometry == null) {
			geometry = new MeshGeometry();
		}
		geometry.setPosition(new Vector4f((float) x, (float) y, (float) z, 1));
	}

	@Override
	public Vertex3d getMin() {
		BoundingBox3f b = computeBBox();
		return b == null ? new Vertex3d(getX(), getY(), getZ()) : new Vertex3d(b.min.x, b.min.y, b.min.z);
	}

	@Override
	public Vertex3d getMax() {
		BoundingBox3f b = computeBBox();
		return b == null ? new Vertex3d(getX(), getY(), getZ()) : new Vertex3d(b.max.x, b.max.y, b.max.z);
	}

	// ---- printing and copy ------------------------------------------------------------

	/** The node and the nodes below it, one a line, indented by scale. */
	public String printNodes(String tab) throws ScaleException {
		StringBuilder b = new StringBuilder();
		b.append(tab).append(this).append('\n');
		if (components != null) {
			for (ArchiNode c : components) {
				b.append(c.printNodes(tab + "\t"));
			}
		}
		if (ramifications != null) {
			for (ArchiNode r : ramifications) {
				if (r.complex == null) {
					b.append(r.printNodes(tab + "+"));
				}
			}
		}
		if (successor != null && successor.complex == null) {
			b.append(successor.printNodes(tab));
		}
		return b.toString();
	}

	/** A copy of the node alone: same id, type, name and attributes, no links, no geometry. */
	@Override
	public ArchiNode clone() {
		try {
			ArchiNode c = (ArchiNode) super.clone();
			c.complex = null;
			c.components = null;
			c.bearer = null;
			c.ramifications = null;
			c.successor = null;
			c.predecessor = null;
			c.geometry = null;
			if (attributes != null) {
				c.attributes = new HashMap<String, NodeAttribute>();
				for (NodeAttribute a : attributes.values()) {
					c.attributes.put(a.getKey(), a.clone());
				}
			}
			return c;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString() {
		return getName() + " [" + (type == null ? "" : type.getName()) + ", " + getScale() + ", id " + id + "]";
	}

	// ---- further traversals ------------------------------------------------------------

	/** The rank of the node in its axis: from the base (0 for the first) or from the top (0 for the last). */
	public int getPositionInAxis(boolean fromBase) {
		return fromBase ? getPredecessorsInAxis().size() : getSuccessorsInAxis().size();
	}

	/** The position in its axis of the bearer of the axis of the given order on the way to the root, -1 if none. */
	public int getPositionOnBearerAxis(int order) {
		ArchiNode b = getBearerAtOrder(order);
		return b == null ? -1 : b.getPositionInAxis();
	}

	/** The first bearer met going down to the root whose order is the given one, null if none. */
	public ArchiNode getBearerAtOrder(int order) {
		ArchiNode b = getBearer();
		while (b != null && b.getOrder() > order) {
			b = b.getBearer();
		}
		return b != null && b.getOrder() == order ? b : null;
	}

	public ArchiNode getSuccessorInAxis() {
		return successor;
	}

	/** The node distance steps after this one in its axis, null if the axis is shorter. */
	public ArchiNode getSuccessorInAxis(int distance) {
		ArchiNode n = this;
		for (int i = 0; i < distance && n != null; i++) {
			n = n.successor;
		}
		return n;
	}

	/** The node distance steps before this one in its axis, null if the axis is shorter. */
	public ArchiNode getPredecessorInAxis(int distance) {
		ArchiNode n = this;
		for (int i = 0; i < distance && n != null; i++) {
			n = n.predecessor;
		}
		return n;
	}

	public ArrayList<ArchiNode> getSuccessorsInAxis(ArchiCondition condition) {
		return filter(getSuccessorsInAxis(), condition);
	}

	public ArrayList<ArchiNode> getPredecessorsInAxis(ArchiCondition condition) {
		return filter(getPredecessorsInAxis(), condition);
	}

	/** The nodes of the path to the root that meet the condition. */
	public ArrayList<ArchiNode> getPathToRoot(ArchiCondition condition) {
		return filter(getPathToRoot(), condition);
	}

	/**
	 * The path to the root at the scale of this node (through predecessors and bearers, then
	 * the complexes' paths), keeping the nodes that meet the condition (all when null).
	 */
	public ArrayList<ArchiNode> getPathToRoot2(ArchiCondition condition) {
		ArrayList<ArchiNode> l = new ArrayList<ArchiNode>();
		for (ArchiNode n : getPathToRoot()) {
			if (n.getScale() == getScale() && (condition == null || condition.isCorrect(n))) {
				l.add(n);
			}
		}
		return l;
	}

	/** The descendants at the scale of this node. */
	public ArrayList<ArchiNode> getDescendantsComplex() {
		return filter(descendants(), new jeeb.lib.structure.conditions.EqualScaleCondition(getScale()));
	}

	public ArrayList<ArchiNode> getDescendantsComplex(ArchiCondition condition) {
		return filter(getDescendantsComplex(), condition);
	}

	/** The root of the node at the given scale: the last node of that scale on its path to the root. */
	public ArchiNode getRoot(int scale) {
		ArchiNode r = null;
		for (ArchiNode n : getPathToRoot()) {
			if (n.getScale() == scale) {
				r = n;
			}
		}
		return r;
	}

	public int getRamificationsNumber() {
		return ramifications == null ? 0 : ramifications.size();
	}

	/** The components and the ramifications of the node. */
	public ArrayList<ArchiNode> getCompositionsAndRamifications() {
		ArrayList<ArchiNode> l = new ArrayList<ArchiNode>();
		if (components != null) {
			l.addAll(components);
		}
		if (ramifications != null) {
			l.addAll(ramifications);
		}
		return l;
	}

	/** The nodes linked after this one: its components, ramifications and successor. */
	public ArrayList<ArchiNode> getForwardLinkedNodes() {
		ArrayList<ArchiNode> l = getCompositionsAndRamifications();
		if (successor != null) {
			l.add(successor);
		}
		return l;
	}

	/** The components of the finest scale (the node itself when it has none). */
	public ArrayList<ArchiNode> getBaseComponents() {
		ArrayList<ArchiNode> l = new ArrayList<ArchiNode>();
		if (!hasLinkedComponents()) {
			l.add(this);
			return l;
		}
		for (ArchiNode c : components) {
			l.addAll(c.getBaseComponents());
		}
		return l;
	}

	/** Inserts the node as the first component, before the previous first one. */
	public void insertComponent(ArchiNode node) throws ScaleException {
		ArchiNode first = getFirstComponent();
		addComponent(node, false);
		components.remove(components.size() - 1);
		components.add(0, node);
		node.complex = this;
		if (first != null && first.getScale() == node.getScale() && first.predecessor == null && first.bearer == null) {
			node.successor = first;
			first.predecessor = node;
		}
	}

	/** Inserts the node between this one and its successor. */
	public void insertSuccessor(ArchiNode node) throws ScaleException {
		if (node.getScale() != getScale()) {
			throw new ScaleException("successor " + node.getName() + " not at the scale of " + getName());
		}
		ArchiNode s = successor;
		node.predecessor = this;
		node.successor = s;
		if (s != null) {
			s.predecessor = node;
		}
		successor = node;
		if (complex != null) {
			node.complex = complex;
			complex.components.add(complex.components.indexOf(this) + 1, node);
		}
	}

	private static ArrayList<ArchiNode> filter(List<ArchiNode> l, ArchiCondition condition) {
		ArrayList<ArchiNode> r = new ArrayList<ArchiNode>();
		for (ArchiNode n : l) {
			if (condition == null || condition.isCorrect(n)) {
				r.add(n);
			}
		}
		return r;
	}

	/** The bounding box of the mesh of the node, placed or in local coordinates; null without mesh. */
	public BoundingBox3d computeBBox(boolean placed) {
		if (!has3DMesh()) {
			return null;
		}
		SimpleMesh m = placed ? geometry.getTransformedMesh() : ((MeshGeometry) geometry).getMesh();
		return m.getBBox();
	}

}

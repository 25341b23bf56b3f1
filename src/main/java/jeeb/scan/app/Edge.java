/*
 * Models a directed link between two Vertex objects; parent edges are read from the begin vertex's
 * incoming edges and child edges from the end vertex's outgoing edges. connect wires an edge into
 * both vertices, can refuse a link when isConnexTo holds, and decides whether the edge is a
 * ramification. disconnect and reverse undo or flip that wiring. Geometry methods give length, a
 * truncated-cone volume and a line drawn on the x–z plane, and a lazily built map stores named
 * float labels.
 */
package jeeb.scan.app;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.scene.kernel.ItemType;
import jeeb.lib.util.Vertex3d;
import jeeb.scan.sketcher.EdgeSketcher;

public class Edge implements Item {

  /**
   * Next id for edges built without one, kept ahead of every id used by the two-argument
   * constructor.
   */
  private static int nextId = 1;

  static Class<EdgeSketcher> preferredSketcherClass = EdgeSketcher.class;
  public static final ItemType TYPE = new ItemType("Edge", preferredSketcherClass);
  
  public static int axisCounter = 0;
  private int id; // 1, 2...
  private int itemId; // 1, 2...
  private Vertex begin;
  private Vertex end;
  private boolean ramification;
  
  public Map<String, Float> labelMap;

  public Edge(int itemId) { this(nextId, itemId); }
  public Edge(int id, int itemId) { 
    this.id = id;
    this.itemId = itemId;
    // Building an edge with id 10 makes the next automatic id at least 11.
    nextId = Math.max(nextId, id)+1;
  }
  
  public void setRamification(boolean ramification) {
    this.ramification = ramification;
  }
  
  public boolean isRamification() { return ramification; }
  
  public boolean connect(Vertex _begin, Vertex _end, boolean runCycleDetectionBefore, boolean setRamification) {
    try {
      if (_begin == null) System.out.println("Edge connect, error: begin is null");
      if (_end == null) System.out.println("Edge connect, error: end is null");
      // A null vertex makes this getId call throw; the catch below turns that into a false return
      // after the error message.
      System.out.println(new StringBuilder("Edge connect(): connecting Edge: ").append(getId()).append(" from V: ").append(_begin.getId()).append(" to V: ").append(_end.getId()).append("...").toString());
      // When requested, the link is refused if _begin.isConnexTo(_end) holds, and neither vertex
      // is touched.
      if (runCycleDetectionBefore && _begin.isConnexTo(_end)) {
        System.out.println("*** Edge connect error, cycle detected ***");
        return false;
      }

      if (setRamification) {
        List<Edge> prevEdges = _begin.getPrevEdges();

        // With two or more incoming edges at begin, the ramification flag is left as it was.
        if (prevEdges.size() <= 1) { // at most one edge arrives at the begin vertex

          if (prevEdges.size() == 0) { // this is the first edge, on top of the pipe

            this.setRamification(false);
          } else { // prevEdges.size() == 1

            Edge prevEdge = prevEdges.get(0);
            List<Edge> prevEdgeChildren = prevEdge.getChildren();
            // The previous edge's children are the edges leaving the vertex it arrives at, which
            // is _begin, so this asks whether begin already has an outgoing edge; it must run
            // before begin.addNextEdge(this) below, or the edge would count itself.
            if (prevEdgeChildren.isEmpty()) { // no other edge leaves the begin vertex yet
              this.setRamification(false);
            } else { // another edge already leaves the begin vertex
              this.setRamification(true);
            }
          }
        }
      }

      begin = _begin;
      end = _end;
      begin.addNextEdge(this);
      end.addPrevEdge(this);
      return true;
    } catch(Exception e) {
      System.out.println("Edge connect, error");
      e.printStackTrace(System.out);
      return false;
    }
  }

  /**
   * The edge must be connected, since begin and end are dereferenced before being cleared.
   */
  public void disconnect() {
    begin.removeNextEdge(this);
    end.removePrevEdge(this);
    begin = null;
    end = null;
  }

  /**
   * Swaps the ends and moves the edge between the vertices' lists, so the old begin now lists it
   * as incoming and the old end as outgoing.
   */
  public void reverse() {
    Vertex b = begin;
    Vertex e = end;
    end = b;
    begin = e;
    b.removeNextEdge(this);
    b.addPrevEdge(this);
    e.removePrevEdge(this);
    e.addNextEdge(this);
  }

  /**
   * Returns null for an edge with no parent and throws when the begin vertex has more than one
   * incoming edge.
   */
  public Edge getParent() throws Exception {
    List<Edge> parents = getParents();
    if (parents.size() > 1) {
      throw new Exception("Integrity error : this Edge has several parent Edges");
    }
    if (parents.isEmpty()) return null;
    else return parents.get(0);
  }

  public boolean hasParents() {
    List<Edge> parents = getParents();
    if (parents != null && parents.size() >= 1) return true;
    else return false;
  }

  public List<Edge> getParents() {
    // An unconnected edge reports an empty list instead of null; getChildren does the same for its
    // end.
    if (begin == null) return new ArrayList<Edge>();
    List<Edge> parents = begin.getPrevEdges();
    if (parents == null) return new ArrayList<Edge>();
    else return parents;
  }

  public boolean hasChildren() {
    List<Edge> children = getChildren();
    if (children != null && children.size() >= 1) return true;
    else return false;
  }

  public List<Edge> getChildren() {
    if (end == null) return new ArrayList<Edge>();
    List<Edge> children = end.getNextEdges();
    if (children == null) return new ArrayList<Edge>();
    else return children;
  }

  /**
   * Projects onto the x–z plane, truncating to int pixels, and writes "e" plus the id at the
   * segment's midpoint.
   */
  public void draw(Graphics2D g2, Color c) {
    g2.setColor(c);
    int ix0 = (int) begin.x;
    int iy0 = (int) begin.z;
    int ix1 = (int) end.x;
    int iy1 = (int) end.z;
    g2.drawLine(ix0, iy0, ix1, iy1);
    int xl = (ix0+ix1)/2;
    int yl = (iy0+iy1)/2;
    g2.drawString(new StringBuilder("e").append(id).toString(), xl, yl);
  }

  @Override
  public String toString() {
    String b = begin == null ? "null" : new StringBuilder().append(begin.getId()).toString();
    String e = end == null ? "null" : new StringBuilder().append(end.getId()).toString();
    return new StringBuilder("Edge id: ").append(id).toString();
  }

  public Vertex getBegin() { return begin; }

  public void setBegin(Vertex begin) {
    this.begin = begin;
  }

  public Vertex getEnd() { return end; }
  
  public int getItemId() { return itemId; }
  public int getId() { return id; }
  public Type getType() { return TYPE; }
  public String getName() { return toString(); }

  public void setItemId(int itemId) {}
  public void setType(Type type) {}
  public void setName(String name) {}

  /**
   * Compares by itemId against any Item, not only edges.
   */
  public int compareTo(Object o) {
    Item other = (Item) o;
    return itemId - other.getItemId();
  }

  public double getX() { return begin.x; }
  public double getY() { return begin.y; }
  public double getZ() { return begin.z; }

  public void setX(double v) {}
  public void setY(double v) {}
  public void setZ(double v) {}
  public void setXYZ(double x, double y, double z) {}

  /**
   * Bounds come from the begin vertex's minimum and the end vertex's maximum.
   */
  public Vertex3d getMin() { return begin.getMin(); }
  public Vertex3d getMax() { return end.getMax(); }

  // radius of the end vertex for a ramification, of the begin vertex otherwise
  public double getCylinderRadius() {
    if (ramification) return end.radius;
    else return begin.radius;
  }

  public double getVolume() {
    double begin_radius = getCylinderRadius();
    double end_radius = end.radius;
    // Truncated-cone volume π·L/3·(r1²+r2²+r1·r2) with r1 from getCylinderRadius and r2 the end
    // radius; for a ramification both radii are the end's, giving a plain cylinder. With L 3 and
    // both radii 1 this is 3π, about 9.42.
    double v = getLength()*Math.PI/3*(begin_radius*begin_radius+end_radius*end_radius+begin_radius*end_radius);
    // A NaN result counts as zero volume.
    return Double.isNaN(v) ? 0 : v;
  }

  public double getLength() {
    // The result passes through float, so lengths carry only float precision.
    return (float) Math.sqrt((end.x-begin.x)*(end.x-begin.x)+(end.y-begin.y)*(end.y-begin.y)+(end.z-begin.z)*(end.z-begin.z));
  }
  
  public Float getLabel(String name) {
    if (labelMap == null) return null;
    return labelMap.get(name);
  }
  
  public void setLabel(String name, float label) {
    // The map is created on first write; getLabel returns null before any label is set and for
    // unknown names.
    if (labelMap == null) labelMap = new HashMap<String, Float>();
    labelMap.put(name, label);
  }

}

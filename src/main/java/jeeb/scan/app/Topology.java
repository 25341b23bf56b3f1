/*
 * Holds a directed graph of Vertex and Edge items with a root vertex, an index from item id to
 * item, a saved flag and a set of named edge labellizers. The add, remove and set methods update
 * the lists and the id index together and clear the saved flag; setRoot clears the flag but leaves
 * the index alone. The check methods test root, wiring and connectivity. computeAxisMap walks
 * depth-first from the root and numbers the axes, where a non-ramification child continues its
 * parent's axis. toArchiTree runs the checks, reuses that numbering to build axis and segment
 * nodes, then computes geometry and mesh.
 */
package jeeb.scan.app;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.vecmath.Point3d;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.scene.kernel.ItemType;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.geometry.builder.CoordinateDelegate3;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.builder.GeometryAttributeType;
import jeeb.lib.structure.geometry.builder.MeshBuilder;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.util.ListMap;
import jeeb.scan.labellizer.EdgeLabellizer;

public class Topology {
	private static Set<ItemType> TYPES = new HashSet<ItemType>();
	static {
		TYPES.add(Vertex.TYPE);
		TYPES.add(Edge.TYPE);
	}
	
	
	private List<Vertex> vertices;
	private List<Edge> edges;
	/**
	 * Looks up each Vertex and Edge by its item id for getItem. When it is rebuilt, vertices are
	 * put before edges, so an edge with the same item id as a vertex replaces it.
	 */
	private HashMap<Integer,Item> itemsList; 
	private Vertex root;
	private String fileName; 
	/**
	 * True after construction. Structural changes set it to false; only setSaved sets it back.
	 */
	private boolean saved; 

	/**
	 * Keyed by labellizer name, so adding a second labellizer with the same name replaces the
	 * first.
	 */
	private Map<String,EdgeLabellizer> labellizerMap; 
	
	public Topology() {
		vertices = new ArrayList<Vertex>();
		edges = new ArrayList<Edge>();
		itemsList = new HashMap<Integer, Item>();
		saved = true; 
		labellizerMap = new HashMap<String, EdgeLabellizer>(); 
	}
	
	/**
	 * Keeps the given lists themselves rather than copies, so later addVertex or removeEdge calls
	 * also change the caller's lists. The root is stored without being checked.
	 */
	public Topology(List<Vertex> vertices, List<Edge> edges, Vertex root) {
		this.vertices = vertices;
		this.edges = edges;
		this.root = root;
		itemsList = new HashMap<Integer, Item>();
		for (Vertex v:vertices)
			{itemsList.put(v.getItemId(),v);}
		for (Edge e:edges)
			{itemsList.put(e.getItemId(),e);}
	
		saved = true; 
		labellizerMap = new HashMap<String, EdgeLabellizer>(); 
	}
	
	public void addLabellizer(EdgeLabellizer l) {
		this.labellizerMap.put(l.getName(),l); 
	}
	
	public Map<String, EdgeLabellizer> getLabellizerMap() {
		return labellizerMap;
	}
	
	
	public void setSaved(boolean b) {saved = b;}
	
	public boolean isSaved() {
		return saved;
	}
	
	public void setFileName(String fileName) {
		this.fileName= fileName;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	/**
	 * With no file name set, new File(null) throws NullPointerException, so the empty string is
	 * returned.
	 */
	public String getShortName(){
		try {
			return new File(fileName).getName();
		} catch(Exception e) {return "";}
	}
	
	/**
	 * Picks the single vertex that has no previous edges. A second such vertex throws. If there is
	 * none, root becomes null, and a later checkRoot then fails.
	 */
	public void searchRoot() throws Exception {
		Vertex candidateRoot = null; 
		for (Vertex v : vertices) 
			if (v.getPrevEdges().size()==0) 
				if (candidateRoot!=null) 
					throw new Exception("Topology error in searchRoot: found more "
							+ "than one candidate root Vertex: "+candidateRoot.getId()+" and "+v.getId());
				else candidateRoot = v; 
		root = candidateRoot; 
	}
	
	/**
	 * Requires a root set by setRoot, addVertex or searchRoot that has no incoming edge.
	 */
	public void checkRoot() throws Exception {
		if (root == null) throw new Exception("Integrity error: root Vertex is not set");
		if (root.getPrevEdges().size()>0) 
			throw new Exception("Integrity error: root Vertex: "+root.getId()+" has previous Edges");
	}
	
	public void checkConnexity() throws Exception {
		if (!isFullyConnected()) throw new Exception("Topology is not connex"); 
	}
	
    /**
     * Sets are built first so that each membership test in the loops below is a hash lookup and
     * not a list scan.
     */
    public void checkIntegrity() throws Exception {
    	System.out.println("Topology integrity checking...");
    	Set<Vertex> vertexSet = new HashSet<Vertex>(vertices);
    	Set<Edge> edgeSet = new HashSet<Edge>(edges);
    	System.out.println("   -> checking Vertices and Edges connections...");
    	for (Vertex v:vertices) {
    		 // Only the exception matters here: any failure of getPrevEdge is reported as the
    		 // vertex having more than one previous edge.
    		 try {
				v.getPrevEdge();
			} catch (Exception e) {
				throw new Exception("Integrity error on Vertex: " + v.getId() 
					+ ": this Vertex has more than 1 previous Edges");
			}
    		// Each edge a vertex lists must point back to that vertex at the matching end and must
    		// belong to this topology.
    		for (Edge e:v.getPrevEdges()) {
    			if (e.getEnd()!=v) 
    				throw new Exception("Integrity error on Vertex: " + v.getId()
    				    + ": connection error with Edge: "+e.getId());
    			if (!edgeSet.contains(e))
    				throw new Exception("Integrity error: found an Edge: "
    					+ e.getId() + " which is not in the topology edge list");
    		}
    		for (Edge e:v.getNextEdges()) {
    			if (e.getBegin()!=v) 
    				throw new Exception("Integrity error on Vertex: " + v.getId()
    				    + ": connection error with Edge: "+e.getId());
    			if (!edgeSet.contains(e))
					throw new Exception("Integrity error: found an Edge: "
						+ e.getId() + " which is not in the topology edge list");
    		}
    	}
    	System.out.println("   -> checking edges integrity...");
    	// Conversely, both ends of every listed edge must be vertices of this topology.
    	for (Edge e:edges) 
    		if (!(vertexSet.contains(e.getBegin()) && vertexSet.contains(e.getEnd()))) 
				throw new Exception("Integrity error: found a Vertex: "
					  + e.getId() + " which is not in the topology vertex list");
    }
	
	
	public List<Vertex> getVertices() {
		return vertices;
	}
	public List<Edge> getEdges() {
		return edges;
	}
	public Vertex getRoot() {
		return root;
	}
	
	/**
	 * Rebuilds the whole index from both lists, so edges must already be non-null.
	 */
	public void setVertices(List<Vertex> vertices) {
		this.vertices = vertices;
		indexItems();
		saved = false; 
	}
	public void setEdges(List<Edge> edges) {
		this.edges = edges;
		indexItems();
		saved = false;
	}
	private void indexItems() {
		itemsList.clear();
		for (Vertex v:vertices)
			{itemsList.put(v.getItemId(),v);}
		for (Edge e:edges)
			{itemsList.put(e.getItemId(),e);}
	}
	public void setRoot(Vertex root) {
		this.root = root;
		saved = false; 
	}
	
	/**
	 * The first vertex added to a topology without a root becomes its root. This goes through
	 * setRoot, which also clears saved.
	 */
	public void addVertex(Vertex v){
		this.vertices.add(v);
		this.itemsList.put(v.getItemId(),v);
		saved = false; 
		if (root==null) setRoot(v);
	}
	
	public void addEdge(Edge e){
		this.edges.add(e);
		this.itemsList.put(e.getItemId(),e);
		saved = false; 
	}

	/**
	 * disconnect is called while the edge still has its ends, before it leaves the list and the
	 * index.
	 */
	public void removeEdge(Edge e){
		e.disconnect();
		this.edges.remove(e);
		this.itemsList.remove(e.getItemId());
		saved = false; 
	}

	/**
	 * The edge lists are copied before looping because each removeEdge calls disconnect, which may
	 * change the vertex's own lists while they are being walked.
	 */
	public void removeVertex(Vertex v){
		ArrayList<Edge> nextEdges = new ArrayList<Edge>(v.getNextEdges());
		for (Edge eib : nextEdges) {
			removeEdge(eib);
		}		
		ArrayList<Edge> prevEdges = new ArrayList<Edge>(v.getPrevEdges());
		for (Edge eie : prevEdges) {
			removeEdge(eie);
		}		
		this.vertices.remove(v);
		this.itemsList.remove(v.getItemId());
		if (root==v) root = null;
		saved = false; 
	}
	
	/**
	 * Only types that currently have items are reported, so an empty topology gives an empty set.
	 */
	public Set<ItemType> getTypes(){
		HashSet<ItemType> types = new HashSet<ItemType>(); 
		if (!vertices.isEmpty()) types.add(Vertex.TYPE);
		if (!edges.isEmpty()) types.add(Edge.TYPE);
		return types;
	}
	
	/**
	 * Depth-first search from the first vertex through getConnectedVertices, whatever the edge
	 * direction. An empty or null list counts as not connected.
	 */
	public boolean isFullyConnected(){
		if (vertices==null || vertices.isEmpty()){					
			return false;
		}
		Vertex v1 = vertices.get(0);
		Set<Vertex> reached = new HashSet<Vertex>();
		Stack<Vertex> toBeChecked = new Stack<Vertex>();
		Set<Vertex> neighbours = new HashSet<Vertex>();
		reached.add(v1);
		
		v1.getConnectedVertices(neighbours);
		
		reached.addAll(neighbours);
		toBeChecked.addAll(neighbours);
		
		while (!toBeChecked.isEmpty()){
			Vertex v = toBeChecked.pop();
			neighbours.clear();
			v.getConnectedVertices(neighbours);
			// Dropping already reached vertices pushes each vertex at most once, so cycles cannot
			// loop forever. Example with chain a-b-c from a: reached {a,b}, then popping b leaves
			// only c new, giving 3 reached for 3 vertices and true.
			neighbours.removeAll(reached);
			
			reached.addAll(neighbours);
			toBeChecked.addAll(neighbours);
		}
		
		if (vertices.size()==reached.size()){
			return true;
			}
		else {
			return false;
		}
	}

	/**
	 * Follows getChildren from the root's next edges. No visited set is kept, so an edge reached
	 * along two paths is listed twice. A null root gives an empty list.
	 */
	public List<Edge> getEdgesFromRoot(){
		List<Edge> result = new ArrayList<Edge>();
		if (root==null) return result; 
		
		Stack<Edge> toBeTraversed = new Stack<Edge>(); 
		
		toBeTraversed.addAll(root.getNextEdges());
		
		while (!toBeTraversed.isEmpty()){
			Edge e = toBeTraversed.pop();
			result.add(e);
			toBeTraversed.addAll(e.getChildren());
		}
		
		return result;
		
	}
	
	/**
	 * Projects onto the x-z plane and ignores y, with z as the rectangle's y. Example: vertices at
	 * x=0,z=1 and x=2,z=5 give origin (0,1), width 2 and height 4. With no vertices the extremes
	 * are never replaced.
	 */
	public Rectangle2D.Double getBounds(){
		double xMin = Double.MAX_VALUE; 
		double yMin = Double.MAX_VALUE; 
		double xMax = - Double.MAX_VALUE; 
		double yMax = - Double.MAX_VALUE;
		for (Vertex v:vertices){
			if (v.x<xMin) xMin = v.x; 
			if (v.x>xMax) xMax = v.x;
			if (v.z<yMin) yMin = v.z;
			if (v.z>yMax) yMax = v.z;
		}
		double w = xMax-xMin;
		double h = yMax-yMin;
		return new Rectangle2D.Double(xMin, yMin, w, h);
	}
	
	/**
	 * Returns the live vertex list under a wider element type, not a copy.
	 */
	public Collection<Item> getVertexItems(){
		Collection<? extends Item> items = vertices;
		return (Collection<Item>) items;
	}
	public Collection<Item> getEdgeItems(){
		Collection<? extends Item> items = edges;
		return (Collection<Item>) items;
	}
	
	public Item getItem(int itemId){		
		return this.itemsList.get(itemId);
		
	}
	
	/**
	 * Axis ids start at 1 and grow by one each time a ramification edge is popped. Without a
	 * starting vertex the root is used after checkRoot, which throws if no root is set. axisMap
	 * and axisOrder are optional outputs filled alongside the returned map.
	 */
	public HashMap<Edge,Integer> computeAxisMap(Vertex startingVertex,ListMap<Integer,Edge> axisMap
			,HashMap<Edge,Integer> axisOrder) throws Exception
	{
		HashMap<Edge,Integer> map = new HashMap<Edge,Integer>();
		Stack<Edge> lifo= new Stack<Edge>();
		int axisId = 1;
		int currentOrder = 1;
		Vertex start = startingVertex;
		if (start==null){ this.checkRoot(); start=this.root;} 
		lifo.addAll(start.getNextEdges());
		while(!lifo.isEmpty())
			{
			Edge e = lifo.pop();
			if (e.isRamification())
				{
				if (axisOrder!=null)
					{
					Edge parent = e.getParent();
					// A ramification is one order above its parent edge. Otherwise currentOrder
					// keeps the last value assigned.
					if (parent!=null&&axisOrder.get(parent)!=null)
						{currentOrder=axisOrder.get(parent)+1;
						}
					}
					axisId=axisId+1;
				}
			map.put(e, axisId);	
			if (axisMap!=null)
				axisMap.addObject(axisId, e);
			if (axisOrder!=null)
				axisOrder.put(e, currentOrder);
			// Ramification children are pushed first and the single continuing child last, so it
			// is popped next. An axis is followed to its end before its branches. Example: edge A
			// with continuation B and ramification R gives A and B axis 1, then R axis 2 with
			// order 2.
			Edge nextEdgeInAxis=null;
			for (Edge c:e.getChildren())
				{
				if (c.isRamification())
					lifo.push(c);
				else
					nextEdgeInAxis = c;
				}
			if (nextEdgeInAxis!=null)
				lifo.push(nextEdgeInAxis);
			}
		return map;
	}
	
	/**
	 * Removes duplicate vertices by getId and keeps the first-seen order, begin before end for
	 * each edge.
	 */
	public List<Vertex> extractVertices(List<Edge> edges){
		List<Vertex> vertices = new ArrayList<Vertex>();
		Set<Integer> ids = new HashSet<Integer>();
		for (Edge e:edges){
			Vertex v1 = e.getBegin();
			Vertex v2 = e.getEnd();
			if (!ids.contains(v1.getId())) {vertices.add(v1); ids.add(v1.getId());}
			if (!ids.contains(v2.getId())) {vertices.add(v2); ids.add(v2.getId());}
		}
		return vertices; 
	}
	
	
	
	/**
	 * Any failure of the integrity, connectivity or root checks is rethrown wrapped. The axis
	 * numbering from computeAxisMap decides which segments share an axis node.
	 */
	public ArchiTree toArchiTree() throws Exception {
		Map<Edge,Integer> edgeAxis = null; 
		try {
			this.checkIntegrity();
			this.checkConnexity();
			edgeAxis=this.computeAxisMap(null, null, null);
		}
		catch (Exception e)
			{throw new Exception ("Topology can not be turned into an ArchiTree: ",e);}
		String ARCHSTARTX = "XX1";
		String ARCHSTARTY = "YY1";
		String ARCHSTARTZ = "ZZ1";
		String ARCHENDX = "XX2";
		String ARCHENDY = "YY2";
		String ARCHENDZ = "ZZ2";
		String ARCHVOLUME = "Volume";
		String ARCHSTARTDIAMETER = ArchiNode.defaultWidthAttribute;
		String ARCHENDDIAMETER = ArchiNode.defaultTopWidthAttribute;
		String ARCHLENGHT = "Lenght";
		ArchiType SEGTYPE = new ArchiType("Segment", 3);
		ArchiTree tree = new ArchiTree();
		
		tree.setRoot(new ArchiNode(ArchiType.PLANT));


		HashMap<Integer,ArchiNode> axisMap = new HashMap<Integer,ArchiNode>();

		HashMap<Edge,ArchiNode> edgeMap = new HashMap<Edge,ArchiNode>();

		Stack<Edge> stack = new Stack<Edge>();
		stack.addAll(root.getNextEdges());
		ArchiNode currentNode;
		ArchiNode currentAxis;
		Edge e;

		while (!stack.isEmpty()) {
			e = stack.pop();

			// An axis node is made the first time any edge of its axis id is popped. Its bearer is
			// the segment of the edge entering this edge's begin vertex, which already exists
			// because children are pushed only after their parent's segment is stored. Edges from
			// the root have no bearer and hang directly under the plant node.
			currentAxis = axisMap.get(edgeAxis.get(e));
			if (currentAxis == null) {
				currentAxis = new ArchiNode(ArchiType.AXIS);
				axisMap.put(edgeAxis.get(e), currentAxis);
				ArchiNode bearer = edgeMap
						.get(e.getBegin().getPrevEdge());
				if (bearer != null) {
					bearer.addRamification(currentAxis);
				} else {
					try {
						tree.getRoot().addComponent(currentAxis);
					} catch (ArchiNode.ScaleException e1) {
						e1.printStackTrace();
					}
				}
			}
			currentNode = new ArchiNode(SEGTYPE);

			// topology units converted for the ArchiTree (lengths x100, volume x1e6)
			currentNode.set(ARCHSTARTX, e.getBegin().x * 100.);
			currentNode.set(ARCHSTARTY, e.getBegin().y * 100.);
			currentNode.set(ARCHSTARTZ, e.getBegin().z * 100.);
			currentNode.set(ARCHENDX, e.getEnd().x * 100.);
			currentNode.set(ARCHENDY, e.getEnd().y * 100.);
			currentNode.set(ARCHENDZ, e.getEnd().z * 100.);
			currentNode.set(ARCHVOLUME, e.getVolume() * 1000000.) ;
			currentNode.set(ARCHLENGHT, e.getLength() * 100.) ;
			// The start diameter comes from the edge's cylinder radius and the end diameter from
			// the end vertex's radius, each doubled.
			currentNode.set(ARCHSTARTDIAMETER, e.getCylinderRadius() * 2. * 100.);
			currentNode.set(ARCHENDDIAMETER, e.getEnd().radius * 2. * 100.);

			try {
				currentAxis.addComponent(currentNode);
			} catch (ArchiNode.ScaleException e2) {
				e2.printStackTrace();
			}
			edgeMap.put(e, currentNode);

			if (e.hasChildren()) {
				for (Edge child : e.getChildren()) {
					stack.push(child);
				}
			}
		}

		// Each attribute name set on the segments above is mapped to a geometric role, so a name
		// changed in one place must change in both.
		DefaultGeometryBuilder geomBuilder = new DefaultGeometryBuilder();
		geomBuilder.setCoordinateDelegate(new CoordinateDelegate3());
		geomBuilder.setGeometricalAttributeName(
				GeometryAttributeType.X_TRANSLATION, ARCHSTARTX);
		geomBuilder.setGeometricalAttributeName(
				GeometryAttributeType.Y_TRANSLATION, ARCHSTARTY);
		geomBuilder.setGeometricalAttributeName(
				GeometryAttributeType.Z_TRANSLATION, ARCHSTARTZ);
		geomBuilder.setGeometricalAttributeName(
				GeometryAttributeType.X_END_TRANSLATION, ARCHENDX);
		geomBuilder.setGeometricalAttributeName(
				GeometryAttributeType.Y_END_TRANSLATION, ARCHENDY);
		geomBuilder.setGeometricalAttributeName(
				GeometryAttributeType.Z_END_TRANSLATION, ARCHENDZ);
		geomBuilder
				.setGeometricalAttributeName(GeometryAttributeType.WIDTH, ARCHSTARTDIAMETER);
		geomBuilder.setGeometricalAttributeName(GeometryAttributeType.TOP_WIDTH,
				ARCHENDDIAMETER);
		geomBuilder
		.setGeometricalAttributeName(GeometryAttributeType.LENGTH, ARCHLENGHT);

		// Axes are given a default tube extruded from the Mesh.makeCircle shape, with spline
		// degree 0 and no torsion. Geometry is computed on the tree before the mesh.
		MeshBuilder meshBuilder = new MeshBuilder();
		MeshBuilder.ExtrudeData extrudeTube = new MeshBuilder.ExtrudeData();
		extrudeTube.splineDegree = 0;
		extrudeTube.torsion = false;
		extrudeTube.shape = Mesh.makeCircle(6, 0.5);
		meshBuilder.setDefaultTube(ArchiType.AXIS, extrudeTube);

		geomBuilder.computeGeometry(tree);
		meshBuilder.computeMesh(tree);
		
		return tree;
	}
	
	
	@Override
	public String toString(){
		String rootSet = (root==null)?", root not set":", root vertex: "+root.getId();
		return "Topology" + " #vertices: "+vertices.size()+", #edges: "+edges.size()+rootSet;
		
	}

	/**
	 * Moves only the vertices, and the saved flag is left unchanged.
	 */
	public void translate(Point3d translation)
	{
		for (Vertex v:vertices)
			{
			v.translate(translation);
			}
		
	}

}

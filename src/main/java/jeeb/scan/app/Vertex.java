/*
 * Represents a point of a scan graph with a position, three auxiliary points, a reference vertex,
 * a normal and a radius, and links it to other vertices through directed edges kept in two lists:
 * edges leaving it and edges arriving at it. Parent, children, subtree and connectivity queries
 * are all derived from these two lists, so an Edge is seen by them only once it is registered with
 * addNextEdge on one vertex and addPrevEdge on the other. Ids come from a shared static counter,
 * and the vertex also acts as a sketchable Item whose bounding box is a cube of side twice the
 * radius.
 */
package jeeb.scan.app;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.scene.kernel.ItemType;
import jeeb.lib.util.Vertex3d;
import jeeb.scan.gui.ScanConstants;
import jeeb.scan.sketcher.VertexSketcher;

public class Vertex implements Item
{

	/**
	 * Next id handed out by the constructor that takes no id; it is shared by all vertices and
	 * only ever grows.
	 */
	private static int nextId =1;
	static Class<VertexSketcher> preferredSketcherClass = VertexSketcher.class;
	public static final ItemType TYPE = new ItemType("Vertex", preferredSketcherClass);
	private int id;
	private int itemId;
	public double x;
	public double y;
	public double z;
	public Point3d a;
	public Point3d b;
	public Point3d c;
	public Vertex r;
	public Vector3d normal;
	public double radius;
	private Color color;
	private List<Edge> nextEdges;
	private List<Edge> prevEdges;


	/**
	 * Takes the current counter as its id; the other constructor then moves the counter one past
	 * it, e.g. from 5 to 6.
	 */
	public Vertex(double x, double y, double z, int itemId, Point3d pointA, Point3d pointB, Point3d pointC, Vertex reference, Vector3d normal, double radius)
	{
		this(nextId, x, y, z, itemId,  pointA, pointB, pointC, reference, normal, radius);
	}

	public Vertex(int id, double x, double y, double z, int itemId, Point3d pointA, Point3d pointB, Point3d pointC, Vertex reference, Vector3d normal, double radius)
	{

		this.id = id;
		// Keeps later automatic ids above every explicit one: with nextId 3, an explicit id 10
		// sets it to 11, while an explicit id 2 still sets it to 4.
		Vertex.nextId = Math.max(Vertex.nextId, id)+1;

		this.itemId = itemId;

		this.x = x;
		this.y = y;
		this.z = z;

		this.a = pointA;
		this.b = pointB;
		this.c = pointC;

		this.r = reference;

		this.normal = normal;
		this.radius = radius;

		this.color = ScanConstants.POINT_D_COLOR;

		nextEdges = new ArrayList<Edge>();
		prevEdges = new ArrayList<Edge>();

	}
	
	public void addNextEdge(Edge e)
	{
		nextEdges.add(e);
	}
	
	public void removeNextEdge(Edge e)
	{
		nextEdges.remove(e);
	}
	
	public List<Edge> getNextEdges()
	{
		// Read-only view, so outgoing edges can change only through addNextEdge and
		// removeNextEdge.
		return Collections.unmodifiableList(nextEdges);
	}

	public void addPrevEdge(Edge e)
	{
		prevEdges.add(e);
	}
	
	public void removePrevEdge(Edge e)
	{
		prevEdges.remove(e);
	}
	
	/**
	 * Get the single input edge of this Vertex
	 * @return the input edge or null if the Vertex has no input edge
	 * @throws Exception if there are more than one input Edges connected to this Vertex
	 */
	public Edge getPrevEdge() throws Exception
	{
		if (prevEdges == null || prevEdges.isEmpty()) return null;
		if (prevEdges.size() == 1)  return prevEdges.get(0);
		else
		{
			throw new Exception("Error, Vertex: "+getId() + " has more than one ending Edge");
		}
	}
	
	/**
	 * Get the single parent of this Vertex
	 * @return the begin Vertex of the input edge, or null if there is none
	 * @throws Exception if there are more than one Edges connected to this Vertex (at the end)
	 */
	public Vertex getParent() throws Exception
	{
		Edge prevEdge = getPrevEdge();
		if (prevEdge == null) return null;
		return prevEdge.getBegin();
	}
	
	/**
	 * Get Children of this Vertex
	 * @return List with zero or more children
	 */
	public List<Vertex> getChildren()
	{
		// Builds a fresh list of the end vertices of the outgoing edges, in edge order; changing
		// this list does not change the graph.
		List<Vertex> vs = new ArrayList<Vertex>();
		for (Edge e : nextEdges)
		{
			vs.add(e.getEnd());
		}
		return vs;
	}
	
	public List<Edge> getPrevEdges()
	{
		return Collections.unmodifiableList(prevEdges);
	}

	public List<Edge> getConnectedEdges()
	{
		List<Edge> es = new ArrayList<Edge>();
		es.addAll(nextEdges);
		es.addAll(prevEdges);
		return es;
	}
	/**
	 * Collects this vertex and its descendants depth first by following outgoing edges only; this
	 * vertex is always the first element of the result.
	 */
	public List<Vertex> getSubTree()
	{
		List<Vertex> reached = new ArrayList<Vertex>();
		Stack<Vertex> toBeChecked = new Stack<Vertex>();
		toBeChecked.add(this);
		while (!toBeChecked.isEmpty())
		{
			Vertex v = toBeChecked.pop();
			reached.add(v);
			toBeChecked.addAll(v.getChildren());
		}
		System.out.println ("SubrTree done !");
		return reached;
	}

	/**
	 * Adds the vertex at the other end of every outgoing and incoming edge to the caller's
	 * collection, so a Set merges duplicates while a List keeps them.
	 */
	public void getConnectedVertices(Collection<Vertex> c)
	{
		for (Edge e : nextEdges) c.add(e.getEnd());
		for (Edge e : prevEdges) c.add(e.getBegin());
	}
	/**
	 * Tells whether ve can be reached from this Vertex through connected Edges
	 * @param ve the Vertex to look for
	 * @return true if ve is reachable
	 */
	public boolean isConnexTo(Vertex ve)
	{
		if  (this.equals(ve)) return true;
		// Edge direction is ignored here: the search walks both outgoing and incoming edges,
		// seeded with the direct neighbours.
		Set<Vertex> reached = new HashSet<Vertex>();
		Stack<Vertex> toBeChecked = new Stack<Vertex>();
		Set<Vertex> neighbours = new HashSet<Vertex>();
		getConnectedVertices(neighbours);
		reached.addAll(neighbours);
		toBeChecked.addAll(neighbours);
		while (!toBeChecked.isEmpty())
		{
			// The target is tested before each pop, so a vertex found in the last expansion is
			// still on the stack and is detected on the next pass; with no neighbours at all the
			// loop never runs and the result is false.
			if (reached.contains(ve))
			{
				System.out.println ("Vertex connex (" + getId() +", " + ve.getId() + ": TRUE (explored " + reached.size() + " vertices) *** ");
				return true;
			}
			Vertex v = toBeChecked.pop();
			neighbours.clear();
			v.getConnectedVertices(neighbours);
			// Dropping already reached vertices keeps any vertex from being pushed twice, so the
			// search ends even when the edges form cycles.
			neighbours.removeAll(reached);
			reached.addAll(neighbours);
			toBeChecked.addAll(neighbours);
			
		}
		System.out.println ("Vertex connex (" + getId() +", " + ve.getId() + ": false (explored " + reached.size() + " vertices) *** ");
		return false;
	}

	/**
	 * True for a vertex lacking either incoming or outgoing edges, so an isolated vertex counts as
	 * an extremity too.
	 */
	public boolean isExtremity()
	{
		if (prevEdges == null || prevEdges.isEmpty()) return true;
		if (nextEdges == null || nextEdges.isEmpty()) return true;
		return false;
	}

	/**
	 * Copies position, radius and the references to the auxiliary points, reference vertex and
	 * normal, but not id, itemId, colour or edges; the Point3d objects become shared, so a later
	 * translate on either vertex moves both sets of auxiliary points.
	 */
	public void copyFrom(Vertex original)
	{
		this.x = original.x;
		this.y = original.y;
		this.z = original.z;
		this.a = original.a;
		this.b = original.b;
		this.c = original.c;
		this.r = original.r;
		this.normal = original.normal;
		this.radius = original.radius;
	}

	public void setColor (Color color)
	{
		this.color = color;
	}

	public Color getColor()
	{
		return color ;
	}
	
	/**
	 * Draws a top view: x is the horizontal and z the vertical screen coordinate, and y is
	 * ignored. With x 10.7 and w 3, the oval starts at 10 - 1 = 9 and the label is written at 12,
	 * just to its right.
	 */
	public void draw (Graphics2D g2, Color c)
	{
		g2.setColor(c);
		int w = 3;
		int h = 3;
		int ix = (int)x -w/2;
		int iy = (int)z-h/2;
		g2.drawOval(ix, iy, w, h);
		int xl = ix+w;
		int yl = iy;
		g2.drawString ("v" + id, xl, yl);
	}
	@Override
	public String toString()
	{
		String nextText = "";
		if (nextEdges == null || nextEdges.isEmpty()) nextText = "empty ";
		else
		{
			for (Edge edge : this.nextEdges)
			{
				nextText += edge.getId() + " ";
			}
		}
		String prevText = "";
		if (prevEdges == null || prevEdges.isEmpty()) prevText = "empty ";
		else
		{
			for (Edge edge : this.prevEdges)
			{
				prevText += edge.getId() + " ";
			}
		}
		
		return "Vertex id: " + id +
				" x,y,z: " +
				x+ "," +
				y+ "," +
				z+
				" nextEdges: " + nextText +
				"prevEdges: " + prevText;
	}

	@Override
	public int getItemId()
	{
		return itemId;
	}

	@Override
	public void setItemId(int itemId)
	{
		//itemId cannot be changed on a Vertex
		
	}

	public int getId()
	{
		return id;
	}
	
	@Override
	public Type getType()
	{
		return TYPE;
	}

	@Override
	public String getName()
	{
		return toString();
	}

	@Override
    public void setType(Type type)
	{
		//Type cannot be changed
	}

	@Override
    public void setName(String name)
	{
		//Name cannot be changed
	}

	/**
	 * Orders items by itemId through a subtraction, so 4 against 7 gives -3; an argument that is
	 * not an Item throws ClassCastException.
	 */
	@Override
    public int compareTo(Object o)
	{
		Item other = (Item) o;
		return this.itemId - other.getItemId();
	}

    @Override
    public double getX()
    {
        return x;
    }

    @Override
    public double getY()
    {
        return y;
    }

    @Override
    public double getZ()
    {
        return z;
    }

    @Override
    public void setX(double v)
    {
    	x = v;
    }

    @Override
    public void setY(double v)
    {
    	y = v;
    }

    @Override
    public void setZ(double v)
    {
    	z = v;
    }
    
    @Override
	public void setXYZ(double x, double y, double z)
    {
    	this.x = x;
    	this.y = y;
    	this.z = z;
    }

    /**
	 * @return the minimum of this Item's bounding box
	 */
	@Override
	public Vertex3d getMin()
	{
		// The box is a cube centred on the position with half-side radius; a zero radius collapses
		// it to the point itself.
		Vertex3d min = new Vertex3d(x-radius, y-radius, z-radius);
		return min;
	}

	/**
	 * @return the maximum of this Item's bounding box
	 */
	@Override
	public Vertex3d getMax()
	{
		return new Vertex3d(x+radius, y+radius, z+radius);
	}

	/**
	 * Moves the position and the three auxiliary points by the same offset; a, b and c are changed
	 * in place and must not be null.
	 */
	public void translate(Point3d translation)
	{
		x+= translation.x;
		y += translation.y;
		z+= translation.z;
		a.add(translation);
		b.add(translation);
		c.add(translation);
	}


}

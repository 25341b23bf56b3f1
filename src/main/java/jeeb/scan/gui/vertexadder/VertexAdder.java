package jeeb.scan.gui.vertexadder;

import com.jogamp.opengl.util.awt.Overlay;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.glu.gl2.GLUgl2;
import javax.swing.JPanel;
import javax.vecmath.Point2i;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.gui.HandlerTool;
import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.sketch.gui.SelectionHit;
import jeeb.lib.sketch.kernel.AddInfo;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.undo.BeginMark;
import jeeb.lib.sketch.kernel.undo.EndMark;
import jeeb.lib.sketch.util.SketchTools;
import jeeb.lib.util.Alert;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;
import jeeb.scan.app.Edge;
import jeeb.scan.app.ItemId;
import jeeb.scan.app.Vertex;
import jeeb.scan.gui.FrontEnd;
import jeeb.scan.gui.MainFrame;
import jeeb.scan.gui.ScanConstants;
import jeeb.scan.gui.ScanModel;
import jeeb.scan.gui.ScanToolBar;
import jeeb.scan.gui.UndoableAddEdge;
import jeeb.scan.gui.preview.Preview;

import org.apache.commons.math3.geometry.euclidean.threed.Plane;
import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;
import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;

/**
 * This class enables to add a vertex using a mouse input.
 */
public class VertexAdder implements HandlerTool, SketchController, MouseListener, MouseMotionListener {

	/** Input is in a pressed state. */
	public static final char MODE_PRESSED = 'p';
	
	/** Input is in a dragged state. */
	public static final char MODE_DRAGGED = 'd';
	
	/** Input is in a released state. */
	public static final char MODE_RELEASED = 'r';
	
	/** Input is in other state. */
	public static final char MODE_OTHER = 'o';
	
	/** The vertex adder are creating a vertex. */
	public static final char ACTION_ADD = 'a';
	
	/** The vertex adder are editing an existing vertex. */
	public static final char ACTION_EDIT = 'e';
	
	/** Other actions. */
	public static final char ACTION_OTHER = 'z';
	
	/** The current mode. */
	private char mode;
	
	/** The current action is add or edit ? */
	private char action;
	
	/** The reference to the toolbar. */
	private ScanToolBar toolBar;
	
	/** The reference to the 3D drawable surface. */
	private GLAutoDrawable drawable;
	
	/** The overlay drawing the radius, and the drawable it was made for. */
	private Overlay overlay;
	private GLAutoDrawable overlayDrawable;
	
	/** Reference to the Panel3D. */
	private Panel3D panel3D;
	
	/** The reference to the ScanModel. */
	private ScanModel scanModel;
	
	/** The first point of the selection. */
	private Point2i point1;
	
	/** The second point of the selection. */
	private Point2i point2;
	
	/** The selected vertex as reference vertex. Null if none. */
	private Vertex referenceVertex;

	/** Is the reference vertex enabled? */
	protected boolean enableReferenceVertex;
	
	/** The center of the selection circle. */
	private Point2i center = null;
	
	/** The border of the selection circle. */
	private Point2i border = null;
	
	/** The radius of the selection circle. */
	private float radius = 0;
	
	/** Viewport of the scene. */
	private int[] viewport;

	/** Matrix for projection. */
	private double[] projection;
	
	/** Matrix for modelview. */
	private double[] modelview;
	
	/** The depth coordinate of the pixel that was clicked on. */
	private float zRef = -1;
	
	/** The main frame. */
	private MainFrame frame;
	
	/** The Frontend. */
	private FrontEnd frontEnd;
	
	/** The Preview. */
	private Preview preview;
	
	/** The current strategy. */
	private VertexAdderStrategy strategy;
	
	/** Compute zRef? */
	private boolean computeZRef = false;
	
	/** The only instance. */
	private static VertexAdder instance = null;
	
	/** Constructor. */
	@SuppressWarnings("unchecked")
	private VertexAdder(MainFrame frame) {
		// Private, so instances come only from getInstance. Everything the adder uses is looked up
		// once here, from the frame passed on the first call.
		this.frame = frame;
		frontEnd = frame.getFrontEnd();
		panel3D = frontEnd.getPanel3D();
		toolBar = (ScanToolBar) panel3D.getHandler();
		scanModel = frontEnd.getScanModel();
		enableReferenceVertex = Settings.getProperty("VertexAdder.enableReferenceVertex", true);	
		preview = frame.getPreview();
		
		// The strategy name is read back from the same key that setStrategy writes, so the last
		// choice survives a restart.
		String strategyName = Settings.getProperty("vertex.adder.strategy", new ConvexHullStrategy().getName());
		VertexAdderStrategy strategy = StrategyFactory.getStrategy(strategyName);
		setStrategy(strategy);
	}
	
	/** Get the instance. */
	public static VertexAdder getInstance(MainFrame frame) {
		// Only the first call builds the instance; the frame given on later calls is ignored.
		if(instance == null) {
			instance = new VertexAdder(frame);
		}
		return instance;
	}
	
	/** Get the frontend. */
	public FrontEnd getFrontEnd() {
		return frontEnd;
	}
	
	/** Get the Preview. */
	public Preview getPreview() {
		return preview;
	}
	
	/** Get the sketch model. */
	public ScanModel getScanModel() {
		return scanModel;
	}
	
	/** Get the Panel3D. */
	public Panel3D getPanel3D() {
		return panel3D;
	}
	
	// ---- HandlerTool -----------------------------------------------
	
	@Override
	public void init(GLAutoDrawable drawable) {
		// Detach from the old component before switching, so events from a previous drawable stop
		// reaching this tool.
		if (drawable != this.drawable) {
			setListeners(this.drawable, false);
			this.drawable = drawable;
		}
		setListeners(this.drawable, true);
	}

	@Override
	public void dispose() {
		setListeners(drawable, false);
	}
	
	private void setListeners(GLAutoDrawable d, boolean on) {
		if (on) {
			((Component) d).addMouseListener(this);
			((Component) d).addMouseMotionListener(this);
		} else {
			// On the first init the old drawable is null; the resulting exception is swallowed
			// here along with any other removal failure.
			try {
				((Component) d).removeMouseListener(this);
				((Component) d).removeMouseMotionListener(this);
			} catch (Exception e) { /* Already removed. */ }
		}
	}
	
	@Override
	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
	}

	@Override
	public void preRender(GLAutoDrawable drawable) {
	}

	@Override
	public void postRender(GLAutoDrawable drawable) {
		this.drawable = drawable;
		
		// The depth read waits for the render callback because glReadPixels needs the GL context
		// current. mousePressed only sets the flag and asks for a repaint.
		if(computeZRef && point1 == null) {
			computeZRef = false;
		}
		if(computeZRef) {
			GL2 gl = drawable.getGL().getGL2();
			// 20 x 20 = 400 depth values, one per pixel of the read block.
			FloatBuffer winZ = FloatBuffer.allocate(400); // For a clicked area of 20x20 px.
			// AWT y grows downward and GL window y grows upward, so the row is flipped. With a
			// viewport height of 600, a click at y = 100 reads from GL row 500. The block has the
			// click at its lower-left corner, not at its centre.
			gl.glReadPixels(point1.x, viewport[3] - point1.y, 20, 20, GL2.GL_DEPTH_COMPONENT, GL2.GL_FLOAT, winZ);
			
			// The smallest depth in the block is the nearest surface under the click. Depth runs
			// from 0 (near) to 1 (far).
			float minZ = Float.MAX_VALUE;
			for(int i = 0; i < winZ.limit(); i++)
				minZ = Math.min(minZ, winZ.get(i));
			
			System.out.println("Picked Z: " + minZ);
			zRef = minZ;
			computeZRef = false;
			
			// If "nothing" has been clicked, fall back to no 3D selection.
			if(zRef > 0.9) {
				point1 = null;
			}
		}
		
		// Runs every frame but draws only while a press and a drag are both recorded.
		displayRadiusSelection();
	}
	
	/** Display the color of the selection. */
	public void displayRadiusSelection() {
		if(point2 == null || point1 == null) return;
		
		if (overlay == null || overlayDrawable != drawable) {
			overlay = new Overlay(drawable);
			overlayDrawable = drawable;
		}
		Graphics2D g2d = overlay.createGraphics();
		// The line of the previous frame is cleared first.
		g2d.setComposite(AlphaComposite.Clear);
		g2d.fillRect(0, 0, drawable.getSurfaceWidth(), drawable.getSurfaceHeight());
        // Src replaces the overlay pixels outright instead of blending them with what is already
        // there.
        g2d.setComposite(AlphaComposite.Src);
        
		g2d.setPaint(ScanConstants.VERTEX_RADIUS_COLOR);
		g2d.setStroke(new BasicStroke(5));
		
		// computeVertex reads center and border, which are set only here. The radius > 1 test on
		// release therefore guarantees both were set during this drag.
		center = new Point2i();
		center.set(point1.x, point1.y);
		
		border = new Point2i();
		border.set(point2.x, point2.y);
		
		// Screen-space length of the dragged line, e.g. center (100,100) and point2 (103,104) give
		// 5.
		radius = (float) Math.sqrt((center.x -  point2.x) * (center.x -  point2.x) + (center.y -  point2.y) * (center.y -  point2.y));
		
		g2d.draw(new Line2D.Double(center.x, center.y, point2.x, point2.y));
		
        g2d.dispose();
        // Finally render the overlay
        overlay.markDirty(0, 0, drawable.getSurfaceWidth(), drawable.getSurfaceHeight());
        overlay.drawAll();
	}
	
	// ---- MouseInputListener ------------------------------------

	@Override
	public void mouseEntered(MouseEvent e) {
		// Not used.
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// Not used.
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Ignore the right button.
		if((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) return;
		
		mode = MODE_PRESSED;
		action = ACTION_OTHER;
		
		// This is the first point of the radius.
		point1 = new Point2i(e.getX(), e.getY());
		// Cleared so no line is drawn until the mouse actually drags.
		point2 = null;

		// Keep the viewport and projection matrices to allow a world position computation.
		viewport = toolBar.getPanel3D().getViewport();

		// The projection is copied here; the viewport and modelview are stored as returned.
		// getWorldPosition uses all three later.
		projection = Arrays.copyOf(toolBar.getPanel3D().getProjection(), toolBar.getPanel3D().getProjection().length);
		modelview = toolBar.getPanel3D().getModelview();
		
		// The depth under the click is read in the next postRender, which this repaint triggers.
		computeZRef = true;
		toolBar.panel3D.repaint();
		e.consume();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Ignore the right button.
		if((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) return;
		
		mode = MODE_RELEASED;
		action = ACTION_OTHER;
		// point1 is null when the click hit background. A drag of 1 px or less adds nothing, so a
		// plain click creates no vertex.
		if(point1 != null
		   && radius > 1) {
			Vertex vertex = computeVertex();
			
			if (vertex != null) {
				AddInfo addInfo = frontEnd.getScanModel().getAddInfo(SketchTools.inSet(vertex));
				try {
					// Adding through the undo manager makes the new vertex undoable.
					frontEnd.getScanModel().getUndoManager().undoableAddItems(this, addInfo);
				} catch (Exception ex) {
					Log.println(Log.ERROR, "VertexAdder.mouseReleased ()", "Exception, wrote this notification and passed...", ex);
				}
			} else {
				MessageDialog.print(frame, Translator.swap("Shared.commandFailed"));
			}
						
			center = null;
			radius = 0;
			mode = MODE_OTHER;
		}

		// Always cleared so the overlay line disappears, whether or not a vertex was made.
		point1 = null;
		point2 = null;
		e.consume();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Not used.
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Ignore the right button.
		if((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) return;
		
		mode = MODE_DRAGGED;
		// This is the second point of the radius.
		point2 = new Point2i(e.getX(), e.getY());

		toolBar.panel3D.repaint();
		e.consume();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Not used.
	}

	// ---- VertexAction ------------------------------------------

	/**
	 * Arm the edition of the given vertex
	 * 
	 * @param v The Vertex to edit.
	 */
	public void armEdition(Vertex v) {
		if (v == null) return;
		try {
			// Selecting goes through the undo manager. A null vertex is ignored above.
			scanModel.getUndoManager().undoableSelect(this, v);
		} catch (Exception e) {
			Log.println(Log.ERROR, "VertexAdder.armEdition ()", "Could not arm the edition on this vertex: " + v, e);
		}
	}
	
	/** Run the maker with the selected vertex parameters. */
	protected void runEdition() {
		Vertex selected = scanModel.getSelectedVertex();
		if(selected == null) return;
		
		// Draw the vertex.
		preview.clear();
		// The returned vertex is discarded; only selected is previewed and pushed to the model
		// afterwards.
		strategy.getVertex(this, getFrontEnd().getFullScan(), selected.a, selected.b, selected.c, selected.r, getPreview(), selected);
		preview.setVertex(selected);
		
		try {
			// We know the updated state of the selected vertex.
			ArrayList<Item> items = new ArrayList<Item>();
			items.add(selected);
			// The connected edges are updated together with the vertex so they follow its new
			// state.
			items.addAll(selected.getConnectedEdges());
			scanModel.updateItems(this, items);
			
		} catch (Exception ex) {
			Log.println(Log.ERROR, "VertexAdder.runEdition()", "Could not update an item in the main view 3D", ex);
		}
	}
	
	/** Change the reference vertex. 
	 * @param v The vertex to be the new reference vertex. Null is for no reference vertex. */
	public void setReferenceVertex(Vertex v) {
		if(v == null) {
			referenceVertex = null;
		}
		else {
			referenceVertex = v;
		}
		// Refreshes every vertex in the 3D panel, not only the old and new reference.
		updateTopologyInPanel3D();
	}
	
	/** Update the topology in the 3D Main Panel. */
	public void updateTopologyInPanel3D() {		
		try {
			if(scanModel.getTopology() == null ) return;

			Collection<Item> allVertices = scanModel.getTopology().getVertexItems();
			if(allVertices == null || allVertices.isEmpty()) return;
			
			frontEnd.getScanModel().updateItems(this, allVertices);
		}
		catch (Exception e) {
			Alert.print(Translator.swap("VertexAdder.couldNotUpdateThePanel3D"), e);
		}
	}
	
	// ---- Class  ------------------------------------------
	
	public void setStrategy(VertexAdderStrategy strategy) {
		this.strategy = strategy;
		// The strategy must not be null, since its name is read here and persisted.
		Settings.setProperty("vertex.adder.strategy", strategy.getName());
		
	}
	
	public VertexAdderStrategy getStrategy() {
		return strategy;
	}
	
	/** Return the JPanel for the Vertex Adder in the toolbar. */
	public JPanel getConfigurationPanel() {
		// Builds a new panel on every call.
		return new VertexAdderPanel(this);
	}
	
	// ---- Computations ------------------------------------------
	
	/** Compute the Vertex from the current selection. */
	public Vertex computeVertex() {
		Vertex v;
		
		// Compute the world position.
		// Point A and B are naive projections of the screen center and radius point.
		Vertex reference = enableReferenceVertex ? referenceVertex : null;

		// Both pixels are unprojected at the same window depth, so A and B lie in one plane
		// parallel to the screen. Their distance is the world size of the dragged radius.
		Point3d pointA = getWorldPosition(center.x, center.y, zRef);
		Point3d pointB = getWorldPosition(border.x, border.y, zRef);
		
		double distanceAB = pointA.distance(pointB);
		
		// We control the camera, so let's say that the Z vector is given by a 1-length vector linked to point A.
		Point3d aPrime = getWorldPosition(center.x, center.y, zRef + 0.1f);
		Vector3d vectorAC = new Vector3d(aPrime.x - pointA.x, aPrime.y - pointA.y, aPrime.z - pointA.z);
	
		vectorAC.normalize();
		if(reference != null) { // Automatically scale with the reference.
			Vector3d vectorRVCC = new Vector3d(reference.c.x - pointA.x, reference.c.y - pointA.y, reference.c.z - pointA.z);
			// Check the direction: we want to know if we have to look for a point C in front or behind last drawn point C.
			double wise = vectorRVCC.dot(vectorAC);
			
			// The sign chooses whether C is placed in front of A or behind it along the ray. A
			// zero dot product gives signum 0, which puts C on A.
			if(Math.signum(wise) < 0) {
				System.out.println("Point A is behind the reference vertex center, current center search is adapted");
			}
			
			vectorAC.scale(Math.signum(wise) * reference.radius);
		}
		else { // distance |AB| on Z Axis.
			// Without a reference, C lies as deep behind A as B is far from A; for example |AB| =
			// 0.5 puts C 0.5 further along the ray.
			vectorAC.scale(distanceAB);
		}
		
		// Now let's get C.
		Point3d pointC = new Point3d(pointA.x + vectorAC.x, pointA.y + vectorAC.y, pointA.z + vectorAC.z);		
		preview.clear();
		v = strategy.getVertex(this, frontEnd.getFullScan(), pointA, pointB, pointC, reference, preview, null);
		
		// A null result makes mouseReleased report the command as failed.
		if(v == null) return null;
		preview.setVertex(v);
		preview.setCamera(v);

		return v;
	}

	/** Compute the automatic vertex to fill a hole. Run the currently selected vertex in the VertexMaker. */
	public void computeNextVertex() {
		Vertex selected = this.scanModel.getSelectedVertex();
		if(selected == null) return;
		
		Vector3d dnormal = new Vector3d(selected.normal);
		dnormal.normalize();
		// C lies along the normal: with radius 2 and normal (0,0,-1), C = centre + (0,0,-2.5).
		dnormal.scale(selected.radius * 1.25);
		Point3d pointC = new Point3d(selected.x + dnormal.x, selected.y + dnormal.y, selected.z + dnormal.z);
		
		// Brought back to unit length after the scaling so it can serve as the plane normal.
		dnormal.normalize();
		Plane planeABC = new Plane(new Vector3D(dnormal.x, dnormal.y, dnormal.z)); // Use normal to describe the plane. Origin is (0,0,0), normal is dnormal (normalized).
		// Shifting the origin-centred plane by C makes it pass through C.
		planeABC = planeABC.translate(new Vector3D(pointC.x, pointC.y, pointC.z)); // Set the origin of the plane to C, now contains PA PB and PC.
	
		Vector3D pvc = new Vector3D(pointC.x, pointC.y, pointC.z);
		Vector3D pva = (Vector3D) planeABC.project(new Vector3D(selected.a.x, selected.a.y, selected.a.z));
		Vector3D pvb = (Vector3D) planeABC.project(new Vector3D(selected.b.x, selected.b.y, selected.b.z));
		
		// next A is |BA| following
		pvb = pvb.subtract(pva);
		pvb = pvb.normalize();
		// With radius 2 the new A lies 3 from C, and the new B lies 3 from the new A.
		pvb = pvb.scalarMultiply(selected.radius * 1.5);
		
		// next C is reverse |AC| following
		pva = pva.subtract(pvc);
		pva = pva.normalize();
		pva = pva.scalarMultiply(selected.radius * 1.5);
		
		Point3d pointA = new Point3d(pointC.x + pva.getX(), pointC.y + pva.getY(), pointC.z + pva.getZ());
		Point3d pointB = new Point3d(pointA.x + pvb.getX(), pointA.y + pvb.getY(), pointA.z + pvb.getZ());
		
		preview.clear();
		Vertex v = strategy.getVertex(this, frontEnd.getFullScan(), pointA, pointB, pointC, null, preview, null);
		
		if(v == null) return;
		preview.setVertex(v);
		
		try {
			ScanModel scanModel = frontEnd.getScanModel();
			// The vertex add, the new edge and the selection change are enclosed between a
			// BeginMark and an EndMark.
			scanModel.getUndoManager().add(new BeginMark());
			
			AddInfo addInfo = frontEnd.getScanModel().getAddInfo(SketchTools.inSet(v));
			scanModel.getUndoManager().undoableAddItems(this, addInfo);
			
			Edge edge = new Edge(ItemId.DISPENSER.getNext());
			// The new edge links the previously selected vertex to the new one.
			UndoableAddEdge addItem = new UndoableAddEdge(this, scanModel, edge, selected, v);
			addItem.execute();
			
			// The selection moves to the new vertex, so pressing next again continues the chain
			// from it.
			scanModel.changeSelection(this, SketchTools.inSet(v), frontEnd.getScanModel().getSelection());
			scanModel.getUndoManager().add(new EndMark());
			preview.setCamera(v);
			frontEnd.centerFocusOnSelection();
		} catch (Exception ex) {
			Log.println(Log.ERROR, "VertexAdder.mouseReleased ()", "Exception, wrote this notification and passed...", ex);
		}
	}
	
	/** Unproject a screen pixel at the given depth into a 3D world position.
	 * 
	 */
	public Point3d getWorldPosition(int xScreen, int yScreen, float zDepth) {
		// Uses the viewport and matrices captured in mousePressed. Before the first press the
		// viewport is null.
		GLUgl2 glu = new GLUgl2();
		float winX = 0;
		float winY = 0;
		float winZ = 0;

		// Careful, the window is upside-down in the 2D Java window vs 3D world window.
		winX = xScreen;
		// Flips AWT y to GL y; with a viewport height of 600, y = 100 maps to 500.
		winY = (float) viewport[3] - yScreen;
		winZ = zDepth;

		double[] objPos = new double[3];
		glu.gluUnProject(winX, winY, winZ, modelview, 0, projection, 0, viewport, 0, objPos, 0);
		
		 return new Point3d(objPos[0], objPos[1], objPos[2]);
	}

	
	/** Compute the center of a circle given three points on it. */
	private static Vector2D circleCenter(Vector2D pointA, Vector2D pointB, Vector2D pointC) {

		double yDelta_a = pointB.getY() - pointA.getY();
		double xDelta_a = pointB.getX() - pointA.getX();
		double yDelta_b = pointC.getY() - pointB.getY();
		double xDelta_b = pointC.getX() - pointB.getX();

		double aSlope = yDelta_a/xDelta_a;
		double bSlope = yDelta_b/xDelta_b;


		double x = (aSlope*bSlope*(pointA.getY() - pointC.getY()) + bSlope*(pointA.getX() + pointB.getX())
				- aSlope*(pointB.getX()+pointC.getX()))/(2*(bSlope-aSlope));
		
		double y = (-1*(x - (pointA.getX()+pointB.getX())/2) / aSlope + (pointA.getY()+pointB.getY())/2);

		return new Vector2D(x, y);
	} 
	
	@Override
	public void processSelection(GL2 gl, Collection<SelectionHit> selectionHits, Vertex3d worldPosition) {
		// Not used.
	}

}

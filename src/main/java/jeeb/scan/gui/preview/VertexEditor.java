package jeeb.scan.gui.preview;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.TreeSet;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.glu.gl2.GLUgl2;
import javax.vecmath.Point2i;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.gui.HandlerTool;
import jeeb.lib.sketch.gui.Panel3DHandler;
import jeeb.lib.sketch.gui.SelectionHit;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.util.Log;
import jeeb.lib.util.Vertex3d;
import jeeb.scan.app.Vertex;
import jeeb.scan.gui.FrontEnd;
import jeeb.scan.gui.MainFrame;
import jeeb.scan.gui.ScanModel;
import jeeb.scan.gui.ScanToolBar;

/**
 * This class manage actions on the main 3D panel 3D. <br> - checks if a user has moved the center of a vertex -> implement reprojection coordinates -> refresh preview panel and recompute vertex.<br> - checks if a user has changed vertex radius -> increase / decrease vertex radius -> refresh preview panel and recompute vertex
 */
public class VertexEditor implements
		HandlerTool,
		SketchController,
		MouseListener,
		MouseMotionListener {

	/** mouse modes; right button events are ignored. */
	public final static char MODE_PRESSED = 'p';

	public final static char MODE_DRAGGED = 'd';

	public final static char MODE_RELEASED = 'r';

	public final static char MODE_OTHER = 'o';

	/** actions */
	public final static char MOVE_CENTER = 'c';

	public final static char RESIZE_RADIUS = 'z';

	public final static char OTHER_ACTION = 't';

	/** toolbar */
	private ScanToolBar arthur;

	/** sketch model */
	private ScanModel sketchModel;

	/** drawable mainly used for repaint functions */
	private GLAutoDrawable drawable;

	/** MODE_PRESSED / MODE_DRAGGED / MODE_RELEASED / MODE_OTHER */
	private char mode;

	/** MOVE_CENTER / RESIZE_RADIUS / OTHER_ACTION */
	private char action;

	/** action begins */
	private Point2i point1;

	/** action ends */
	private Point2i point2;

	/** shortcut to front End */
	private FrontEnd frontEnd;

	/* dynamic variables */
	private int[] viewport;
	private double[] projection;
	private double[] modelview;

	private Vertex currentVertex;

	private float zRef;

	/** creates the editor for the given 3D handler */
	public VertexEditor(Panel3DHandler handler, FrontEnd frontEnd) {
		// The handler must be a ScanToolBar; its panel's model must be a ScanModel.
		this.arthur = (ScanToolBar) handler;
		this.frontEnd = frontEnd;
		this.sketchModel = (ScanModel) this.arthur.panel3D.getSketcherManager().getModel();
	}

	/** start inspecting events if you have not. */
	public void init(GLAutoDrawable drawable) {

		// if we detect a new drawable, we must also set the listeners.
		if (drawable != this.drawable) {
			// On the first call the old drawable is null; the exception from removing listeners is
			// swallowed in setListeners.
			setListeners(this.drawable, false);
			this.drawable = drawable;
			setListeners(this.drawable, true);
		}
	}

	/** stop inspecting events. */
	public void dispose() {
		// kill listeners.
		setListeners(this.drawable, false);
	}

	/** sets the listeners for 3D actions. */
	private void setListeners(GLAutoDrawable d, boolean on) {
		/** ignore exceptions on removal */
		if (on) {
			((Component) d).addMouseListener(this);
			((Component) d).addMouseMotionListener(this);
		} else {
			try {
				((Component) d).removeMouseListener(this);
				((Component) d).removeMouseMotionListener(this);
			} catch (Exception e) {}
		}
	}

	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {}

	public void preRender(GLAutoDrawable drawable) {

	}

	public void postRender(GLAutoDrawable drawable) {
		this.drawable = drawable;
	}

	/*** mouse listener. */

	/** ignores mouseEntered event. */
	public void mouseEntered(MouseEvent e) {}

	/** ignores mouseExited event. */
	public void mouseExited(MouseEvent e) {}

	/** method inspect mousePressed event. */
	public void mousePressed(MouseEvent e) {
		// basically update mode ..., store old panel3D coordinate and go.
		// the user might want to change camera by clicking the right button.
		if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) return;

		// a mouse press event
		this.mode = MODE_PRESSED;
		// Reset so a drag does nothing until processSelection picks a vertex and an action.
		this.action = OTHER_ACTION;

		// store click position in panel3D
		this.point1 = new Point2i(e.getX(), e.getY());

		// store the viewport
		this.viewport = this.arthur.getPanel3D().getViewport();

		// copies the projection matrix
		this.projection = Arrays.copyOf(this.arthur.getPanel3D().getProjection(), this.arthur.getPanel3D().getProjection().length);

		// stores the modelview matrix
		this.modelview = this.arthur.getPanel3D().getModelview();

		// select under the cursor, hits come back in processSelection
		this.arthur.panel3D.select(e.getX(), e.getY(), 9, 9);

		// consume the event
		e.consume();
	}

	/** ignores mouseClicked event. */
	public void mouseClicked(MouseEvent e) {}

	/** method inspects mouseDragged event. */
	public void mouseDragged(MouseEvent e) {
		// ignore the right button
		if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) return;

		this.mode = MODE_DRAGGED;

		// store click position in panel3D
		this.point2 = new Point2i(e.getX(), e.getY());

		// no vertex has been picked yet
		if (this.currentVertex == null) {
			e.consume();
			return;
		}

		// moves the vertex reference (change from screen to world coordinates).
		Vertex3d worldVertexCenter = getWorldPosition(this.point2.x, this.point2.y, this.zRef);
		// Computed before x, y and z are overwritten, as it needs the old center.
		Vector3d translation = new Vector3d(worldVertexCenter.x - this.currentVertex.x, worldVertexCenter.y - this.currentVertex.y,
				worldVertexCenter.z - this.currentVertex.z);

		if (this.action == MOVE_CENTER) {
			// changes simple vertex information (not initially in sphere
			// coordinates).
			this.currentVertex.x = worldVertexCenter.x;
			this.currentVertex.y = worldVertexCenter.y;
			this.currentVertex.z = worldVertexCenter.z;

			// changes abc positions.
			this.currentVertex.a.add(translation);
			this.currentVertex.b.add(translation);
			this.currentVertex.c.add(translation);
		} else if (this.action == RESIZE_RADIUS) {
			// we modify the vertex, then we refresh it. We must alter the
			// vertex radius.
			// let's compute vector ab and scale it accordingly.

			// distance from center of vertex to current point
			Vertex3d v1 = new Vertex3d(this.currentVertex.x, this.currentVertex.y, this.currentVertex.z);

			double d = v1.distance(worldVertexCenter);

			// ratio between the new distance and the radius
			double ratio = d / this.currentVertex.radius;

			Vector3d vectorAB = new Vector3d(this.currentVertex.b.x - this.currentVertex.a.x,
					this.currentVertex.b.y - this.currentVertex.a.y,
					this.currentVertex.b.z - this.currentVertex.a.z);

			// scales vector
			vectorAB.scale(ratio);

			// sets vector -> point for b
			Point3d b = new Point3d(this.currentVertex.a.x + vectorAB.x,
					this.currentVertex.a.y + vectorAB.y, this.currentVertex.a.z + vectorAB.z);

			this.currentVertex.b = b;
			// modifies radius
			this.currentVertex.radius = d;
		}

		// Always true here; null returned above. With OTHER_ACTION the vertex is unchanged but it
		// and its edges are still refreshed.
		if (this.currentVertex != null) {
			// we should also refresh all edges attached ...
			ArrayList<Item> items = new ArrayList<Item>();
			items.add(this.currentVertex);
			items.addAll(this.currentVertex.getConnectedEdges());
			MainFrame.getInstance().refreshView3Ds(items);
		}

		e.consume();
	}

	/** method inspects mouseReleased event. */
	public void mouseReleased(MouseEvent e) {
		if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) return;

		this.mode = MODE_RELEASED;

		// cleanup dynamic binders
		this.point1 = this.point2 = null;

		// currentVertex is non-null here, since these actions are only set after a vertex is
		// picked. The preview reloads its sub scan with the new a-b distance.
		if (this.action == MOVE_CENTER || this.action == RESIZE_RADIUS) {
			Preview preview = MainFrame.getInstance().getPreview();
			// recompute ab for radius
			float distanceAB = (float) this.currentVertex.a.distance(this.currentVertex.b);
			// refresh preview with subscan
			preview.addSubScanAroundVertex(this.currentVertex, distanceAB);
		}

		// cleanup actions
		this.action = OTHER_ACTION;
		this.mode = MODE_OTHER;

		e.consume();
	}

	/** method inspects mouseMoved event. */
	public void mouseMoved(MouseEvent e) {
		// repaint the panel3D
		this.arthur.panel3D.repaint();
		e.consume();
	}

	/** handles the hits of a selection. */
	public void processSelection(GL2 gl, Collection<SelectionHit> selectionHits, Vertex3d worldPosition) {
		try {
			if (selectionHits == null || selectionHits.isEmpty()) {
				// No hit on press clears point1 but keeps currentVertex; the action stays
				// OTHER_ACTION, so dragging does not edit it.
				if (this.mode == MODE_PRESSED) {
					this.point1 = null;
				}
				// call a refreshment in order to remove selected items
				this.arthur.panel3D.repaint();
				return;
			}

			// take the first hit and give the subject()
			TreeSet<SelectionHit> set = new TreeSet<SelectionHit>(selectionHits);

			SelectionHit firstHit = set.first();

			// on press, decide between moving the center and resizing the radius.
			if (this.mode == MODE_PRESSED) {

				// determine type of action: drag center or resize radius.
				GLUgl2 glu = new GLUgl2();

				// Screen coordinates
				double[] projectedCoords = new double[3];

				// The first Vertex in sort order sets currentVertex, zRef and action; the loop
				// stops there.
				for (SelectionHit hit : set) {
					if (hit.getSubject() instanceof Vertex) {
						Item subject = (Item) hit.getSubject();
						// project the subject to screen coordinates.
						glu.gluProject(subject.getX(), subject.getY(), subject.getZ(), this.modelview, 0, this.projection, 0, this.viewport, 0, projectedCoords, 0);

						// zRef : depth is required to get 3D coordinates in
						// order to calculate a new 3D cartesian coordinate
						// according to 2D coordinates
						float firstZ2 = (float) projectedCoords[2];
						// Window depth of the vertex center. Drags are unprojected at this depth,
						// so the cursor moves the vertex in a plane parallel to the screen.
						this.zRef = firstZ2;

						// if the click is within half the radius from the
						// center, move the center; otherwise resize the radius.

						this.currentVertex = (Vertex) subject;

						// distance from center of vertex to current point
						Vertex3d v1 = new Vertex3d(this.currentVertex.x, this.currentVertex.y, this.currentVertex.z);
						Vertex3d v2 = getWorldPosition(this.point1.x, this.point1.y, this.zRef);

						double d = v1.distance(v2);

						// Radius 4: a click less than 2 from the center moves it, one at 2 or more
						// resizes.
						if (d < this.currentVertex.radius / 2) {
							this.action = MOVE_CENTER;
						} else {
							this.action = RESIZE_RADIUS;
						}
						break;
					}
				}

				// Leaves the press state so later selection callbacks don't pick again.
				this.mode = MODE_OTHER;

				return;
			}

		} catch (Exception e) {
			// Exceptions are logged and dropped, leaving the last mode and action.
			Log.println(Log.ERROR, "VertexEditor.processSelection ()", "Exception, wrote this notification and passed...", e);
		}
	}

	/** converts screen coordinates and a depth to world coordinates. */
	public Vertex3d getWorldPosition(int xScreen, int yScreen, float zDepth) {

		// arbitrarily retrieve 2D screen Pos -> consider OpenGL axis system
		// invert panel3D Y.
		GLUgl2 glu = new GLUgl2();

		float winX = 0;
		float winY = 0;
		float winZ = 0;

		// feed that object
		winX = (float) xScreen;
		// AWT counts y from the top, OpenGL from the bottom; viewport height 600 with y 100 gives
		// winY 500.
		winY = viewport[3] - (float) yScreen;

		// depth of the reference point.
		winZ = zDepth;

		// call relevant unproject method.
		double[] objPos = new double[3];

		// Uses the viewport and matrices stored in mousePressed, so it only works after a press.
		glu.gluUnProject(winX, winY, winZ, this.modelview, 0, this.projection, 0, this.viewport, 0, objPos, 0);

		// return the world position (x, y, z)
		return new Vertex3d(objPos[0], objPos[1], objPos[2]);
	}
}

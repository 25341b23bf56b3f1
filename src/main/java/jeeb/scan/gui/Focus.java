/*
 * Lets the user drag a circle over the 3D panel and turns it into a spherical focus region of the
 * scan. A left press records the screen centre and the viewport, projection and modelview
 * matrices, then asks the next postRender to read depth around that point. Drags set the border
 * point and repaint; each render redraws the circle on an overlay. A left release unprojects the
 * centre and border at the picked depth and passes the world centre and radius to FrontEnd.focus.
 * A right press calls unfocus instead.
 */
package jeeb.scan.gui;

import com.jogamp.opengl.util.awt.Overlay;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Collection;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.glu.gl2.GLUgl2;
import javax.vecmath.Point2i;
import javax.vecmath.Point3f;

import jeeb.lib.sketch.gui.HandlerTool;
import jeeb.lib.sketch.gui.Panel3DHandler;
import jeeb.lib.sketch.gui.SelectionHit;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.util.Alert;
import jeeb.lib.util.Vertex3d;

/**
 * Draw a circle on screen with the mouse. Store the draw for a final display on screen above all the other objects.
 * On mouse released, focus on the circular area of the scan.
 *
 */
public class Focus implements HandlerTool, SketchController, MouseListener, MouseMotionListener {

	/**
	 * Letters that the mouse handlers store in mode, one per kind of event.
	 */
	public static final char MODE_PRESSED = 'p';
	public static final char MODE_DRAGGED = 'd';
	public static final char MODE_RELEASED = 'r';
	public static final char MODE_OTHER = 'o';

	// Model
	private ScanToolBar toolBar;
	private ScanModel sketchModel;

	// View
	private GLAutoDrawable drawable;
	private Overlay overlay;
	private GLAutoDrawable overlayDrawable;

	// Mouse and keyboard
	private boolean ctrlDown;
	private char mode;
	private Point2i point1;
	private Point2i point2;
	/**
	 * Copies of point1 and point2 taken when the circle is drawn; release reads these, not the raw
	 * points.
	 */
	private Point2i center = null;
	private Point2i border = null;
	private float radius = 0;
	private FrontEnd frontEnd;
	private Vertex3d worldSphereCenter;
	private Vertex3d worldSphereBorder;
	/**
	 * Window depth read from the depth buffer at the press point; it stays -1 until the first
	 * pick.
	 */
	private float zRef = -1;
	/**
	 * Taken at press time, so that unprojecting on release uses the camera as it was when the
	 * circle started.
	 */
	private int [] viewport;
	private double [] projection;
	private double [] modelview;
	private double worldSphereRadius;

	/**
	 * Set by mousePressed and cleared by the next postRender once the depth has been read.
	 */
	private boolean computeZRef = false;

	/**
	 * Constructor.
	 * 
	 * @param handler
	 *            handler on which tool is to be set.
	 */
	public Focus(Panel3DHandler handler, FrontEnd frontEnd) {
		// The handler must be a ScanToolBar, or this cast throws.
		toolBar = (ScanToolBar) handler;
		this.frontEnd = frontEnd;
		sketchModel = (ScanModel) toolBar.panel3D.getSketcherManager().getModel();
	}

	@Override
	public void init(GLAutoDrawable drawable) {
		// Listeners move only when the drawable changes. On the first call the old drawable is
		// null, and the detach branch swallows the resulting exception.
		if (drawable != this.drawable) {
			setListeners(this.drawable, false);
			this.drawable = drawable;
			setListeners(this.drawable, true);
		}
	}

	@Override
	public void dispose() {
		// removes all the associated listeners
		setListeners(drawable, false);
	}

	private void setListeners(GLAutoDrawable d, boolean on) {
		if (on) {
			((Component) d).addMouseListener(this);
			((Component) d).addMouseMotionListener(this);
		}
		else {
			// failures while detaching the listeners are ignored
			try {
				((Component) d).removeMouseListener(this);
				((Component) d).removeMouseMotionListener(this);
			}
			catch (Exception e) {
			}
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
		// Kept so that the overlay is built on the drawable that is currently rendering.
		this.drawable = drawable;
		// A release handled before this render has already dropped point1.
		if (computeZRef && point1 == null) {
			computeZRef = false;
		}
		if (computeZRef) {
			GL2          gl          = drawable.getGL().getGL2();      
			FloatBuffer  winZ       = FloatBuffer.allocate (400);
			
			// Reads a 20x20 block of depth values, which fills the 400-float buffer. The y value
			// is flipped because GL rows count from the bottom. For example, with a viewport
			// height of 600, mouse y 100 reads from row 500.
			gl.glReadPixels(point1.x, viewport[3] - point1.y, 20, 20, GL2.GL_DEPTH_COMPONENT, GL2.GL_FLOAT, winZ);
			
			// Keeps the nearest depth in the block, so a press that lands in a gap between scan
			// points still finds a nearby surface.
			float minZ = Float.MAX_VALUE;
			
			for (int i = 0 ; i < winZ.limit() ; i++)
				minZ = Math.min (minZ, winZ.get (i));
			
			System.out.println("Picked Z: "+minZ);
			
			zRef = minZ;
			computeZRef = false;
			// A depth above 0.9 counts as no surface hit. Dropping point1 stops the circle from
			// being drawn and makes release skip focusing.
			if (zRef > 0.9)
				point1 = null;
		}
			
		displayCircleSelection();
	}

	/**
	 * Draw the circle on the Overlay on screen.
	 */
	public void displayCircleSelection() {

		if (point2 != null && point1 != null) {
			
			// build gl overlay
			if (overlay == null || overlayDrawable != drawable) {
				// The overlay is tied to one drawable, so it is rebuilt when the drawable changes.
				overlay = new Overlay(drawable);
				overlayDrawable = drawable;
			}
			
			// get Graphics2D
			Graphics2D g2d = overlay.createGraphics();

			// clear the previous circle
			g2d.setComposite(AlphaComposite.Clear);
			// Clears the whole surface so that the circle from the previous frame disappears.
			g2d.fillRect(0, 0, drawable.getSurfaceWidth(), drawable.getSurfaceHeight());

			// set graphic parameters
			g2d.setComposite(AlphaComposite.Src);
			g2d.setPaint(ScanConstants.FOCUS_COLOR);
			g2d.setStroke(new BasicStroke(1f));

			center = new Point2i();
			center.set(point1.x, point1.y);
			border = new Point2i();
			border.set(point2.x, point2.y);
			float x = center.x;
			float y = center.y;
			float x1 = point2.x;
			float y1 = point2.y;
			// The radius is in screen pixels. For example, a centre of (100,100) and a border of
			// (103,104) give 5.
			radius = (float) Math.sqrt((x - x1) * (x - x1) + (y - y1) * (y - y1));
			
			// The bounding square has side 2r and is centred on the press point.
			g2d.draw(new Ellipse2D.Double(center.x - radius, center.y - radius, radius * 2, radius * 2));
			
			g2d.dispose();
			// Marks the whole surface dirty so that drawAll composites the new circle.
			overlay.markDirty(0, 0, drawable.getSurfaceWidth(), drawable.getSurfaceHeight());
			overlay.drawAll();
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// The right button steps back one focus level instead of starting a circle.
		if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
			frontEnd.unfocus();
			return;
		}
		mode = MODE_PRESSED;
		point1 = new Point2i(e.getX(), e.getY());
		// Cleared so that no circle is drawn until the first drag.
		point2 = null;
		viewport   = toolBar.getPanel3D().getViewport();
		projection = Arrays.copyOf (toolBar.getPanel3D().getProjection(), toolBar.getPanel3D().getProjection().length);
				
		modelview  = toolBar.getPanel3D().getModelview();
		computeZRef = true;
		
		// The repaint triggers postRender, which performs the depth pick.
		toolBar.panel3D.repaint();
		e.consume();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Right-button drags are ignored so they do not move the border point.
		if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
			return;
		}
		
		mode = MODE_DRAGGED;
		point2 = new Point2i(e.getX(), e.getY());
		toolBar.panel3D.repaint();
		e.consume();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
			return;
		}
		
		mode = MODE_RELEASED;
		// Requires a circle wider than 1 pixel, so a plain click without a drag does not focus.
		if (point1 != null && radius > 1) {
			// compute world center and border
			worldSphereCenter = getWorldPosition(center.x, center.y, zRef);
			worldSphereBorder = getWorldPosition(border.x, border.y, zRef);
			// compute radius
			worldSphereRadius = worldSphereCenter.distance(worldSphereBorder);
			// call frontEnd to show relevant part of the scan
			int nbPoints = frontEnd.focus (new Point3f((float) worldSphereCenter.x, (float) worldSphereCenter.y, (float) worldSphereCenter.z), (float) worldSphereRadius, true);
			// A zero count means the focus failed or the sphere held no points. The alert reports
			// the radius in pixels.
			if (nbPoints == 0)
				Alert.print("Focus: could not show the Scan with this configuration, center: " + worldSphereCenter + " radius: " + radius + ", nbPoints == 0");
			// reset parameters
			center = null;
			radius = 0;
		}
		// Cleared on every left release so that the finished circle is not drawn again.
		point1 = null;
		point2 = null;
		worldSphereBorder = null;
		worldSphereCenter = null;
		worldSphereRadius = 0;
		e.consume();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// The repaint on move lets postRender refresh the overlay.
		toolBar.panel3D.repaint();
		e.consume();
	}

	@Override
	public void processSelection(GL2 gl, Collection<SelectionHit> selectionHits, Vertex3d worldPosition) {
	}

	/**
	 * Converts screen coordinates and a depth value into world coordinates.
	 */
	public Vertex3d getWorldPosition (int xScreen, int yScreen, float zDepth) {
		GLUgl2  glu     = new GLUgl2 ();      
		float   winX    = 0, winY = 0, winZ = 0;

		winX = (float) xScreen;           
		winY = (float) viewport[3] - yScreen;
		winZ = zDepth;

		double[]    objPos = new double[3];

		// Maps window coordinates back to world space using the matrices captured at press time,
		// and writes the result into objPos.
		glu.gluUnProject (winX, winY, winZ, modelview, 0, projection, 0, viewport, 0, objPos, 0);
	
		return new Vertex3d (objPos[0], objPos[1], objPos[2]);
	}
	
}

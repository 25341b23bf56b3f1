package jeeb.scan.gui;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Collection;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;

import jeeb.lib.sketch.gui.HandlerTool;
import jeeb.lib.sketch.gui.SelectionHit;
import jeeb.lib.util.Vertex3d;

/**
 * Default navigation tool: a plain drag orbits the view. It owns a zoom, a pan and a select tool
 * and switches on one of them for each press. The wheel always goes to zoom.
 */
public class ScanOrbit implements HandlerTool, MouseListener, MouseMotionListener, MouseWheelListener {

	// drawing
	private ScanToolBar handler;
	private GLAutoDrawable drawable;

	// previous values
	public int lastRotX;
	public int lastRotY;
	private boolean zooming;
	private boolean panning;
	private boolean selecting;

	private ScanZoom zoom;
	private ScanPan pan;
	private ScanSelect select;

	/**
	 * The sub-tools start deactivated; only mousePressed turns one on.
	 */
	public ScanOrbit(ScanToolBar handler) {
		this.handler = handler;
		zoom = new ScanZoom(handler);
		zoom.setActivated(false);
		pan = new ScanPan(handler);
		pan.setActivated(false);
		select = new ScanSelect(handler);
		select.setActivated(false);
	}

	@Override
	public void init(GLAutoDrawable drawable) {
		// set the listeners for this tool
		if (drawable != this.drawable) {
			// Detach from the previous drawable before attaching; on the first call it is null and
			// the failing removal is swallowed.
			setListeners(this.drawable, false);
			this.drawable = drawable;
			setListeners(this.drawable, true);
		}

		// The sub-tools attach their own listeners to the same drawable, so they see the same
		// mouse events as this tool.
		zoom.init(drawable);
		pan.init(drawable);
		select.init(drawable);
	}

	@Override
	public void dispose() {
		setListeners(drawable, false);

		zoom.dispose();
		pan.dispose();
		select.dispose();
	}

	/**
	 * Adds or removes the listeners for this tool.
	 */
	private void setListeners(GLAutoDrawable d, boolean on) {
		if (on) {
			((Component)d).addMouseListener(this);
			((Component)d).addMouseMotionListener(this);
			((Component)drawable).addMouseWheelListener(this);
		} else try {
			((Component)d).removeMouseListener(this);
			((Component)d).removeMouseMotionListener(this);
			((Component)drawable).removeMouseWheelListener(this);
		} catch(Exception e) {}
	}

	// GLActor

	@Override
	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
		// nothing to do
	}

	@Override
	public void preRender(GLAutoDrawable drawable) {
		// nothing to do
	}

	@Override
	public void postRender(GLAutoDrawable drawable) {
		// nothing to do
	}

	// MouseListener

	@Override
	public void mouseEntered(MouseEvent e) {
		// nothing to do
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// nothing to do
	}

	@Override
	public void mousePressed(MouseEvent e) {
		boolean rightButton = (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0;
		boolean middleButton = (e.getModifiers() & InputEvent.BUTTON2_MASK) != 0;

		// determine whether we are zooming or panning, for this gesture
		if (e.getClickCount() == 2) { // double click -> select
			// A double click selects. Otherwise Ctrl or the middle button zooms, and Shift or the
			// right button pans.
			this.selecting = true;
			this.zooming = false;
			this.panning = false;
		} else { // do not select
			this.zooming = ((e.getModifiers() & InputEvent.CTRL_MASK) != 0 || middleButton);
			this.panning = ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0 || rightButton);
			this.selecting = false;
		}

		// (de)activate the tools
		zoom.setActivated(zooming);
		// Only one tool is active at a time, with precedence zoom, then pan, then select. If none
		// applies, the press starts an orbit.
		if (zooming) {
			pan.setActivated(false);
			select.setActivated(false);
			return;
		}
		pan.setActivated(panning);
		if (panning) {
			zoom.setActivated(false);
			select.setActivated(false);
			return;
		}
		select.setActivated(selecting);
		if (selecting) {
			zoom.setActivated(false);
			pan.setActivated(false);
			return;
		}

		// use fast mode
		handler.getPanel3D().setFastMode(true);

		if(!rightButton) {
			// initialize drag orbit
			lastRotX = e.getX();
			lastRotY = e.getY();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// After a zoom, pan or select gesture the active tool is left on to handle its own
		// release. Only after an orbit are all tools turned off and fast mode ended.
		if (zooming) {
			return;
		}
		zoom.setActivated(false);
		if (panning) {
			return;
		}
		pan.setActivated(false);
		if (selecting) {
			return;
		}
		select.setActivated(false);

		// do not use fast mode anymore
		handler.getPanel3D().setFastMode(false);
		handler.getPanel3D().repaint();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// nothing to do
	}

	// MouseMotionListener

	@Override
	public void mouseDragged(MouseEvent e) {
		if (zooming) { // handled in order for the elevation not to change
			return;
		}
		if (panning) { // handled in order for the elevation not to change
			return;
		}
		if (selecting) { // handled in order for the elevation not to change
			return;
		}

		// get the new mouse location
		int x = e.getX();
		int y = e.getY();
		Component viewport = e.getComponent();

		// compute the input gesture
		int xGesture = x - lastRotX;
		int yGesture = y - lastRotY;

		// orbit
		orbit(xGesture, yGesture, viewport);

		// remember this location to compute the next gesture
		lastRotX = x;
		lastRotY = y;
	}

	// TODO remove the param viewport
	public void orbit(int xGesture, int yGesture, Component viewport) {
		int viewportWidth = viewport.getWidth();
		int viewportHeight = viewport.getHeight();
		// Both angles are scaled by the viewport width. A drag of 100 px on a 400 px wide viewport
		// turns by π/2.
		double azimuth = (2 * Math.PI) * ((float) xGesture / viewportWidth);
		double elevation = (2 * Math.PI) * ((float) yGesture / viewportWidth);

		// keep the elevation within [-PI/2, PI/2]
		handler.azimuth += azimuth;
		// A step that would leave the range is dropped whole rather than clamped.
		if (handler.elevation + elevation >= -Math.PI/2 && handler.elevation + elevation <= Math.PI/2)
			handler.elevation += elevation;

		handler.getPanel3D().repaint();
	}

	@Override
	public void processSelection(GL2 gl, Collection<SelectionHit> selectionHits, Vertex3d worldPosition) {
		if (selecting) {
			// Hits are forwarded only during a double-click gesture, with gl passed as null.
			select.processSelection(null, selectionHits, worldPosition);
			return;
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// nothing to do
	}

	// MouseWheelListener

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		zoom.mouseWheelMoved(e);
	}

}

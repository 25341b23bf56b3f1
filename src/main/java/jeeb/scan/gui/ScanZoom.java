/*
 * Turns vertical mouse drags and wheel turns into a new eye distance on the ScanToolBar, then
 * repaints its 3D panel. init moves the mouse and motion listeners from the previous drawable to
 * the new one, and dispose removes them; no wheel listener is added here, so wheel zooms come only
 * through calls to mouseWheelMoved. A press switches the panel to fast mode and records y, each
 * drag zooms by the move since the last event, and the release ends fast mode.
 */
package jeeb.scan.gui;

import java.awt.Component;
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
 * Zooms by changing handler.eyeDistance: a drag upwards comes nearer, downwards goes away. Reacts
 * to the mouse only while activated; the wheel (forwarded by ScanOrbit) always zooms.
 */
public class ScanZoom implements HandlerTool, MouseListener, MouseMotionListener, MouseWheelListener {

	private ScanToolBar handler;
	private GLAutoDrawable drawable;

	public int lastY;
	private boolean activated;

	public ScanZoom(ScanToolBar handler) {
		this.handler = handler;
		activated = true;
	}

	public void setActivated(boolean v) {
		activated = v;
	}

	@Override
	public void init(GLAutoDrawable drawable) {
		// The comparison keeps repeated init calls on one drawable from adding the listeners
		// twice. On the first call the old drawable is null, so the removal fails inside the try
		// and is ignored.
		if (drawable != this.drawable) {
			setListeners(this.drawable, false);
			this.drawable = drawable;
			setListeners(this.drawable, true);
		}
	}

	@Override
	public void dispose() {
		setListeners(drawable, false);
	}

	private void setListeners(GLAutoDrawable d, boolean on) {
		if (on) {
			((Component) d).addMouseListener(this);
			((Component) d).addMouseMotionListener(this);
		} else try {
			((Component) d).removeMouseListener(this);
			((Component) d).removeMouseMotionListener(this);
		} catch (Exception e) {}
	}

	@Override
	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {}

	@Override
	public void preRender(GLAutoDrawable drawable) {}

	@Override
	public void postRender(GLAutoDrawable drawable) {}

	@Override
	public void processSelection(GL2 gl, Collection<SelectionHit> selectionHits, Vertex3d worldPosition) {}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

	@Override
	public void mouseClicked(MouseEvent e) {}

	@Override
	public void mouseMoved(MouseEvent e) {}

	@Override
	public void mousePressed(MouseEvent e) {
		if (!activated) return;
		handler.getPanel3D().setFastMode(true);
		lastY = e.getY();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (!activated) return;
		handler.getPanel3D().setFastMode(false);
		handler.getPanel3D().repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (!activated) return;
		// Clamped to 1 so a zero-height component does not divide by zero. Example: height 400 and
		// a drag 100 px upwards give 4^(-0.25), about 0.71, so the eye comes nearer.
		int height = Math.max(1, e.getComponent().getHeight());
		// a drag over the whole height divides or multiplies the distance by 4
		zoom(Math.pow(4, (double) (e.getY() - lastY) / height));
		lastY = e.getY();
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// One notch gives a ratio of 1.1; two notches the other way give 1/1.21, about 0.83.
		zoom(Math.pow(1.1, e.getWheelRotation()));
	}

	/**
	 * Multiplies the eye distance by the given ratio (< 1 comes nearer).
	 */
	public void zoom(double ratio) {
		// The floor keeps the distance positive even for a zero or negative ratio.
		handler.eyeDistance = (float) Math.max(1e-6, handler.eyeDistance * ratio);
		handler.getPanel3D().repaint();
	}

}

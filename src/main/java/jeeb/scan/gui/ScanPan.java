package jeeb.scan.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Collection;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;

import jeeb.lib.sketch.gui.HandlerTool;
import jeeb.lib.sketch.gui.SelectionHit;
import jeeb.lib.util.Vertex3d;

/**
 * Pans by changing handler.dx and handler.dy, and reacts to the mouse only while activated.
 */
public class ScanPan implements HandlerTool, MouseListener, MouseMotionListener {

	// drawing
	private ScanToolBar handler;
	private GLAutoDrawable drawable;

	public int lastTransX;
	public int lastTransY;
	private boolean activated;

	public ScanPan(ScanToolBar handler) {
		this.handler = handler;
		// Starts activated; ScanOrbit turns it off right after creating it and switches it on per
		// press.
		activated = true;
	}

	public void setActivated(boolean v) {
		activated = v;
	}

	@Override
	public void init(GLAutoDrawable drawable) {
		// reset the listeners for this tool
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

	/**
	 * Adds or removes the listeners for this tool.
	 */
	private void setListeners(GLAutoDrawable d, boolean on) {
		if (on) {
			((Component)d).addMouseListener(this);
			((Component)d).addMouseMotionListener(this);
		} else try {
			((Component)d).removeMouseListener(this);
			((Component)d).removeMouseMotionListener(this);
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

	// implements Handler

	@Override
	public void processSelection(GL2 gl, Collection<SelectionHit> selectionHits, Vertex3d worldPosition) {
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
		if (!activated) return;

		// use fast mode
		handler.getPanel3D().setFastMode(true);

		// initialize drag translation
		lastTransX = e.getX();
		lastTransY = e.getY();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (!activated) return;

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
		// The deltas are taken from the previous drag event, so each call pans by an increment.
		if (!activated) return;

		// get the new mouse location
		int x = e.getX();
		int y = e.getY();
		Dimension size = e.getComponent().getSize();

		// compute the input gesture
		int xGesture = x - lastTransX;
		int yGesture = -(y - lastTransY); // yGesture is opposite the actual mouse gesture, because OpenGL y values go towards top as with maths, and not towards bottom as with Java screen coords

		// pan
		pan(xGesture, yGesture, size.width);

		// remember this location to compute the next gesture
		lastTransX = x;
		lastTransY = y;
	}

	/**
	 * Translates the view according to the given gesture.
	 *
	 * @param width the width of the viewport
	 */
	public void pan(int xGesture, int yGesture, int width) {
		double eyeDistance = handler.eyeDistance;
		double zNearPlusOne = handler.getPanel3D().getFrustumZNear() + 1.0;
		double zFarMinusOne = handler.getPanel3D().getFrustumZFar() - 1.0;
		// The far-plane value cancels out: a full-width drag moves eyeDistance / 2, so panning
		// speeds up as the eye moves away. Example: width 400, gesture 200, eyeDistance 10 gives
		// dx += 2.5.
		double zRelativeSize = eyeDistance / zFarMinusOne;

		double xTrans = ((double) xGesture / width) * zFarMinusOne / 2;
		// y is also divided by the width, so a pixel moves the same distance on both axes.
		double yTrans = ((double) yGesture / width) * zFarMinusOne / 2;

		handler.dx += xTrans * zRelativeSize;
		handler.dy += yTrans * zRelativeSize;

		handler.getPanel3D().repaint();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// nothing to do
	}

}

/*
 * Turns left-button mouse gestures on the 3D panel into vertex and edge selection changes. A press
 * records the first corner and the Ctrl state. Each drag records the opposite corner and repaints,
 * and postRender draws a red rubber-band rectangle on a JOGL Overlay while both corners are set.
 * On release the tool asks the panel to select either a 6x6 area around a click or a box spanning
 * the dragged rectangle, then clears both corners. processSelection keeps only Vertex and Edge
 * subjects from the hits and records the change through the model's undo manager, using the Ctrl
 * state saved at press time.
 */
package jeeb.scan.gui;

import com.jogamp.opengl.util.awt.Overlay;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.vecmath.Point2i;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.math.InlineMath;
import jeeb.lib.sketch.gui.HandlerTool;
import jeeb.lib.sketch.gui.SelectionHit;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.util.Log;
import jeeb.lib.util.Vertex3d;
import jeeb.scan.app.Edge;
import jeeb.scan.app.Vertex;

/**
 * A class able to select vertices or edges
 * 
 */
public class ScanSelect implements HandlerTool, SketchController,
		MouseListener, MouseMotionListener {

	/**
	 * Values stored in mode by the mouse handlers.
	 */
	public final static char MODE_PRESS = 'p';

	public final static char MODE_DRAG = 'd';

	public final static char MODE_OTHER = 'o';

	/**
	 * Payloads of "service.message" sketch events: ON is sent on each handled release, OFF at the
	 * start of every processSelection call.
	 */
	static public final String MUTE_POINT_SKETHER_ON = "MUTE_POINT_SKETHER_ON";

	static public final String MUTE_POINT_SKETHER_OFF = "MUTE_POINT_SKETHER_OFF";

	/**
	 * Owning handler; its panel3D is repainted during drags and moves, and asked to run the
	 * selection on release.
	 */
	private ScanToolBar arthur;

	private GLAutoDrawable drawable;

	/**
	 * The overlay is rebuilt only when the drawable it was made for changes; overlayDrawable
	 * records which one that was.
	 */
	private Overlay overlay;

	private GLAutoDrawable overlayDrawable;

	/**
	 * Ctrl state sampled at press and read later by processSelection, so only the Ctrl state when
	 * the button goes down counts.
	 */
	private boolean ctrlDown;

	private char mode;

	/**
	 * First corner, set on press; the second is set on each drag; both are reset to null after
	 * each release, so a click without a drag leaves the second one null.
	 */
	private Point2i rectangularSelection1;

	private Point2i rectangularSelection2;

	/**
	 * When false, every mouse handler returns at once without consuming the event.
	 */
	private boolean activated;

	public ScanSelect(ScanToolBar handler) {
		arthur = handler;

		activated = true;
	}

	public void setActivated(boolean v) {
		activated = v;
	}

	@Override
	public void init(GLAutoDrawable drawable) {
		// Listeners move from the old drawable to the new one only when the drawable differs, so
		// repeated init with the same drawable does not register the tool twice.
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
	 * Drawables are cast to Component; removal failures, including a null drawable on the first
	 * init, are caught and dropped, while the add path is not guarded.
	 */
	private void setListeners(GLAutoDrawable d, boolean on) {
		if (on) {
			((Component) d).addMouseListener(this);
			((Component) d).addMouseMotionListener(this);
		} else {
			try {
				((Component) d).removeMouseListener(this);
				((Component) d).removeMouseMotionListener(this);
			} catch (Exception e) { // avoid strange exception
			}
		}
	}

	@Override
	public void reshape(GLAutoDrawable drawable, int x, int y, int width,
			int height) {

	}

	@Override
	public void preRender(GLAutoDrawable drawable) {

	}

	@Override
	public void postRender(GLAutoDrawable drawable) {
		// Keeps the drawable current so the overlay check below notices a switched drawable.
		this.drawable = drawable;
		displayRectangleSelection();
	}

	public void displayRectangleSelection() {
		if (rectangularSelection2 != null && rectangularSelection1 != null) {
			if (overlay == null || overlayDrawable != drawable) {
				overlay = new Overlay(drawable);
				overlayDrawable = drawable;
			}
			Graphics2D g2d = overlay.createGraphics();
			// The rectangle of the previous frame is cleared before drawing.
			g2d.setComposite(AlphaComposite.Clear);
			g2d.fillRect(0, 0, drawable.getSurfaceWidth(), drawable.getSurfaceHeight());
			g2d.setComposite(AlphaComposite.Src);
			g2d.setPaint(Color.RED);
			g2d.setStroke(new BasicStroke(1));
			Point2i top = new Point2i();
			// Corners are normalised so width and height are never negative whichever way the drag
			// went; press (40,10) and drag (10,30) give bottom (10,10), top (40,30) and a 30x20
			// rectangle.
			int x = InlineMath.max(rectangularSelection1.x,
					rectangularSelection2.x);
			int y = InlineMath.max(rectangularSelection1.y,
					rectangularSelection2.y);
			top.set(x, y);
			Point2i bottom = new Point2i();
			x = InlineMath.min(rectangularSelection1.x, rectangularSelection2.x);
			y = InlineMath.min(rectangularSelection1.y, rectangularSelection2.y);
			bottom.set(x, y);
			g2d.draw(new Rectangle2D.Double(bottom.x, bottom.y, top.x - bottom.x, top.y
					- bottom.y));
			g2d.dispose();
			// The whole surface is marked dirty so the cleared area is pushed to the screen as
			// well.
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
		if (!activated)
			return;
		// Button-3 gestures are left to other listeners and are not consumed.
		if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
			return;

		mode = MODE_PRESS;
		ctrlDown = ((e.getModifiers() & InputEvent.CTRL_MASK) != 0);
		rectangularSelection1 = new Point2i(e.getX(), e.getY());
		e.consume();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (!activated)
			return;
		if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
			return; // ignores "select" when doing "zoom" gesture

		mode = MODE_DRAG;
		rectangularSelection2 = new Point2i(e.getX(), e.getY());
		arthur.panel3D.repaint();
		e.consume();

	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (!activated)
			return;
		if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
			return; // ignores "select" when doing "zoom" gesture

		try {
			ScanModel sketchModel = MainFrame.getInstance().getFrontEnd()
					.getScanModel();
			SketchEvent evt = new SketchEvent(this, sketchModel,
					"service.message", MUTE_POINT_SKETHER_ON);
			sketchModel.broadcastEvent(evt);
		} catch (Exception e1) {
			Log.println(Log.ERROR, "ScanSelect.mouseReleased()",
					"Could not create a SketchEvent", e1);
		}

		// No drag since the press: a plain click selects within a 6x6 area around the pointer.
		if (rectangularSelection2 == null) {

			arthur.panel3D.select(e.getX(), e.getY(), 6, 6);
		} else {
			// A zero-width or zero-height box picks nothing; processSelection with null hits only
			// sends the OFF message and leaves the selection unchanged.
			if (rectangularSelection1.x == rectangularSelection2.x
					|| rectangularSelection1.y == rectangularSelection2.y) {
				processSelection(null, null, null);
			} else {
				Point2i top = new Point2i();
				int x = InlineMath.max(rectangularSelection1.x,
						rectangularSelection2.x);
				int y = InlineMath.max(rectangularSelection1.y,
						rectangularSelection2.y);
				top.set(x, y);
				Point2i bottom = new Point2i();
				x = InlineMath
						.min(rectangularSelection1.x, rectangularSelection2.x);
				y = InlineMath
						.min(rectangularSelection1.y, rectangularSelection2.y);
				bottom.set(x, y);

				// select gets the box centre and its size; with the corners from the rectangle
				// example it gets centre (25,20) and size 30x20.
				arthur.panel3D.select((int) (bottom.x + ((top.x - bottom.x) / 2.)),
						(int) (bottom.y + ((top.y - bottom.y) / 2.)), (top.x - bottom.x),
						(top.y - bottom.y));
			}
		}

		// Clearing both corners stops postRender from drawing the rectangle and makes the next
		// press-release count as a click.
		rectangularSelection1 = null;
		rectangularSelection2 = null;

		e.consume();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if (!activated)
			return;
		// Repaints on any move while activated, not only during drags.
		arthur.panel3D.repaint();
		e.consume();
	}

	@Override
	public void processSelection(GL2 gl, Collection<SelectionHit> selectionHits,
			Vertex3d worldPosition) {

		try {

			ScanModel sketchModel = MainFrame.getInstance().getFrontEnd()
					.getScanModel();

			try {
				SketchEvent evt = new SketchEvent(this, sketchModel,
						"service.message", MUTE_POINT_SKETHER_OFF);
				sketchModel.broadcastEvent(evt);
			} catch (Exception e1) {
				Log.println(Log.ERROR, "ScanSelect.processSelection()",
						"Could not create a SketchEvent", e1);
			}

			// A null collection means nothing was picked; the selection is left as is.
			if (selectionHits == null) {

				return;
			}

			// sort hits
			TreeSet<SelectionHit> set = new TreeSet<SelectionHit>(
					selectionHits);

			// get selected items
			Collection<Item> pickedItems = new ArrayList<Item>();
			// Hits were copied into a TreeSet, so they follow SelectionHit's natural order and
			// hits that compare equal collapse into one; only Vertex and Edge subjects are kept.
			Iterator<SelectionHit> it = set.iterator();
			while (it.hasNext()) {
				SelectionHit sHit = it.next();
				Object selItem = sHit.getSubject();
				if (selItem instanceof Vertex || selItem instanceof Edge) {
					pickedItems.add((Item) selItem);
				}

			}

			System.out.println("ScanSelect #pickedItems: " + pickedItems.size());

			// get current selection & notify item section changes to undoMgr
			Collection<Item> selection = sketchModel.getSelection();
			// Without Ctrl, an empty pick passes null as the second argument and the current
			// selection as the third.
			if (pickedItems.isEmpty() && !ctrlDown) {
				sketchModel.getUndoManager().undoableChangeSelection(this, null,
						selection);
			} else if ((ctrlDown && !selection.isEmpty())) {
				// With Ctrl and a non-empty selection: if every picked item is already selected
				// they go in the third argument (selection {A,B}, pick {B} gives {B}; an empty
				// pick gives an empty list); otherwise only the unselected picks go in the second
				// (selection {A}, pick {A,C} gives {C}).
				if (selection.containsAll(pickedItems)) {
					Collection<Item> selectedIntersection = new ArrayList<Item>(
							pickedItems);
					selectedIntersection.retainAll(selection);
					sketchModel.getUndoManager().undoableChangeSelection(this, null,
							selectedIntersection);
				} else {
					Collection<Item> unselectedIntersection = new ArrayList<Item>(
							pickedItems);
					unselectedIntersection.removeAll(selection);
					sketchModel.getUndoManager().undoableChangeSelection(this,
							unselectedIntersection, null);
				}
			} else {
				// Remaining cases, a non-empty pick without Ctrl or any Ctrl pick on an empty
				// selection, pass the picks as the second argument and the whole current selection
				// as the third.
				sketchModel.getUndoManager().undoableChangeSelection(this,
						pickedItems, selection);
			}
		} catch (Exception e) {
			// Any failure in selection handling is logged and swallowed so mouse handling carries
			// on.
			Log.println(Log.ERROR, "ScanSelect.processSelection ()",
					"Exception, wrote this notification and passed...", e);

		}
	}

}

/*
 * Drives the camera and the picking of a 3D panel: the eye sits on a sphere around the panel's
 * centre, set by azimuth, elevation and eyeDistance. preRender turns these into the projection and
 * look-at matrices on each frame. Toolbar actions replace the current MouseTool, which listens to
 * the drawable's mouse events and either changes those fields or asks the panel to select;
 * processSelection then changes the model selection through the undo manager. A tool set before
 * the drawable is known is marked pending and is initialised at the next preRender. A model
 * initialization event recentres the camera when autoCenter is on.
 */
package jeeb.lib.sketch.archi.toolbar;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.fixedfunc.GLMatrixFunc;
import javax.media.opengl.glu.GLU;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.gui.HandlerCamera;
import jeeb.lib.sketch.gui.HandlerTool;
import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.sketch.gui.Panel3DHandler;
import jeeb.lib.sketch.gui.SelectionHit;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchListener;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.util.Log;
import jeeb.lib.util.ToggleToolBar;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;

/**
 * The handler of the 3D view of an architecture: a camera turning around a centre (orbit), moved
 * with it (pan) or nearer (zoom, also with the mouse wheel), and a tool to select the items under
 * the pointer (with Ctrl to add or remove). With auto centre, the camera looks at the whole scene
 * each time the model is initialized.
 */
public class ArchiToolbar implements Panel3DHandler, SketchListener, SketchController {

	/**
	 * One GLU instance, shared by every toolbar.
	 */
	private static final GLU glu = new GLU();

	public Panel3D panel3D;

	/** Angles of the eye around the centre, in radians. */
	public double azimuth = 0.5;
	/**
	 * Elevation is the angle above the xy plane; pi/2 looks straight down.
	 */
	public double elevation = 0.5;

	/** Distance of the eye to the centre. */
	public float eyeDistance = 100;

	private boolean autoCenter = true;

	private HandlerTool handlerTool;
	/**
	 * True when a tool has been set but has not yet been given the drawable.
	 */
	private boolean initPending;
	/**
	 * Kept from init, so a tool set later can attach to the component at once.
	 */
	private GLAutoDrawable drawable;

	private ToggleToolBar toolBar;
	private Collection<Action> actions;
	private Action orbitAction;
	private Action panAction;
	private Action zoomAction;
	private Action selectAction;

	public ArchiToolbar(Panel3D panel3D) {
		this.panel3D = panel3D;
		// Without a model at construction, this toolbar gets no model events, so auto centring
		// never runs.
		if (panel3D.getModel() != null) {
			panel3D.getModel().addSketchListener(this);
		}
		orbitAction = new ToolAction("ArchiToolbar.orbit", Tool.ORBIT);
		panAction = new ToolAction("ArchiToolbar.pan", Tool.PAN);
		zoomAction = new ToolAction("ArchiToolbar.zoom", Tool.ZOOM);
		selectAction = new ToolAction("ArchiToolbar.select", Tool.SELECT);
		actions = new ArrayList<Action>();
		actions.add(orbitAction);
		actions.add(panAction);
		actions.add(zoomAction);
		actions.add(selectAction);
		// Orbit is the starting tool, matching the default action and the first selected button.
		setHandlerTool(new MouseTool(Tool.ORBIT));
	}

	public String getName() {
		return Translator.swap("ArchiToolbar");
	}

	public boolean getAutoCenter() {
		return autoCenter;
	}

	public void setAutoCenter(boolean autoCenter) {
		this.autoCenter = autoCenter;
	}

	/** Looks at the centre of the scene, from a distance showing it whole. */
	public void centerOnScene() {
		SketchModel model = panel3D.getModel();
		Collection<Item> items = model.getAllItems();
		if (items == null || items.isEmpty()) {
			return;
		}
		double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
		double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
		for (Item i : items) {
			Vertex3d a = i.getMin();
			Vertex3d b = i.getMax();
			// An item without bounds counts as a single point at its position.
			if (a == null || b == null) {
				a = new Vertex3d(i.getX(), i.getY(), i.getZ());
				b = a;
			}
			double[] pa = {a.x, a.y, a.z};
			double[] pb = {b.x, b.y, b.z};
			for (int k = 0; k < 3; k++) {
				min[k] = Math.min(min[k], pa[k]);
				max[k] = Math.max(max[k], pb[k]);
			}
		}
		panel3D.setPovCenter(new Vertex3d((min[0] + max[0]) / 2, (min[1] + max[1]) / 2, (min[2] + max[2]) / 2));
		double diag = Math.sqrt((max[0] - min[0]) * (max[0] - min[0]) + (max[1] - min[1]) * (max[1] - min[1])
				+ (max[2] - min[2]) * (max[2] - min[2]));
		// The eye is placed at twice the box diagonal, at least 1: a 3 by 4 by 0 box has a
		// diagonal of 5, giving a distance of 10.
		eyeDistance = (float) Math.max(1, 2 * diag);
		panel3D.repaint();
	}

	@Override
	public void sketchHappening(SketchEvent e) {
		if (autoCenter && e.getType().equals("model.initialized")) {
			centerOnScene();
		}
	}

	// -- Panel3DHandler

	@Override
	public Panel3D getPanel3D() {
		return panel3D;
	}

	@Override
	public ToggleToolBar getToolBar(boolean handlingTools, boolean selectionTools, boolean movingTools,
			boolean addingTools, boolean editionTools, boolean allExcept3D) {
		// Each call builds a new toolbar, and it replaces the one returned by getToolBar().
		toolBar = new ToggleToolBar();
		ButtonGroup group = new ButtonGroup();
		if (handlingTools) {
			// The button group lets only one tool button be selected; orbit is selected to match
			// the starting tool.
			addButton(orbitAction, group).setSelected(true);
			addButton(panAction, group);
			addButton(zoomAction, group);
		}
		if (selectionTools) {
			addButton(selectAction, group);
		}
		return toolBar;
	}

	private JToggleButton addButton(Action a, ButtonGroup group) {
		JToggleButton b = toolBar.add(new JToggleButton(a));
		b.setMargin(new Insets(0, 0, 0, 0));
		group.add(b);
		return b;
	}

	@Override
	public ToggleToolBar getToolBar() {
		return toolBar;
	}

	@Override
	public Action getDefaultAction() {
		return orbitAction;
	}

	@Override
	public Collection<Action> getActions() {
		return actions;
	}

	@Override
	public void setHandlerTool(HandlerTool handlerTool) {
		// The old tool is disposed first so it removes its mouse listeners; otherwise both tools
		// would react to the mouse.
		if (this.handlerTool != null) {
			this.handlerTool.dispose();
		}
		this.handlerTool = handlerTool;
		initPending = true;
		// listens to the panel at once if it was drawn already
		if (drawable != null) {
			handlerTool.init(drawable);
			initPending = false;
		}
		panel3D.repaint();
	}

	@Override
	public HandlerTool getHandlerTool() {
		return handlerTool;
	}

	@Override
	public void init(GLAutoDrawable drawable) {
		this.drawable = drawable;
		if (handlerTool != null) {
			handlerTool.init(drawable);
			initPending = false;
		}
	}

	@Override
	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
		if (handlerTool != null) {
			handlerTool.reshape(drawable, x, y, width, height);
		}
	}

	/** Sets the projection and the camera. */
	@Override
	public void preRender(GLAutoDrawable drawable) {
		// Attaches a tool that was set before the drawable existed.
		if (initPending) {
			init(drawable);
		}
		GL2 gl = drawable.getGL().getGL2();
		Vertex3d c = panel3D.getPovCenter();
		// Spherical coordinates around the centre: with azimuth 0, elevation 0 and distance 100,
		// the eye is at the centre plus (100, 0, 0).
		Vertex3d eye = new Vertex3d(eyeDistance * Math.cos(azimuth) * Math.cos(elevation) + c.x,
				eyeDistance * Math.sin(azimuth) * Math.cos(elevation) + c.y, eyeDistance * Math.sin(elevation) + c.z);
		panel3D.setPovEye(eye);

		double w = panel3D.getOpenGlViewportWidth();
		double h = panel3D.getOpenGlViewportHeight();
		double far = panel3D.getFrustumZFar();
		gl.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
		gl.glLoadIdentity();
		if (panel3D.isOrtho()) {
			// The ortho half height grows with eyeDistance, so zooming also scales this view; the
			// depth range is centred on the eye's distance.
			double half = eyeDistance * panel3D.getZoomFactor() / 2;
			gl.glOrtho(-half * w / h, half * w / h, -half, half, eyeDistance - far, eyeDistance + far);
		} else {
			// A 45 degree field of view scaled by the zoom factor and capped at 170, with the near
			// plane kept at 1e-3 or more.
			glu.gluPerspective(Math.min(170, 45 * panel3D.getZoomFactor()), w / h,
					Math.max(1e-3, panel3D.getFrustumZNear()), far);
		}
		gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
		// The up vector is perpendicular to the line of sight; for zView (azimuth -pi/2, elevation
		// pi/2) it is (0, 1, 0), so +y points up on the screen.
		gl.glLoadIdentity();
		// the up of the screen, which stays defined when looking straight down (z view)
		glu.gluLookAt(eye.x, eye.y, eye.z, c.x, c.y, c.z, -Math.cos(azimuth) * Math.sin(elevation),
				-Math.sin(azimuth) * Math.sin(elevation), Math.cos(elevation));
		if (handlerTool != null) {
			handlerTool.preRender(drawable);
		}
	}

	@Override
	public void postRender(GLAutoDrawable drawable) {
		if (handlerTool != null) {
			handlerTool.postRender(drawable);
		}
	}

	@Override
	public void processSelection(GL2 gl, Collection<SelectionHit> selectionHits, Vertex3d worldPosition) {
		if (handlerTool != null) {
			handlerTool.processSelection(gl, selectionHits, worldPosition);
		}
	}

	@Override
	public void xView() {
		// Azimuth 0 and elevation 0 put the eye on the +x side of the centre; yView puts it on the
		// +y side, and zView puts it above.
		setView(0, 0);
	}

	@Override
	public void yView() {
		setView(Math.PI / 2, 0);
	}

	@Override
	public void zView() {
		setView(-Math.PI / 2, Math.PI / 2);
	}

	private void setView(double az, double el) {
		azimuth = az;
		elevation = el;
		panel3D.updateNow();
	}

	@Override
	public void resetSceneCenter() {
		centerOnScene();
	}

	@Override
	public HandlerCamera getCamera() {
		return new ArchiToolbarCamera(this);
	}

	@Override
	public void setCamera(HandlerCamera camera) {
		camera.restore(this);
	}

	// -- tools

	private enum Tool {
		ORBIT, PAN, ZOOM, SELECT
	}

	private class ToolAction extends AbstractAction {
		private Tool tool;

		ToolAction(String name, Tool tool) {
			super(Translator.swap(name));
			putValue(SHORT_DESCRIPTION, Translator.swap(name));
			this.tool = tool;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Each click creates a new tool; setHandlerTool disposes the previous one.
			setHandlerTool(new MouseTool(tool));
		}
	}

	/** Moves the camera or selects, with the mouse; the wheel always zooms. */
	private class MouseTool extends MouseAdapter implements HandlerTool {
		private Tool tool;
		private Component component;
		private int lastX;
		private int lastY;
		/**
		 * Read at press time and used later, when the selection hits arrive.
		 */
		private boolean ctrlDown;

		MouseTool(Tool tool) {
			this.tool = tool;
		}

		@Override
		public void init(GLAutoDrawable drawable) {
			// Attaches only once, and only when the drawable is an AWT Component.
			if (component != null || !(drawable instanceof Component)) {
				return;
			}
			component = (Component) drawable;
			component.addMouseListener(this);
			component.addMouseMotionListener(this);
			component.addMouseWheelListener(this);
		}

		@Override
		public void dispose() {
			if (component != null) {
				component.removeMouseListener(this);
				component.removeMouseMotionListener(this);
				component.removeMouseWheelListener(this);
				component = null;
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
		}

		@Override
		public void mousePressed(MouseEvent e) {
			lastX = e.getX();
			lastY = e.getY();
			ctrlDown = (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0;
			if (tool != Tool.SELECT) {
				// Fast mode stays on while the camera is dragged and is turned off on release.
				panel3D.setFastMode(true);
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (tool == Tool.SELECT) {
				// Picks a 6 by 6 pixel area at the release point.
				panel3D.select(e.getX(), e.getY(), 6, 6);
			} else {
				panel3D.setFastMode(false);
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			// Deltas are measured from the previous event, so each drag step moves by an
			// increment.
			int dx = e.getX() - lastX;
			int dy = e.getY() - lastY;
			lastX = e.getX();
			lastY = e.getY();
			if (tool == Tool.ORBIT) {
				// 0.01 radian per pixel: dragging 100 pixels to the right lowers the azimuth by 1
				// radian.
				azimuth -= dx * 0.01;
				elevation += dy * 0.01;
			} else if (tool == Tool.PAN) {
				// About eyeDistance / viewport height world units per pixel, so panning feels the
				// same at any distance: a distance of 100 and 500 pixels give 0.2 per pixel.
				double scale = eyeDistance / Math.max(1, panel3D.getOpenGlViewportHeight());
				Vertex3d c = panel3D.getPovCenter();
				// right vector (-sin az, cos az, 0), up vector on the screen
				double rx = -Math.sin(azimuth);
				double ry = Math.cos(azimuth);
				double ux = -Math.cos(azimuth) * Math.sin(elevation);
				double uy = -Math.sin(azimuth) * Math.sin(elevation);
				double uz = Math.cos(elevation);
				// The centre moves against the right vector for dx and along the up vector for dy
				// (screen y points down), so the scene follows the pointer.
				panel3D.setPovCenter(new Vertex3d(c.x - (dx * rx - dy * ux) * scale, c.y - (dx * ry - dy * uy) * scale,
						c.z + dy * uz * scale));
			} else if (tool == Tool.ZOOM) {
				zoom(dy);
			}
			panel3D.repaint();
		}

		@Override
		public void mouseWheelMoved(MouseWheelEvent e) {
			// One wheel notch counts as a 10 pixel zoom drag.
			zoom(e.getWheelRotation() * 10);
			panel3D.repaint();
		}

		private void zoom(int d) {
			// Each unit scales the distance by 1.01, with a floor of 1e-3: one notch takes 100 to
			// about 110.5, and negative values bring the eye nearer.
			eyeDistance = (float) Math.max(1e-3, eyeDistance * Math.pow(1.01, d));
		}

		/** Selects the nearest item picked (all with a rectangle), with Ctrl adds or removes it. */
		@Override
		public void processSelection(GL2 gl, Collection<SelectionHit> selectionHits, Vertex3d worldPosition) {
			try {
				SketchModel model = panel3D.getModel();
				Collection<Item> picked = new ArrayList<Item>();
				// Hits are taken in SelectionHit's own ordering, and only the first one whose
				// subject is an Item is kept, so at most one item is picked.
				for (SelectionHit h : new java.util.TreeSet<SelectionHit>(selectionHits)) {
					if (h.getSubject() instanceof Item) {
						picked.add((Item) h.getSubject());
						break;
					}
				}
				Collection<Item> selection = model.getSelection();
				// Without Ctrl, both the picked list and the current selection are passed. With
				// Ctrl, the picked list goes in the second slot when every picked item is already
				// selected, and in the first slot otherwise; an empty pick with Ctrl takes the
				// last branch.
				if (!ctrlDown) {
					model.getUndoManager().undoableChangeSelection(ArchiToolbar.this, picked, selection);
				} else if (!picked.isEmpty() && selection.containsAll(picked)) {
					model.getUndoManager().undoableChangeSelection(ArchiToolbar.this, null, picked);
				} else {
					model.getUndoManager().undoableChangeSelection(ArchiToolbar.this, picked, null);
				}
			} catch (Exception e) {
				// Failures are logged and not rethrown, so a bad pick does not break rendering.
				Log.println(Log.ERROR, "ArchiToolbar.processSelection ()", "Could not select", e);
			}
		}
	}

	/** A saved camera of an ArchiToolbar. */
	private static class ArchiToolbarCamera implements HandlerCamera {
		private double azimuth;
		private double elevation;
		private float eyeDistance;
		private float zoomFactor;
		private Vertex3d povCenter;

		/**
		 * Saves the angles and distance from the handler, plus the panel's zoom factor and centre.
		 */
		ArchiToolbarCamera(ArchiToolbar h) {
			azimuth = h.azimuth;
			elevation = h.elevation;
			eyeDistance = h.eyeDistance;
			zoomFactor = h.panel3D.getZoomFactor();
			povCenter = h.panel3D.getPovCenter().copy();
		}

		@Override
		public void restore(Panel3DHandler handler) {
			// restore expects the handler to be an ArchiToolbar.
			ArchiToolbar h = (ArchiToolbar) handler;
			h.azimuth = azimuth;
			h.elevation = elevation;
			h.eyeDistance = eyeDistance;
			h.panel3D.setZoomFactor(zoomFactor);
			h.panel3D.setPovCenter(povCenter.copy());
			h.panel3D.repaint();
		}
	}
}

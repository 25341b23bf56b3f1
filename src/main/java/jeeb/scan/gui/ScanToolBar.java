/*
 * Drives the 3D panel's camera and forwards the panel's GL lifecycle to whichever HandlerTool is
 * current. The camera orbits a scene centre: azimuth, elevation and eyeDistance place the eye on a
 * sphere. The pan offsets dx and dy shift the centre once per frame and are then cleared.
 * preRender first initialises a newly set tool, then loads the modelview from gluLookAt and an
 * orthographic projection sized by the eye distance and the panel's zoom factor. init, reshape,
 * postRender and processSelection pass straight to the tool, so a tool must be set before
 * rendering.
 */
package jeeb.scan.gui;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.glu.gl2.GLUgl2;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JToggleButton;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import jeeb.lib.sketch.gui.HandlerCamera;
import jeeb.lib.sketch.gui.HandlerTool;
import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.sketch.gui.Panel3DHandler;
import jeeb.lib.sketch.gui.SelectionHit;
import jeeb.lib.util.ToggleToolBar;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;
import jeeb.scan.gui.command.OrbitAction;
import jeeb.scan.gui.command.PanAction;
import jeeb.scan.gui.command.ZoomAction;

public class ScanToolBar implements Panel3DHandler {

	/*
	 * UI
	 */
	private ToggleToolBar toolBar;

	/**
	 * Set when a tool is installed so that the next preRender, which has a drawable, calls init on
	 * it.
	 */
	private boolean initPending;

	/**
	 * Holds the orbit, pan and zoom actions, followed by a null entry.
	 */
	private Collection<Action> actions;

	private Action defaultAction;

	private Action orbitAction;

	private Action panAction;

	private Action zoomAction;

	/** Camera distance to the scene center */
	public float eyeDistance = 500;

	/**
	 * Angles in radians; azimuth 0 with elevation 0 puts the eye on the -y side of the centre.
	 */
	public double elevation = 0.5;

	public double azimuth = 0.5;

	private boolean autoCenter = false;

	/** GLU instance */
	public static final GLUgl2 glu = new GLUgl2();

	public Panel3D panel3D;

	/**
	 * Pan offsets, consumed and zeroed by computeCameraAndLightPosition on each frame.
	 */
	public float dx = 0;

	public float dy = 0;

	public float dz = 0;

	private HandlerTool handlerTool;

	/**
	 * Eye position from the last frame; the pan directions are computed from it before it is
	 * recomputed.
	 */
	private double eyeX = 1;

	private double eyeY = 1;

	private double eyeZ = 1;

	private Vertex3d center;

	public ScanToolBar() {
	}

	public ScanToolBar(Object referent){
		this.panel3D = (Panel3D) referent;
		this.center = panel3D.getPovCenter();
		actions = new ArrayList<Action>();

		orbitAction = new OrbitAction(this);
		actions.add(orbitAction);
		defaultAction = orbitAction;
		panAction = new PanAction(this);
		actions.add(panAction);
		zoomAction = new ZoomAction(this);
		actions.add(zoomAction);
		actions.add(null);
		// Orbit is made the active action at construction, with a null event.
		defaultAction.actionPerformed(null);
	}

	@Override
	public ToggleToolBar getToolBar(boolean handlingTools,
			boolean selectionTools, boolean movingTools, boolean addingTools, boolean editionTools, boolean allExcept3D) {
		toolBar = new ToggleToolBar();
		JToggleButton b;

		b = toolBar.add(new JToggleButton(orbitAction));
		b.setText(null);
		b.setMargin(new Insets(0, 0, 0, 0));
		// Clicking the orbit button makes it the selected toggle of the new bar.
		b.doClick();

		b = toolBar.add(new JToggleButton(panAction));
		b.setText(null);
		b.setMargin(new Insets(0, 0, 0, 0));

		b = toolBar.add(new JToggleButton(zoomAction));
		b.setText(null);
		b.setMargin(new Insets(0, 0, 0, 0));

		// the axis views
		toolBar.addSeparator();
		toolBar.add(new AbstractAction(Translator.swap("ScanToolBar.xView")) {
			public void actionPerformed(ActionEvent e) { xView(); }
		}).setMargin(new Insets(0, 0, 0, 0));
		toolBar.add(new AbstractAction(Translator.swap("ScanToolBar.yView")) {
			public void actionPerformed(ActionEvent e) { yView(); }
		}).setMargin(new Insets(0, 0, 0, 0));
		toolBar.add(new AbstractAction(Translator.swap("ScanToolBar.zView")) {
			public void actionPerformed(ActionEvent e) { zView(); }
		}).setMargin(new Insets(0, 0, 0, 0));
		return toolBar;
	}

	@Override
	public ToggleToolBar getToolBar() {
		return toolBar;
	}

	public String getName() {
		return Translator.swap("ScanToolbar");
	}

	@Override
	public Action getDefaultAction() {
		return defaultAction;
	}

	@Override
	public Collection<Action> getActions() {
		return actions;
	}

	@Override
	public void setHandlerTool(HandlerTool handlerTool) {
		// The previous tool is disposed before the swap; for ScanSelect that detaches its mouse
		// listeners.
		if (this.handlerTool != null)
			this.handlerTool.dispose();
		this.handlerTool = handlerTool;
		initPending = true;
		panel3D.repaint();
	}

	@Override
	public HandlerTool getHandlerTool() {
		return handlerTool;
	}

	@Override
	public void init(GLAutoDrawable drawable) {
		handlerTool.init(drawable);
	}

	@Override
	public void reshape(GLAutoDrawable drawable, int x, int y, int width,
			int height) {
		handlerTool.reshape(drawable, x, y, width, height);
	}

	@Override
	public void preRender(GLAutoDrawable drawable) {
		if (initPending) {
			init(drawable);
			initPending = false;
		}
		handlerTool.preRender(drawable);

		// get gl object
		GL2 gl = drawable.getGL().getGL2();

		// set up the modelview matrix
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glLoadIdentity();

		computeCameraAndLightPosition();
		// Z is the view's up vector.
		glu.gluLookAt(eyeX, eyeY, eyeZ, center.x, center.y, center.z, 0, 0, 1);

		panel3D.setPovEye(new Vertex3d(eyeX, eyeY, eyeZ));
		panel3D.setPovCenter(new Vertex3d(center.x, center.y, center.z));

		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glLoadIdentity();

		// frustum
		float aspectRatio = 0;
		aspectRatio = (float) panel3D.getOpenGlViewportWidth() / panel3D.getOpenGlViewportHeight();

		float zoomFactor = panel3D.getZoomFactor();
		double frustumZFar = panel3D.getFrustumZFar();

		Vertex3d povCenter = panel3D.getPovCenter();
		Point3d distance = new Point3d(povCenter.x, povCenter.y, povCenter.z);
		Vertex3d povEye = panel3D.getPovEye();
		// zoomFactor scales only the extents in glOrtho. Example: distance 500,
		// zoom 2 and aspect 1.5 give dist 500, w 750, h 500, and x extents of ±1500.
		float dist = (float) distance.distance(new Point3d(povEye.x, povEye.y, povEye.z));
		// The shorter viewport side gets extent dist and the longer one is stretched by the aspect
		// ratio; for a tall viewport with aspect 0.5 and dist 500, w is 500 and h is 1000.
		float w = dist * (aspectRatio < 1 ? 1 : aspectRatio);
		float h = dist * (aspectRatio < 1 ? 1 / aspectRatio : 1);

		// Near and far planes lie at dist minus and plus frustumZFar, bracketing the centre's
		// depth.
		gl.glOrtho(-w * zoomFactor, w * zoomFactor, -h * zoomFactor, h
				* zoomFactor, dist - frustumZFar, dist + frustumZFar);

		// reset opengl context to modelview
		gl.glMatrixMode(GL2.GL_MODELVIEW);
	}

	public void computeCameraAndLightPosition() {
		// the panel's centre may have been set since the last frame (centre on selection, camera)
		resetSceneCenter();
		// -PI/2 pour avoir l'OZ vers le haut par défaut (azimuth == 0)
		double az = -azimuth - Math.PI / 2;
		double d = eyeDistance;
		// Forward vector from the previous eye to the centre; s = Z x f points sideways and u = f
		// x s is the view-up direction, with fixed axes used when a cross product is zero, as when
		// looking straight along Z.
		Vector3d f = new Vector3d(center.x - eyeX, center.y - eyeY, center.z - eyeZ);
		f.normalize();
		Vector3d s = new Vector3d();
		Vector3d u = new Vector3d();
		s.cross(new Vector3d(0, 0, 1), f);
		if (s.lengthSquared() > 0)
			s.normalize();
		else
			s = new Vector3d(0, 1, 0);
		u.cross(f, s);
		if (u.lengthSquared() > 0)
			u.normalize();
		else
			u = new Vector3d(0, 0, 1);

		// dx moves the centre along s and dy against u; looking along +y, s is (-1,0,0) and u is
		// (0,0,1), so dx 2 and dy 3 shift the centre by (-2,0,-3).
		s.scale(dx);
		u.scale(-dy);
		center.x += (s.x + u.x);
		center.y += (s.y + u.y);
		center.z += (s.z + u.z);

		panel3D.setPovCenter(center);

		f = new Vector3d(center.x - eyeX, center.y - eyeY, center.z - eyeZ);

		// Spherical placement around the moved centre: with d 500, azimuth 0 and elevation 0, az
		// is -pi/2 and the eye sits at centre + (0,-500,0); elevation pi/2 puts it 500 above.
		eyeX = d * Math.cos(az) * Math.cos(elevation) + center.x;
		eyeY = d * Math.sin(az) * Math.cos(elevation) + center.y;
		eyeZ = d * Math.sin(elevation) + center.z;

		// Clearing the offsets makes each pan delta apply only once.
		dz = 0;
		dy = 0;
		dx = 0;

		panel3D.setPovEye(new Vertex3d(eyeX, eyeY, eyeZ));
	}

	@Override
	public void postRender(GLAutoDrawable drawable) {
		handlerTool.postRender(drawable);
	}

	@Override
	public void processSelection(GL2 gl,
			Collection<SelectionHit> selectionHits, Vertex3d worldPosition) {
		handlerTool.processSelection(gl, selectionHits, worldPosition);
	}

	@Override
	public Panel3D getPanel3D() {
		return panel3D;
	}

	@Override
	public void zView() {
		// Toggles between top and bottom views; the exact comparison matches only while the angles
		// still hold the values this method set, so after orbiting it returns to the top view.
		if (elevation == Math.PI / 2 && azimuth == 0) {
			elevation = -Math.PI / 2;
			azimuth = 0;
		} else {
			elevation = Math.PI / 2;
			azimuth = 0;
		}
		panel3D.updateNow();
	}

	@Override
	public void xView() {
		// Alternates the eye between +x (azimuth -pi/2, az 0) and -x (azimuth -3pi/2, az pi).
		if (elevation == 0 && azimuth == -Math.PI / 2) {
			elevation = 0;
			azimuth = -Math.PI * 1.5;
		} else {
			elevation = 0;
			azimuth = -Math.PI / 2;
		}
		panel3D.updateNow();
	}

	@Override
	public void yView() {
		// Alternates the eye between +y (azimuth -pi, az pi/2) and -y (azimuth 0).
		if (elevation == 0 && azimuth == -Math.PI) {
			elevation = 0;
			azimuth = 0;
		} else {
			elevation = 0;
			azimuth = -Math.PI;
		}
		panel3D.updateNow();
	}

	public void setCameraDistance(double d){
		eyeDistance = (float) d;
	}

	/**
	 * Same spherical formula as computeCameraAndLightPosition, but relative to the origin, without
	 * adding the centre.
	 */
	public float[] getCameraPosition(){
		double az = -azimuth - Math.PI / 2;
		double d = eyeDistance;
		float[] eye = new float[3];

		eye[0] = (float) (d * Math.cos(az) * Math.cos(elevation));
		eye[1] = (float) (d * Math.sin(az) * Math.cos(elevation));
		eye[2] = (float) (d * Math.sin(elevation));
		return eye;
	}

	public float getEyeDistance(){
		return eyeDistance;
	}

	public boolean getAutoCenter() {
		return autoCenter;
	}

	public void setAutoCenter(boolean auto) {
		autoCenter = auto;
	}

	@Override
	public String toString() {
		StringBuffer b = new StringBuffer("Panel3DHandler:ScanToolBar");
		b.append("\n");
		b.append("\n");
		b.append("dy=" + dy);
		b.append("\n");
		b.append("dz=" + dz);
		b.append("\n");
		return b.toString();
	}

	/**
	 * Resets the 3D scene center to the current point of view center of the
	 * panel.
	 */
	@Override
	public void resetSceneCenter() {
		// Uses the object the panel returns as the working centre; the pan step then modifies that
		// same object before passing it back through setPovCenter.
		center = panel3D.getPovCenter();
	}

	@Override
	public HandlerCamera getCamera() {
		// Each call snapshots the current angles, distance, zoom and centre.
		return new ScanToolBarCamera(this);
	}

	@Override
	public void setCamera(HandlerCamera cam) {
		cam.restore(this);
	}

}

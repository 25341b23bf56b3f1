package jeeb.lib.sketch.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.GLCanvas;
import javax.media.opengl.fixedfunc.GLMatrixFunc;
import javax.media.opengl.glu.GLU;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import com.jogamp.common.nio.Buffers;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.extension.Sketcher;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.util.Log;
import jeeb.lib.util.SmartColor;
import jeeb.lib.util.ToggleToolBar;
import jeeb.lib.util.Vertex3d;

/**
 * The 3D view of a SketchModel: an OpenGL canvas where the sketchers of its SketcherManager draw
 * the model's items. The camera is set by the Panel3DHandler (orbit, pan, zoom); select () picks
 * the items under a screen rectangle and hands them to the handler; takeScreenshot () saves the
 * view in an image file.
 */
public class Panel3D extends GLCanvas implements GLEventListener {

	private static final GLU glu = new GLU();

	private SketchModel model;
	private Panel3DHandler handler;
	private SketcherManager sketcherManager;
	private ToggleToolBar toolBar;

	/** Point of view: the eye and the point looked at. */
	private Vertex3d povEye = new Vertex3d(100, -100, 100);
	private Vertex3d povCenter = new Vertex3d(0, 0, 0);

	/** Scales the view volume: < 1 zooms in. */
	public float zoomFactor = 1f;

	private boolean ortho = false;
	private double frustumZNear = 1;
	private double frustumZFar = 5000;

	private SmartColor selectionColor = new SmartColor(Color.red);
	private Color backgroundColor = Color.black;

	/** Size of the OpenGL selection buffer (4 ints per hit of one name). */
	private int bufferSize = 4096;

	private boolean fastMode;
	private boolean weightEnabled = true;

	/** The clipping plane equation, null if none. */
	private double[][] clippingPlanes;

	/** Matrices and viewport of the last rendering. */
	private int[] viewport = new int[4];
	private double[] projection = new double[16];
	private double[] modelview = new double[16];

	/** Picking rectangle waiting for the next display: x, y (centre), width, height. */
	private int[] pendingSelection;

	/** Image asked by takeScreenshot (), read at the end of the next display. */
	private BufferedImage screenshot;
	private boolean screenshotPending;

	public Panel3D(SketchModel model) {
		super(new GLCapabilities(GLProfile.getDefault()));
		this.model = model;
		addGLEventListener(this);
	}

	public SketchModel getModel() {
		return model;
	}

	// -- parts

	public void setHandler(Panel3DHandler handler) {
		this.handler = handler;
		repaint();
	}

	public Panel3DHandler getHandler() {
		return handler;
	}

	public void setSketcherManager(SketcherManager sketcherManager) {
		this.sketcherManager = sketcherManager;
	}

	public SketcherManager getSketcherManager() {
		return sketcherManager;
	}

	/** The toolbar of the last getPanel3DWithToolBar (), null before. */
	public ToggleToolBar getToolBar() {
		return toolBar;
	}

	/**
	 * Returns a panel with this 3D view and the toolbar of its handler at the given position
	 * (a BorderLayout constraint).
	 */
	public JPanel getPanel3DWithToolBar(String position, boolean handlingTools,
			boolean selectionTools, boolean movingTools, boolean addingTools, boolean editionTools) {
		JPanel p = new JPanel(new BorderLayout());
		p.setName(getName());
		p.add(this, BorderLayout.CENTER);
		if (handler != null) {
			ToggleToolBar tb = handler.getToolBar(handlingTools, selectionTools, movingTools, addingTools,
					editionTools, false);
			toolBar = tb;
			if (tb != null) {
				if (BorderLayout.EAST.equals(position) || BorderLayout.WEST.equals(position)) {
					tb.setOrientation(JToolBar.VERTICAL);
				}
				p.add(tb, position);
			}
		}
		return p;
	}

	// -- point of view

	public Vertex3d getPovCenter() {
		return povCenter;
	}

	public void setPovCenter(Vertex3d povCenter) {
		this.povCenter = povCenter;
	}

	/** Centres the point of view on the bounding box of the items. */
	public void setPovCenter(Collection<Item> items) {
		double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
		double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
		boolean found = false;
		for (Item i : items) {
			Vertex3d a = i.getMin();
			Vertex3d b = i.getMax();
			if (a == null || b == null) {
				a = new Vertex3d(i.getX(), i.getY(), i.getZ());
				b = a;
			}
			min[0] = Math.min(min[0], a.x);
			min[1] = Math.min(min[1], a.y);
			min[2] = Math.min(min[2], a.z);
			max[0] = Math.max(max[0], b.x);
			max[1] = Math.max(max[1], b.y);
			max[2] = Math.max(max[2], b.z);
			found = true;
		}
		if (found) {
			setPovCenter(new Vertex3d((min[0] + max[0]) / 2, (min[1] + max[1]) / 2, (min[2] + max[2]) / 2));
		}
	}

	public Vertex3d getPovEye() {
		return povEye;
	}

	public void setPovEye(Vertex3d povEye) {
		this.povEye = povEye;
	}

	public float getZoomFactor() {
		return zoomFactor;
	}

	public void setZoomFactor(float zoomFactor) {
		this.zoomFactor = zoomFactor;
	}

	public boolean isOrtho() {
		return ortho;
	}

	public void setOrtho(boolean ortho) {
		this.ortho = ortho;
		repaint();
	}

	public double getFrustumZNear() {
		return frustumZNear;
	}

	public void setFrustumZNear(double frustumZNear) {
		this.frustumZNear = frustumZNear;
	}

	public double getFrustumZFar() {
		return frustumZFar;
	}

	public void setFrustumZFar(double frustumZFar) {
		this.frustumZFar = frustumZFar;
	}

	// -- rendering options

	public SmartColor getSelectionColor() {
		return selectionColor;
	}

	public void setSelectionColor(SmartColor selectionColor) {
		this.selectionColor = selectionColor;
	}

	public void setBackgroundColor(Color c) {
		this.backgroundColor = c;
		repaint();
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public boolean isFastMode() {
		return fastMode;
	}

	/** In fast mode, the sketchers draw their lighter display lists. */
	public void setFastMode(boolean fastMode) {
		this.fastMode = fastMode;
		for (Sketcher s : getSketchers()) {
			s.setFastMode(fastMode);
		}
		repaint();
	}

	public void setWeightEnabled(boolean weightEnabled) {
		this.weightEnabled = weightEnabled;
	}

	public boolean isWeightEnabled() {
		return weightEnabled;
	}

	/** Hides what is on the negative side of the plane a.x + b.y + c.z + d = 0. */
	/** One plane (a, b, c, d) per row. */
	public void setClippingPlanes(double[][] coef) {
		this.clippingPlanes = coef;
		repaint();
	}

	public void unsetClippingPlanes() {
		this.clippingPlanes = null;
		repaint();
	}

	// -- matrices of the last rendering

	public int[] getViewport() {
		return viewport;
	}

	public double[] getProjection() {
		return projection;
	}

	public double[] getModelview() {
		return modelview;
	}

	public int getOpenGlViewportWidth() {
		return Math.max(1, viewport[2] > 0 ? viewport[2] : getWidth());
	}

	public int getOpenGlViewportHeight() {
		return Math.max(1, viewport[3] > 0 ? viewport[3] : getHeight());
	}

	/** Renders at once, not later in the event queue. */
	public void updateNow() {
		if (isDisplayable() && getWidth() > 0 && getHeight() > 0) {
			display();
		} else {
			repaint();
		}
	}

	/** Picks the items in the rectangle of the given centre and size (in pixels). */
	public void select(int x, int y, int width, int height) {
		pendingSelection = new int[] {x, y, Math.max(1, width), Math.max(1, height)};
		updateNow();
	}

	/** Saves the view in the given file, in PNG (".png" is added if the name has no extension). */
	public void takeScreenshot(String fileName) throws Exception {
		screenshotPending = true;
		screenshot = null;
		display();
		if (screenshot == null) {
			throw new Exception("Panel3D: could not read the image of the view");
		}
		File f = new File(fileName);
		if (!f.getName().contains(".")) {
			f = new File(fileName + ".png");
		}
		String format = f.getName().substring(f.getName().lastIndexOf('.') + 1);
		if (!ImageIO.write(screenshot, format, f)) {
			ImageIO.write(screenshot, "png", f);
		}
	}

	private List<Sketcher> getSketchers() {
		if (sketcherManager == null) {
			return new ArrayList<Sketcher>();
		}
		return sketcherManager.getSketchers();
	}

	// -- GLEventListener

	@Override
	public void init(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glDepthFunc(GL.GL_LEQUAL);
		gl.glShadeModel(GL2.GL_SMOOTH);
		gl.glEnable(GL2.GL_NORMALIZE);
		gl.glEnable(GL2.GL_LIGHT0);
		gl.glLightModeli(GL2.GL_LIGHT_MODEL_TWO_SIDE, 1);
		gl.glEnable(GL2.GL_COLOR_MATERIAL);
		gl.glColorMaterial(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE);
		if (handler != null) {
			handler.init(drawable);
		}
		// the sketchers make their display lists again in this new context
		for (Sketcher s : getSketchers()) {
			s.reset();
		}
	}

	@Override
	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
		drawable.getGL().getGL2().glViewport(0, 0, width, height);
		if (handler != null) {
			handler.reshape(drawable, x, y, width, height);
		}
	}

	@Override
	public void dispose(GLAutoDrawable drawable) {
	}

	@Override
	public void display(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		try {
			float[] bg = backgroundColor.getRGBComponents(null);
			gl.glClearColor(bg[0], bg[1], bg[2], 1f);
			gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

			setCamera(drawable);
			gl.glGetIntegerv(GL.GL_VIEWPORT, viewport, 0);
			gl.glGetDoublev(GLMatrixFunc.GL_PROJECTION_MATRIX, projection, 0);
			gl.glGetDoublev(GLMatrixFunc.GL_MODELVIEW_MATRIX, modelview, 0);

			// a light at the eye
			float[] light = {(float) (povEye.x - povCenter.x), (float) (povEye.y - povCenter.y),
					(float) (povEye.z - povCenter.z), 0f};
			gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_POSITION, light, 0);

			for (int i = 0; i < 6; i++) {
				if (clippingPlanes != null && i < clippingPlanes.length) {
					gl.glClipPlane(GL2.GL_CLIP_PLANE0 + i, clippingPlanes[i], 0);
					gl.glEnable(GL2.GL_CLIP_PLANE0 + i);
				} else {
					gl.glDisable(GL2.GL_CLIP_PLANE0 + i);
				}
			}

			gl.glInitNames();
			gl.glPushName(-1);
			for (Sketcher s : getSketchers()) {
				gl.glPushMatrix();
				try {
					s.draw3D(drawable);
				} catch (Exception e) {
					Log.println(Log.ERROR, "Panel3D.display ()", "Sketcher " + s + " could not draw", e);
				} finally {
					gl.glPopMatrix();
				}
			}
			gl.glPopName();

			if (handler != null) {
				handler.postRender(drawable);
			}

			if (screenshotPending) {
				screenshotPending = false;
				screenshot = readImage(gl);
			}

			if (pendingSelection != null) {
				int[] r = pendingSelection;
				pendingSelection = null;
				pick(drawable, r);
			}
		} catch (Exception e) {
			Log.println(Log.ERROR, "Panel3D.display ()", "Error while rendering", e);
		}
	}

	/** Sets the camera: by the handler if any, else looks from povEye at povCenter. */
	private void setCamera(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		if (handler != null) {
			handler.preRender(drawable);
			return;
		}
		double w = getOpenGlViewportWidth();
		double h = getOpenGlViewportHeight();
		gl.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
		gl.glLoadIdentity();
		double dist = povEye.distance(povCenter);
		if (ortho) {
			double half = dist * zoomFactor / 2;
			gl.glOrtho(-half * w / h, half * w / h, -half, half, dist - frustumZFar, dist + frustumZFar);
		} else {
			glu.gluPerspective(45 * zoomFactor, w / h, frustumZNear, frustumZFar);
		}
		gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
		gl.glLoadIdentity();
		glu.gluLookAt(povEye.x, povEye.y, povEye.z, povCenter.x, povCenter.y, povCenter.z, 0, 0, 1);
	}

	/** Picks the named items in the rectangle, gives the hits to the handler. */
	private void pick(GLAutoDrawable drawable, int[] r) {
		GL2 gl = drawable.getGL().getGL2();
		IntBuffer buffer = Buffers.newDirectIntBuffer(bufferSize);
		gl.glSelectBuffer(bufferSize, buffer);
		gl.glRenderMode(GL2.GL_SELECT);
		gl.glInitNames();
		gl.glPushName(-1);

		gl.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
		gl.glLoadIdentity();
		glu.gluPickMatrix(r[0], viewport[3] - r[1], r[2], r[3], viewport, 0);
		gl.glMultMatrixd(projection, 0);
		gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
		gl.glLoadMatrixd(modelview, 0);

		for (Sketcher s : getSketchers()) {
			gl.glPushMatrix();
			s.drawForSelection(drawable);
			gl.glPopMatrix();
		}
		gl.glPopName();
		int hitCount = gl.glRenderMode(GL2.GL_RENDER);

		// restore the matrices of the view
		gl.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
		gl.glLoadMatrixd(projection, 0);
		gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
		gl.glLoadMatrixd(modelview, 0);

		// hit records: count of names, zmin, zmax, names
		Map<Integer, double[]> depthById = new HashMap<Integer, double[]>();
		int p = 0;
		for (int i = 0; i < Math.max(0, hitCount); i++) {
			int names = buffer.get(p);
			double zMin = (buffer.get(p + 1) & 0xffffffffL) / (double) 0xffffffffL;
			double zMax = (buffer.get(p + 2) & 0xffffffffL) / (double) 0xffffffffL;
			for (int k = 0; k < names; k++) {
				int id = buffer.get(p + 3 + k);
				if (id == -1) {
					continue;
				}
				double[] d = depthById.get(id);
				if (d == null || zMin < d[0]) {
					depthById.put(id, new double[] {zMin, zMax});
				}
			}
			p += 3 + names;
		}

		Collection<SelectionHit> hits = new ArrayList<SelectionHit>();
		if (!depthById.isEmpty()) {
			for (Sketcher s : getSketchers()) {
				if (s.isMute()) {
					continue;
				}
				for (Object o : s.select3D(depthById.keySet())) {
					double[] d = depthById.get(((Item) o).getItemId());
					hits.add(new SelectionHit(o, d[0], d[1]));
				}
			}
		}

		Vertex3d worldPosition = getWorldPosition(gl, r[0], r[1]);
		if (handler != null) {
			handler.processSelection(gl, hits, worldPosition);
		}
	}

	/** The world position of the nearest drawn point at the given pixel. */
	private Vertex3d getWorldPosition(GL2 gl, int x, int y) {
		int wy = viewport[3] - y;
		java.nio.FloatBuffer depth = Buffers.newDirectFloatBuffer(1);
		gl.glReadPixels(x, wy, 1, 1, GL2.GL_DEPTH_COMPONENT, GL.GL_FLOAT, depth);
		double[] pos = new double[3];
		glu.gluUnProject(x, wy, depth.get(0), modelview, 0, projection, 0, viewport, 0, pos, 0);
		return new Vertex3d(pos[0], pos[1], pos[2]);
	}

	private BufferedImage readImage(GL2 gl) {
		int w = viewport[2];
		int h = viewport[3];
		ByteBuffer buf = Buffers.newDirectByteBuffer(w * h * 4);
		gl.glPixelStorei(GL.GL_PACK_ALIGNMENT, 1);
		gl.glReadPixels(0, 0, w, h, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, buf);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = (y * w + x) * 4;
				int rgb = ((buf.get(i) & 0xff) << 16) | ((buf.get(i + 1) & 0xff) << 8) | (buf.get(i + 2) & 0xff);
				img.setRGB(x, h - 1 - y, rgb);
			}
		}
		return img;
	}

}

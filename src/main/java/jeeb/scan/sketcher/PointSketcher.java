package jeeb.scan.sketcher;

import com.jogamp.common.nio.Buffers;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.extension.Sketcher;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.util.AmapTools;
import jeeb.lib.util.ColorGradient;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.Settings;
import jeeb.lib.util.SmartColor;
import jeeb.lib.util.Translator;
import jeeb.scan.app.Point;
import jeeb.scan.gui.ScanConstants;

/**
 * Sketcher drawing collections of {@link Point} as OpenGL points.
 */
public class PointSketcher extends Sketcher {

	// -------------------- ATTRIBUTES --------------------

	/**
	 * The {@link InstantPanel} associated with {@link PointSketcher}
	 */
	private InstantPanel instantPanel;

	/**
	 * The point color
	 */
	protected SmartColor pointColor = new SmartColor(
			ScanConstants.POINT_COLOR);

	/**
	 * The point size
	 */
	protected int pointSize = 1;

	/**
	 * The mute state saved before a service message mutes this sketcher
	 */
	protected boolean saveMute;

	/**
	 * Whether to activate color gradient
	 */
	protected boolean colorGradientEnabled = true;

	/**
	 * The color gradient used to display colored point according to the point
	 * z coordinate
	 */
	protected ColorGradient colorGradient;

	/**
	 * The PointSketcher version
	 */
	public final static String VERSION = "1.0";

	// -------------------- CONSTRUCTORS --------------------

	public PointSketcher() {
		super();
	}

	/**
	 * Obtain a <code>PointSketcher</code>.
	 * 
	 * @param referent
	 * @throws Exception
	 */
	public PointSketcher(Object referent) throws Exception {
		// Saved settings are loaded before reset. Any exception is printed and swallowed, so
		// construction still succeeds with the field defaults.
		super(referent);
		try {
			restore();
			reset();
		} catch (Exception e) {
			System.out.println("PointSketcher.c(), exception");
			e.printStackTrace(System.out);
		}
	}

	// -------------------- METHODS --------------------

	/**
	 * Matches a non empty collection whose representatives are all points.
	 */
	public boolean matchWith(Object referent) {
		// Accepts only a non-empty collection whose representatives are all Points. Any exception
		// yields false.
		try {
			if (referent instanceof Collection) {
				Collection c = (Collection) referent;
				if (c.isEmpty()) {
					return false;
				} else {
					Collection reps = AmapTools.getRepresentatives(c);
					for (Iterator i = reps.iterator(); i.hasNext();) {
						if (!(i.next() instanceof Point)) {
							return false;
						}
					}
				}
			} else {
				return false;
			}
			return true;
		} catch (Exception e) {
			Log
					.println(Log.ERROR, "PointSketcher.matchWith ()",
							"Error in matchWith () (returned false)", e);
			return false;
		}
	}

	/**
	 * @see jeeb.lib.sketch.extension.Sketcher#restore()
	 */
	@Override
	public void restore() {
		// Each property falls back to the current field value when it is absent.
		pointColor = new SmartColor(Settings.getProperty(
				"PointSketcher.pointColor", pointColor));
		colorGradientEnabled = Settings.getProperty(
				"PointSketcher.colorGradientEnabled", colorGradientEnabled);
		pointSize = Settings.getProperty("PointSketcher.pointSize", pointSize);
	}

	/**
	 * @see jeeb.lib.sketch.extension.Sketcher#store()
	 */
	@Override
	public void store() {
		Settings.setProperty("PointSketcher.pointSize", pointSize);
		Settings.setProperty("PointSketcher.colorGradientEnabled",
				colorGradientEnabled);
		Settings.setProperty("PointSketcher.pointColor", pointColor);
		try {
			Settings.savePropertyFile();
		} catch (Exception e) {
			Log.println(Log.ERROR, "PointSketcher.store ()", "Could not save the property file", e);
		}
	}

	/**
	 * Reset the <code>colorGradient</code>.
	 */
	protected void resetColorGradient() {
		// Starts from the extremes so the first z replaces both. Items whose getZ throws are
		// skipped. With no usable items, min stays above max, and the float casts turn them into
		// +Infinity and -Infinity.
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		Collection<Item> subjects = new ArrayList<Item>(getItems());
		for (Item i : subjects) {
			try {
				min = Math.min(min, i.getZ());
				max = Math.max(max, i.getZ());
			} catch (Exception e) {
			}
		}
		// A ramp of 100 colors from light gray to the point color.
		Color[] gradient = ColorGradient.createMultiGradient(new Color[] {
				Color.LIGHT_GRAY, pointColor }, 100);
		colorGradient = new ColorGradient((float) min, (float) max);
		colorGradient.setGradientColor(gradient);
	}

	public String getName() {
		return Translator.swap("PointSketcher");
	}

	public String getVersion() {
		return VERSION;
	}

	public String getAuthor() {
		return "J. Smith";
	}

	public String getDescription() {
		return Translator.swap("PointSketcher.description");
	}

	// ----------- RENDERING PHASE -----------

	@Override
	public int createSceneDisplayList(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		int scene = gl.glGenLists(1);
		gl.glNewList(scene, GL2.GL_COMPILE);
		// All attributes are pushed so the blend, lighting and point size changes do not leak.
		// They are popped before the list ends.
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
		// ----- TRANSLUCENCE -----
		gl.glEnable(GL.GL_BLEND);
		// Needed because every point color carries alpha 0.5.
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		// ------------------------
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glPointSize(pointSize);
		// reset point color map
		resetColorGradient();
		// A single copy of the items is used, so the buffer sizes, the fill loop and the draw
		// count agree.
		Collection<Item> subjects = new ArrayList<Item>(getItems());
		if (!subjects.isEmpty()) {
			// Register the point identifier in pickingMode
			gl.glLoadName(subjects.iterator().next().getItemId());
			// Draw point
			gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
			// buffer for vertices
			DoubleBuffer verticesBuf = Buffers
					.newDirectDoubleBuffer(subjects.size() * 3);
			// buffer for color
			FloatBuffer colorsBuf = Buffers.newDirectFloatBuffer(subjects
					.size() * 4);
			// set points in the buffer
			for (Item subject : subjects) {
				// -------------------- COLOR IT --------------------
				// vertices buffer fill
				verticesBuf.put(subject.getX());
				verticesBuf.put(subject.getY());
				verticesBuf.put(subject.getZ());
				if (colorGradientEnabled) {
					Color customColor = colorGradient.getColor((float) subject
							.getZ());
					SmartColor c = new SmartColor(customColor);
					// colors buffer fill
					colorsBuf.put(c.getRedf());
					colorsBuf.put(c.getGreenf());
					colorsBuf.put(c.getBluef());
					colorsBuf.put(0.5f);
				} else {
					// -------------------- NORMAL COLOR --------------------
					// colors buffer fill
					colorsBuf.put(pointColor.getRedf());
					colorsBuf.put(pointColor.getGreenf());
					colorsBuf.put(pointColor.getBluef());
					colorsBuf.put(0.5f);
				}
				// --------------------------------------------------------
			}
			// The puts leave the position at the end. GL reads from the position, so both buffers
			// are rewound to 0.
			verticesBuf.rewind();
			colorsBuf.rewind();
			gl.glEnable(GL2.GL_COLOR_MATERIAL);
			// enable color array
			gl.glEnableClientState(GL2.GL_COLOR_ARRAY);
			// set color array
			gl.glColorPointer(4, GL.GL_FLOAT, 0, colorsBuf);
			// set vertex array
			gl.glVertexPointer(3, GL2.GL_DOUBLE, 0, verticesBuf);
			// draw points
			gl.glDrawArrays(GL.GL_POINTS, 0, subjects.size());
			// disable vertex buffer
			gl.glDisableClientState(GL2.GL_VERTEX_ARRAY);
			// disable color buffer
			gl.glDisableClientState(GL2.GL_COLOR_ARRAY);
			// disable color material
			gl.glDisable(GL2.GL_COLOR_MATERIAL);
		}
		gl.glPopAttrib();
		gl.glEndList();
		return scene;
	}
	

	/**
	 * Draws every second point with the plain point color.
	 */
	protected int createFastSceneDisplayList(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		int scene = gl.glGenLists(1);
		gl.glNewList(scene, GL2.GL_COMPILE);
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
		// ------------------------
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glPointSize(pointSize);
		Collection<Item> subjects = new ArrayList<Item>(getItems());
		if (!subjects.isEmpty()) {
			// Draw point
			gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
			// Keeps floor(n/2) points. For 5 items that is 2 points, so 6 doubles and 8 floats.
			DoubleBuffer verticesBuf = Buffers
					.newDirectDoubleBuffer(((int) (subjects.size() / 2.0)) * 3);
			FloatBuffer colorsBuf = Buffers.newDirectFloatBuffer(((int) (subjects
					.size() / 2.0)) * 4);

			// The counter starts at 1, so the 2nd, 4th, and later even items are drawn.
			int cpt = 1;
			for (Item subject : subjects) {
				if (cpt % 2 == 0) {
					// vertices buffer fill
					verticesBuf.put(subject.getX());
					verticesBuf.put(subject.getY());
					verticesBuf.put(subject.getZ());
					// colors buffer fill
					colorsBuf.put(pointColor.getRedf());
					colorsBuf.put(pointColor.getGreenf());
					colorsBuf.put(pointColor.getBluef());
					colorsBuf.put(1.0f);
				}
				cpt++;
			}
			verticesBuf.rewind();
			colorsBuf.rewind();
			gl.glEnable(GL2.GL_COLOR_MATERIAL);
			// enable colorArray
			gl.glEnableClientState(GL2.GL_COLOR_ARRAY);
			// set color array
			gl.glColorPointer(4, GL.GL_FLOAT, 0, colorsBuf);
			// set vertex array
			gl.glVertexPointer(3, GL2.GL_DOUBLE, 0, verticesBuf);
			// draw points
			gl.glDrawArrays(GL.GL_POINTS, 0, (int) (subjects.size() / 2.0));

			// disable vertex buffer
			gl.glDisableClientState(GL2.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL2.GL_COLOR_ARRAY);
			gl.glDisable(GL2.GL_COLOR_MATERIAL);
		}
		gl.glPopAttrib();
		gl.glEndList();
		return scene;
	}

	/**
	 * No selection display list.
	 */
	protected int createSelectionDisplayList(GLAutoDrawable drawable) {
		// -1 means there is no selection display list.
		return -1;
	}

	// -------------------- PRIMITIVES --------------------

	public void actionPerformed(ActionEvent evt) {
		super.actionPerformed(evt);
		// The gradient is recomputed after the parent has handled the event.
		resetColorGradient();
	}

	/**
	 * @see jeeb.lib.sketch.extension.Sketcher#getInstantPanel()
	 */
	@Override
	public InstantPanel getInstantPanel() {
		// Created once and reused on later calls.
		if (instantPanel == null) {
			instantPanel = new PointSketcherPanel(this);
		}
		return instantPanel;
	}

	/**
	 * Points are not selectable.
	 */
	public Collection select3D(Collection uniqueIds) {
		return Collections.EMPTY_LIST;
	}

	/**
	 * Handles the mute on / off service messages.
	 */
	public void sketchHappening(SketchEvent evt) {
		super.sketchHappening(evt);
		evt.beginTrace(this);
		// The parameter of a service message must be a String.
		if (evt.getType().equals("service.message")) {
			String param = (String) evt.getParameter();
			// The current mute state is saved, then muted. Two ON messages in a row save the muted
			// state, so the next OFF leaves it muted.
			if (param.equals("MUTE_POINT_SKETHER_ON")) {
				saveMute = mute;
				setMute(true);
			} else if (param.equals("MUTE_POINT_SKETHER_OFF")) {
				setMute(saveMute);
			}
		}
		evt.endTrace(this);
	}

	public int compareTo(Object o) {
		return -1;
	}
}

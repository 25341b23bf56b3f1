/*
 * Compiles the dot and line items of its referent into one OpenGL display list: each Dot is a
 * single point and each Line a segment between its two ends, in the item's colour or white when it
 * has none. Picking is off: every item is drawn under the same name 0, and select3D returns an
 * empty list.
 */
package jeeb.scan.sketcher;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.extension.Sketcher;
import jeeb.lib.util.AmapTools;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.Translator;
import jeeb.scan.app.Dot;
import jeeb.scan.app.Line;

/**
 * Draws the Drawing items: the dots as points and the lines as segments, in their colours. They
 * are not selectable.
 */
public class DrawingSketcher extends Sketcher {

	/**
	 * Point size in pixels, read each time the display list is compiled.
	 */
	protected int pointSize = 5;
	protected int lineWidth = 2;

	public static final String VERSION = "1.0";

	public DrawingSketcher() {
	}

	public DrawingSketcher(Object referent) throws Exception {
		super(referent);
		reset();
	}

	@Override
	public boolean matchWith(Object referent) {
		try {
			// Rejects anything that is not a non-empty collection; after that, every
			// representative AmapTools gives for the collection must be a Dot or a Line.
			if (!(referent instanceof Collection) || ((Collection) referent).isEmpty()) return false;
			for (Object o : AmapTools.getRepresentatives((Collection) referent)) {
				if (!(o instanceof Dot || o instanceof Line)) return false;
			}
			return true;
		} catch (Exception e) {
			// Any exception in the check is logged and counts as no match.
			Log.println(Log.ERROR, "DrawingSketcher.matchWith ()", "Error in matchWith () (returned false)", e);
			return false;
		}
	}

	@Override
	public String getName() {
		return Translator.swap("DrawingSketcher");
	}

	@Override
	public String getAuthor() {
		return "Scan";
	}

	@Override
	public String getDescription() {
		return Translator.swap("DrawingSketcher.description");
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	@Override
	protected int createSceneDisplayList(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		int list = gl.glGenLists(1);
		gl.glNewList(list, GL2.GL_COMPILE);
		// Saves every GL attribute, so the lighting, point size and line width changed below are
		// restored by glPopAttrib when the list runs.
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glPointSize(pointSize);
		gl.glLineWidth(lineWidth);
		gl.glLoadName(0);
		// Iterates over a copy of the items; items that are neither Dot nor Line are skipped.
		for (Item i : new ArrayList<Item>(getItems())) {
			if (i instanceof Dot) {
				Dot d = (Dot) i;
				color(gl, d.getColor());
				gl.glBegin(GL2.GL_POINTS);
				gl.glVertex3d(d.x, d.y, d.z);
				gl.glEnd();
			} else if (i instanceof Line) {
				Line l = (Line) i;
				color(gl, l.getColor());
				gl.glBegin(GL2.GL_LINES);
				gl.glVertex3d(l.x1, l.y1, l.z1);
				gl.glVertex3d(l.x2, l.y2, l.z2);
				gl.glEnd();
			}
		}
		gl.glPopAttrib();
		gl.glEndList();
		return list;
	}

	private static void color(GL2 gl, Color c) {
		// A null colour falls back to white; getColorComponents(null) returns a new RGB array in
		// 0..1, e.g. Color.RED gives {1, 0, 0}.
		float[] f = (c != null ? c : Color.WHITE).getColorComponents(null);
		gl.glColor3f(f[0], f[1], f[2]);
	}

	@Override
	public Collection select3D(Collection uniqueIds) {
		return Collections.EMPTY_LIST;
	}

	@Override
	public InstantPanel getInstantPanel() {
		return null;
	}

}

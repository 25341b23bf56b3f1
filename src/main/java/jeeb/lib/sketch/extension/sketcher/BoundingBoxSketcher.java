/*
 * Draws each item of a SketchModel as the outline of its axis-aligned bounding box, in light grey
 * for the scene and in the panel's selection color for the selected items. The display lists built
 * here are compiled, cached and replayed by Sketcher.draw3D, and the scene list is replayed by
 * drawForSelection for picking. Each box is compiled under its item id, so a picking hit maps back
 * to its item through select3D.
 */
package jeeb.lib.sketch.extension.sketcher;

import java.util.Collection;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.extension.Sketcher;
import jeeb.lib.sketch.extension.SketcherAutoUIPanel;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;

/**
 * Draws each item as the wire box of its bounding box (getMin (), getMax ()).
 */
public class BoundingBoxSketcher extends Sketcher {

	private InstantPanel instantPanel;

	public BoundingBoxSketcher() {
		super();
	}

	public BoundingBoxSketcher(Object referent) {
		super(referent);
	}

	/** Matches a non empty collection of items. */
	@Override
	public boolean matchWith(Object referent) {
		// Rejects anything that is not a collection, and the empty collection, because the
		// Sketcher constructor takes the type from the first element.
		if (!(referent instanceof Collection) || ((Collection) referent).isEmpty()) {
			return false;
		}
		for (Object o : (Collection) referent) {
			if (!(o instanceof Item)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String getName() {
		return Translator.swap("BoundingBoxSketcher");
	}

	@Override
	public String getAuthor() {
		return "Sketch library";
	}

	@Override
	public String getDescription() {
		return Translator.swap("BoundingBoxSketcher.description");
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	protected int createSceneDisplayList(GLAutoDrawable drawable) {
		return createList(drawable, getItems(), 0.8f, 0.8f, 0.8f);
	}

	@Override
	protected int createSelectionDisplayList(GLAutoDrawable drawable) {
		// With no panel there is no selection color to read, so no selection list is made.
		if (panel3D == null) {
			return -1;
		}
		float[] c = panel3D.getSelectionColor().getColor4f();
		return createList(drawable, getSelection(), c[0], c[1], c[2]);
	}

	private int createList(GLAutoDrawable drawable, Collection<Item> items, float r, float g, float b) {
		GL2 gl = drawable.getGL().getGL2();
		int list = gl.glGenLists(1);
		gl.glNewList(list, GL2.GL_COMPILE);
		// Every GL attribute changed here is restored at glPopAttrib, so the unlit flat color
		// cannot leak into the sketchers drawn after this one.
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glColor3f(r, g, b);
		for (Item item : items) {
			Vertex3d min = item.getMin();
			Vertex3d max = item.getMax();
			// An item with no box is left out of the list, so it is neither drawn nor pickable.
			if (min == null || max == null) {
				continue;
			}
			// The name set here is the one a picking hit reports, and Sketcher.select3D matches it
			// against getItemId.
			gl.glLoadName(item.getItemId());
			drawBox(gl, min, max);
		}
		gl.glPopAttrib();
		gl.glEndList();
		return list;
	}

	/** Draws the 12 edges of the box. */
	static void drawBox(GL2 gl, Vertex3d a, Vertex3d b) {
		double[] xs = {a.x, b.x};
		double[] ys = {a.y, b.y};
		double[] zs = {a.z, b.z};
		// Each of the 4 (i, j) passes emits one edge along each axis, so 3 × 4 = 12 edges; for
		// example, i = 0 and j = 0 gives the x edge at (a.y, a.z), the y edge at (a.x, a.z) and
		// the z edge at (a.x, a.y).
		gl.glBegin(GL2.GL_LINES);
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 2; j++) {
				gl.glVertex3d(a.x, ys[i], zs[j]);
				gl.glVertex3d(b.x, ys[i], zs[j]);
				gl.glVertex3d(xs[i], a.y, zs[j]);
				gl.glVertex3d(xs[i], b.y, zs[j]);
				gl.glVertex3d(xs[i], ys[j], a.z);
				gl.glVertex3d(xs[i], ys[j], b.z);
			}
		}
		gl.glEnd();
	}

	@Override
	public InstantPanel getInstantPanel() {
		// The panel is built once and then reused, and its initializer adds the common mute and
		// wireframe options.
		if (instantPanel == null) {
			instantPanel = new InstantPanel(this) {
				{
					add(new SketcherAutoUIPanel(BoundingBoxSketcher.this));
				}

				@Override
				public boolean isCorrect() {
					return true;
				}
			};
		}
		return instantPanel;
	}
}

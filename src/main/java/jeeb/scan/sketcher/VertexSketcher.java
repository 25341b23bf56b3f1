/*
 * Compiles vertex items into OpenGL display lists. Each vertex is a point at its position plus,
 * when it has a non-zero normal and a positive radius, a 24-sided circle of that radius around it
 * in the plane normal to the normal. The scene list uses each vertex's own colour, and a second
 * list redraws only the selected vertices of this sketcher in ScanConstants.SELECTION_COLOR. Each
 * vertex is drawn under its item id as GL name, and select3D maps picked ids back to vertices
 * through the ScanModel.
 */
package jeeb.scan.sketcher;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.vecmath.Vector3d;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.extension.Sketcher;
import jeeb.lib.util.AmapTools;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.Translator;
import jeeb.scan.app.Vertex;
import jeeb.scan.gui.ScanConstants;
import jeeb.scan.gui.ScanModel;

/**
 * Draws the Vertex items: a point at the centre and the circle of the section (its radius, in
 * the plane normal to the vertex normal), in the vertex colour. Selected vertices are drawn in the
 * selection colour.
 */
public class VertexSketcher extends Sketcher {

	/** size of the centre points and width of the circles */
	protected int pointSize = 6;

	public static final String VERSION = "1.0";

	public VertexSketcher() {
	}

	public VertexSketcher(Object referent) throws Exception {
		super(referent);
		reset();
	}

	@Override
	public boolean matchWith(Object referent) {
		try {
			// Matches only a non-empty collection whose representatives are all Vertex objects;
			// errors are logged and count as no match.
			if (!(referent instanceof Collection) || ((Collection) referent).isEmpty()) return false;
			for (Object o : AmapTools.getRepresentatives((Collection) referent)) {
				if (!(o instanceof Vertex)) return false;
			}
			return true;
		} catch (Exception e) {
			Log.println(Log.ERROR, "VertexSketcher.matchWith ()", "Error in matchWith () (returned false)", e);
			return false;
		}
	}

	@Override
	public String getName() {
		return Translator.swap("VertexSketcher");
	}

	@Override
	public String getAuthor() {
		return "Scan";
	}

	@Override
	public String getDescription() {
		return Translator.swap("VertexSketcher.description");
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	@Override
	protected int createSceneDisplayList(GLAutoDrawable drawable) {
		return createList(drawable, new ArrayList<Item>(getItems()), null);
	}

	@Override
	protected int createSelectionDisplayList(GLAutoDrawable drawable) {
		Collection<Item> selection = new ArrayList<Item>(model.getSelection());
		// Keeps only the selected items this sketcher draws, and returns -1 instead of compiling a
		// list when none remain.
		selection.retainAll(getItems());
		if (selection.isEmpty()) return -1;
		return createList(drawable, selection, ScanConstants.SELECTION_COLOR);
	}

	/** Draws the vertices in their colour, or in the given one if not null. */
	private int createList(GLAutoDrawable drawable, Collection<Item> vertices, Color color) {
		GL2 gl = drawable.getGL().getGL2();
		int list = gl.glGenLists(1);
		gl.glNewList(list, GL2.GL_COMPILE);
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glPointSize(pointSize);
		// Circle lines are a third of the point size and at least 1 pixel, so 6 gives 2.
		gl.glLineWidth(Math.max(1, pointSize / 3));
		float[] c = new float[3];
		for (Item i : vertices) {
			Vertex v = (Vertex) i;
			// The item id is the pick name that select3D later receives.
			gl.glLoadName(v.getItemId());
			(color != null ? color : v.getColor()).getColorComponents(c);
			gl.glColor3f(c[0], c[1], c[2]);
			gl.glBegin(GL2.GL_POINTS);
			gl.glVertex3d(v.x, v.y, v.z);
			gl.glEnd();
			if (v.normal != null && v.radius > 0) {
				Vector3d n = new Vector3d(v.normal);
				// A zero normal defines no plane, so the circle is skipped; the centre point is
				// already drawn.
				if (n.lengthSquared() == 0) continue;
				n.normalize();
				Vector3d u = new Vector3d();
				// u is perpendicular to n. It is crossed from the z axis, or from the x axis when
				// n is near vertical, so the product does not vanish. For n = (0, 0, 1) this gives
				// u = (0, -1, 0) and w = n × u = (1, 0, 0), a circle in the xy plane.
				u.cross(Math.abs(n.z) < 0.9 ? new Vector3d(0, 0, 1) : new Vector3d(1, 0, 0), n);
				u.normalize();
				Vector3d w = new Vector3d();
				w.cross(n, u);
				gl.glBegin(GL2.GL_LINE_LOOP);
				// Steps of 15 degrees: point k is centre + radius · (cos a · u + sin a · w).
				for (int k = 0; k < 24; k++) {
					double a = 2 * Math.PI * k / 24;
					double cos = Math.cos(a) * v.radius, sin = Math.sin(a) * v.radius;
					gl.glVertex3d(v.x + u.x * cos + w.x * sin, v.y + u.y * cos + w.y * sin, v.z + u.z * cos + w.z * sin);
				}
				gl.glEnd();
			}
		}
		gl.glPopAttrib();
		gl.glEndList();
		return list;
	}

	/** The picked vertices. */
	@Override
	public Collection select3D(Collection uniqueIds) {
		Collection<Item> result = new ArrayList<Item>();
		if (uniqueIds == null) return result;
		ScanModel model = (ScanModel) getModel();
		for (Iterator i = uniqueIds.iterator(); i.hasNext();) {
			// Each id is cast to Integer and looked up in the model; ids of items that are not
			// vertices are dropped.
			Item item = model.getItem(((Integer) i.next()).intValue());
			if (item instanceof Vertex) result.add(item);
		}
		return result;
	}

	@Override
	public InstantPanel getInstantPanel() {
		return null;
	}

}

/*
 * Draws each item as a simple tree in OpenGL display lists: one list for all the items and one for
 * the selection. Both lists come from createList (), which sizes a cylinder trunk and a sphere
 * crown from each item's location, height and bounding box. drawEllipsoid () builds both shapes
 * from unit triangle meshes, using ring () and vertex (). Each tree is tagged with its item id
 * with glLoadName, so a pick in the view can find the item.
 */
package jeeb.lib.sketch.scene.extension.sketcher;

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
 * Draws each item as a tree: a brown trunk from its location up to a third of its height and a
 * green crown filling its bounding box.
 */
public class TreeSketcher extends Sketcher {

	private InstantPanel instantPanel;

	public TreeSketcher() {
		super();
	}

	public TreeSketcher(Object referent) {
		super(referent);
	}

	/** Matches a non empty collection of items. */
	@Override
	public boolean matchWith(Object referent) {
		// Empty collections and collections holding any non-Item object are refused, so the
		// sketcher is offered only for real item groups.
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
		return Translator.swap("TreeSketcher");
	}

	@Override
	public String getAuthor() {
		return "Sketch library";
	}

	@Override
	public String getDescription() {
		return Translator.swap("TreeSketcher.description");
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	protected int createSceneDisplayList(GLAutoDrawable drawable) {
		return createList(drawable, getItems(), false);
	}

	@Override
	protected int createSelectionDisplayList(GLAutoDrawable drawable) {
		return createList(drawable, getSelection(), true);
	}

	private int createList(GLAutoDrawable drawable, Collection<Item> items, boolean selected) {
		GL2 gl = drawable.getGL().getGL2();
		int list = gl.glGenLists(1);
		gl.glNewList(list, GL2.GL_COMPILE);
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
		gl.glEnable(GL2.GL_LIGHTING);
		gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, getGLMode(gl));
		// With a 3D panel, selected trees take the panel's selection colour for both trunk and
		// crown. Without a panel, sel stays null and the selection list uses the normal brown and
		// green.
		float[] sel = selected && panel3D != null ? panel3D.getSelectionColor().getColor4f() : null;
		for (Item item : items) {
			Vertex3d min = item.getMin();
			Vertex3d max = item.getMax();
			// The height runs from the item's location up to the top of its box. If the top is at
			// or below the location, a height of 1 is used so the tree is still drawn.
			double h = max.z - item.getZ();
			if (h <= 0) {
				h = 1;
			}
			// The crown radius is half the larger horizontal extent, but never less than h/6. For
			// example, a 4 by 2 box with h = 9 gives max(2, 1.5) = 2, and the trunk radius is then
			// 0.25.
			double radius = Math.max(Math.max(max.x - min.x, max.y - min.y) / 2, h / 6);
			gl.glLoadName(item.getItemId());
			gl.glPushMatrix();
			gl.glTranslated(item.getX(), item.getY(), item.getZ());
			if (sel != null) {
				gl.glColor3f(sel[0], sel[1], sel[2]);
			} else {
				gl.glColor3f(0.45f, 0.3f, 0.15f);
			}
			// trunk
			gl.glPushMatrix();
			// The unit cylinder runs from z = 0 to 1, so scaling by h/3 makes the trunk span 0 to
			// 3 when h = 9.
			gl.glScaled(radius / 8, radius / 8, h / 3);
			drawEllipsoid(gl, true);
			gl.glPopMatrix();
			// crown
			gl.glTranslated(0, 0, h / 3 + (h * 2 / 3) / 2);
			if (sel == null) {
				gl.glColor3f(0.2f, 0.6f, 0.2f);
			}
			// The crown centre was moved to h/3 + h/3, which is 6 for h = 9. The unit sphere
			// scaled by h/3 then spans 3 to 9, from the top of the trunk to the top of the box.
			gl.glScaled(radius, radius, h / 3);
			drawEllipsoid(gl, false);
			gl.glPopMatrix();
		}
		gl.glPopAttrib();
		gl.glEndList();
		return list;
	}

	/**
	 * Draws in triangles a sphere of radius 1 at the origin, or a cylinder of radius 1 from z = 0
	 * to 1.
	 */
	private static void drawEllipsoid(GL2 gl, boolean cylinder) {
		// There are 8 rings by 12 slices, each made of two triangles: 192 triangles per shape.
		int nLat = 8;
		int nLon = 12;
		gl.glBegin(GL2.GL_TRIANGLES);
		for (int i = 0; i < nLat; i++) {
			double[] a0 = ring(i, nLat, cylinder);
			double[] a1 = ring(i + 1, nLat, cylinder);
			for (int j = 0; j < nLon; j++) {
				double t0 = 2 * Math.PI * j / nLon;
				double t1 = 2 * Math.PI * (j + 1) / nLon;
				// counterclockwise seen from outside
				vertex(gl, a0, t0, cylinder);
				vertex(gl, a0, t1, cylinder);
				vertex(gl, a1, t1, cylinder);
				vertex(gl, a0, t0, cylinder);
				vertex(gl, a1, t1, cylinder);
				vertex(gl, a1, t0, cylinder);
			}
		}
		gl.glEnd();
	}

	/** {radius, z} of the i-th ring. */
	private static double[] ring(int i, int n, boolean cylinder) {
		if (cylinder) {
			// For the cylinder, every ring has radius 1 and z goes from 0 to 1 in steps of 1/n.
			return new double[] {1, (double) i / n};
		}
		// For the sphere, phi runs from -π/2 at i = 0 to π/2 at i = n, so cos and sin give a
		// ring's radius and height on the unit sphere.
		double phi = Math.PI * i / n - Math.PI / 2;
		return new double[] {Math.cos(phi), Math.sin(phi)};
	}

	private static void vertex(GL2 gl, double[] ring, double theta, boolean cylinder) {
		double x = ring[0] * Math.cos(theta);
		double y = ring[0] * Math.sin(theta);
		// A sphere's normal is its own position, while a cylinder's normal is horizontal.
		gl.glNormal3d(x, y, cylinder ? 0 : ring[1]);
		gl.glVertex3d(x, y, ring[1]);
	}

	@Override
	public InstantPanel getInstantPanel() {
		if (instantPanel == null) {
			instantPanel = new InstantPanel(this) {
				{
					add(new SketcherAutoUIPanel(TreeSketcher.this));
				}

				@Override
				public boolean isCorrect() {
					// The panel is always reported correct.
					return true;
				}
			};
		}
		return instantPanel;
	}
}

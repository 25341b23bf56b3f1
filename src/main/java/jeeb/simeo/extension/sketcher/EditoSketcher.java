/*
 * OpenGL sketcher for non-empty collections of items that embed Edito mockups. It compiles a scene
 * display list that draws each mockup's outline nodes as points, at their own coordinates, with
 * bounding boxes. A second display list draws the selected items' boxes in the selection colour.
 * Settings keys start with the runtime class's simple name, so subclasses keep separate options.
 * The palette is either numberOfColors shades of the main colour or random colours; values map
 * onto it modulo its size. Each option setter calls reset.
 */
package jeeb.simeo.extension.sketcher;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.extension.Sketcher;
import jeeb.lib.sketch.scene.item.EmbeddingItem;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.Settings;
import jeeb.lib.util.SmartColor;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;
import jeeb.simeo.module.edito.model.EditoMockup;
import jeeb.simeo.module.edito.model.EditoOutlineNode;
import jeeb.simeo.module.edito.model.EditoSceneOutline;

/**
 * Draws the Edito mockups as the points of their outline (their nodes), coloured by mockup, by
 * scale or with the colours of the nodes, and optionally their bounding boxes.
 */
public class EditoSketcher extends Sketcher {

	static {
		Translator.addBundle("jeeb.simeo.Labels");
	}

	/** Values (mockup ids or scales) not drawn. */
	public Set<Integer> visibleVetoes = new HashSet<Integer>();
	public SmartColor boundingBoxColor = new SmartColor(Color.GRAY);
	public boolean bboxEnabled = true;
	public int pointsSize = 2;
	/** 0: colour by mockup, 1: by scale, 2: colours of the nodes. */
	public int colorOption = 0;
	/**
	 * Size of the palette built by resetColorList and setRandomColors.
	 */
	public int numberOfColors = 10;
	public SmartColor mainColor = new SmartColor(new Color(60, 140, 60));
	public List<Color> colorList = new ArrayList<Color>();
	/**
	 * Filled by updateEditoSceneOutline. The scene display list reads each mockup's outline
	 * directly, not this field.
	 */
	public EditoSceneOutline sceneOutline;

	private InstantPanel instantPanel;

	public EditoSketcher() {
		super();
	}

	public EditoSketcher(Object referent) {
		super(referent);
		// The palette is rebuilt after restore so it matches the restored numberOfColors. With the
		// no-arg constructor, getValueColor fills the palette lazily.
		restore();
		resetColorList();
	}

	/** Matches a non empty collection of items embedding Edito mockups. */
	@Override
	public boolean matchWith(Object referent) {
		if (!(referent instanceof Collection) || ((Collection) referent).isEmpty()) {
			return false;
		}
		for (Object o : (Collection) referent) {
			// Every element must be an EmbeddingItem whose element is an EditoMockup. A single
			// other element rejects the whole collection.
			if (!(o instanceof EmbeddingItem) || !(((EmbeddingItem) o).getElement() instanceof EditoMockup)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String getName() {
		// Uses the runtime class name, so each subclass gets its own label key.
		return Translator.swap(getClass().getSimpleName());
	}

	@Override
	public String getAuthor() {
		return "A. Author";
	}

	@Override
	public String getDescription() {
		return Translator.swap(getClass().getSimpleName() + ".description");
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	// -- options

	@Override
	public void restore() {
		// A prefix such as "EditoOpfSketcher" gives keys like "EditoOpfSketcher.pointsSize".
		String p = getClass().getSimpleName();
		pointsSize = Settings.getProperty(p + ".pointsSize", pointsSize);
		bboxEnabled = Settings.getProperty(p + ".bboxEnabled", bboxEnabled);
		colorOption = Settings.getProperty(p + ".colorOption", colorOption);
		numberOfColors = Settings.getProperty(p + ".numberOfColors", numberOfColors);
	}

	@Override
	public void store() {
		String p = getClass().getSimpleName();
		Settings.setProperty(p + ".pointsSize", "" + pointsSize);
		Settings.setProperty(p + ".bboxEnabled", "" + bboxEnabled);
		Settings.setProperty(p + ".colorOption", "" + colorOption);
		Settings.setProperty(p + ".numberOfColors", "" + numberOfColors);
		reset();
	}

	public void changeColorOption(int option) {
		colorOption = option;
		// Vetoes change meaning with the option (mockup ids or scales), so they are cleared; the
		// palette is kept.
		visibleVetoes.clear();
		reset();
	}

	public void setNumberOfColors(int n) {
		numberOfColors = n;
		resetColorList();
		reset();
	}

	public void setMainColor(Color c) {
		mainColor = new SmartColor(c);
		resetColorList();
		reset();
	}

	public void setRandomColors() {
		Random r = new Random();
		// Replaces the shades. A later setNumberOfColors, setMainColor or resetColors brings the
		// shades back.
		colorList.clear();
		for (int i = 0; i < numberOfColors; i++) {
			colorList.add(new Color(r.nextInt(256), r.nextInt(256), r.nextInt(256)));
		}
		reset();
	}

	public void resetColors() {
		numberOfColors = 10;
		mainColor = new SmartColor(new Color(60, 140, 60));
		resetColorList();
		reset();
	}

	/** numberOfColors shades of the main colour, from dark to light. */
	private void resetColorList() {
		colorList.clear();
		float[] hsb = Color.RGBtoHSB(mainColor.getRed(), mainColor.getGreen(), mainColor.getBlue(), null);
		for (int i = 0; i < numberOfColors; i++) {
			// Brightness runs evenly from 0.3 to 1.0, keeping the main hue and saturation: with 10
			// colours, i = 0 gives 0.3, i = 9 gives 1.0, in steps of about 0.078. A single colour
			// keeps the main colour's own brightness.
			float b = numberOfColors == 1 ? hsb[2] : 0.3f + 0.7f * i / (numberOfColors - 1);
			colorList.add(Color.getHSBColor(hsb[0], hsb[1], b));
		}
	}

	/** The colour of a value (mockup id or scale). */
	public SmartColor getValueColor(int value) {
		if (colorList.isEmpty()) {
			// Lazy fill for sketchers made without a referent.
			resetColorList();
		}
		// Wraps the value onto the palette: value 23 with 10 colours uses index 3, and -23 does
		// too.
		return new SmartColor(colorList.get(Math.abs(value) % colorList.size()));
	}

	/** Builds the outline of the mockups drawn. */
	public void updateEditoSceneOutline() {
		updateEditoSceneOutline(false);
	}

	/** Builds the outline of the mockups drawn; with clearFirst, their bounding boxes too. */
	public void updateEditoSceneOutline(boolean clearFirst) {
		EditoSceneOutline o = new EditoSceneOutline();
		for (EditoMockup m : getMockups()) {
			if (clearFirst) {
				// With clearFirst, each mockup recomputes its bounding box before its outline is
				// added.
				m.updateBoundingBox();
			}
			o.addOutline(m.getId(), m.getOutline());
		}
		sceneOutline = o;
		reset();
	}

	private List<EditoMockup> getMockups() {
		List<EditoMockup> l = new ArrayList<EditoMockup>();
		for (Item i : this.<Item> getItems()) {
			if (i instanceof EmbeddingItem && ((EmbeddingItem) i).getElement() instanceof EditoMockup) {
				l.add((EditoMockup) ((EmbeddingItem) i).getElement());
			}
		}
		return l;
	}

	// -- rendering

	@Override
	protected int createSceneDisplayList(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		int list = gl.glGenLists(1);
		gl.glNewList(list, GL2.GL_COMPILE);
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glPointSize(pointsSize);
		for (Item i : this.<Item> getItems()) {
			if (!(i instanceof EmbeddingItem) || !(((EmbeddingItem) i).getElement() instanceof EditoMockup)) {
				continue;
			}
			EditoMockup m = (EditoMockup) ((EmbeddingItem) i).getElement();
			gl.glLoadName(i.getItemId());
			// A mockup without an outline always gets its box, so it stays visible and pickable.
			if (bboxEnabled || m.getOutline() == null) {
				drawBox(gl, (EmbeddingItem) i, boundingBoxColor);
			}
			if (colorOption == 0 && visibleVetoes.contains(m.getId())) {
				continue;
			}
			if (m.getOutline() == null) {
				continue;
			}
			gl.glBegin(GL2.GL_POINTS);
			for (EditoOutlineNode n : m.getOutline().getNodes()) {
				if (colorOption == 1 && visibleVetoes.contains(n.getScale())) {
					continue;
				}
				Color c = colorOption == 0 ? getValueColor(m.getId())
						: colorOption == 1 ? getValueColor(n.getScale()) : n.getColor();
				gl.glColor3f(c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f);
				// Outline nodes are drawn at their own coordinates, with no item offset added,
				// unlike ArchiTreeListSketcher.
				gl.glVertex3f(n.x, n.y, n.z);
			}
			gl.glEnd();
		}
		gl.glPopAttrib();
		gl.glEndList();
		return list;
	}

	@Override
	protected int createSelectionDisplayList(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		int list = gl.glGenLists(1);
		gl.glNewList(list, GL2.GL_COMPILE);
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
		gl.glDisable(GL2.GL_LIGHTING);
		// Falls back to red when no 3D panel is attached.
		SmartColor sel = panel3D != null ? panel3D.getSelectionColor() : new SmartColor(Color.RED);
		for (Item i : getSelection()) {
			if (i instanceof EmbeddingItem) {
				drawBox(gl, (EmbeddingItem) i, sel);
			}
		}
		gl.glPopAttrib();
		gl.glEndList();
		return list;
	}

	static void drawBox(GL2 gl, Item i, Color c) {
		Vertex3d a = i.getMin();
		Vertex3d b = i.getMax();
		// A box with min equal to max is given one unit of height so its lines can be seen.
		if (a.x == b.x && a.y == b.y && a.z == b.z) {
			b = new Vertex3d(a.x, a.y, a.z + 1);
		}
		gl.glColor3f(c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f);
		// Corners of the base rectangle, in order around it.
		double[][] p = {{a.x, a.y}, {b.x, a.y}, {b.x, b.y}, {a.x, b.y}};
		// the 12 edges as GL_LINES only: Mesa's picking (GL_SELECT) crashes on a display list
		// holding GL_LINE_LOOPs followed by GL_LINES
		gl.glBegin(GL2.GL_LINES);
		// Each corner k adds the bottom and top edges to corner k+1, plus its vertical edge: 3 × 4
		// = 12 edges.
		for (int k = 0; k < 4; k++) {
			double[] q = p[k];
			double[] r = p[(k + 1) % 4];
			for (double z : new double[] {a.z, b.z}) {
				gl.glVertex3d(q[0], q[1], z);
				gl.glVertex3d(r[0], r[1], z);
			}
			gl.glVertex3d(q[0], q[1], a.z);
			gl.glVertex3d(q[0], q[1], b.z);
		}
		gl.glEnd();
	}

	@Override
	public InstantPanel getInstantPanel() {
		if (instantPanel == null) {
			// Created once, through the createPanel hook that subclasses such as EditoOpfSketcher
			// override.
			instantPanel = createPanel();
		}
		return instantPanel;
	}

	protected InstantPanel createPanel() {
		return new EditoSketcherPanel(this);
	}

}

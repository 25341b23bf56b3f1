/*
 * OpenGL sketcher for non-empty collections of SimItem trees. It builds a SceneOutline from each
 * item's architecture, then compiles a display list that draws the outline nodes as points offset
 * by the item's position, with optional bounding boxes. Point size, box flag and colour option are
 * read from Settings by the referent constructor and written back by store. Changing the colour
 * option clears the vetoes and colour list and calls reset.
 */
package jeeb.simeo.extension.sketcher;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.extension.Sketcher;
import jeeb.lib.util.InstantPanel;
import jeeb.lib.util.Settings;
import jeeb.lib.util.SmartColor;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.amapsim.model.SimItem;

/**
 * Draws the amapsim trees as the points of their architectures (written by gaspp), coloured by
 * tree, by scale or with the colours of the nodes, and optionally their bounding boxes.
 */
public class ArchiTreeListSketcher extends Sketcher {

	static {
		Translator.addBundle("jeeb.simeo.Labels");
	}

	/** Values (item ids or scales) not drawn. */
	public Set<Integer> visibleVetoes = new HashSet<Integer>();
	public SmartColor boundingBoxColor = new SmartColor(Color.GRAY);
	public boolean bboxEnabled = true;
	public int pointsSize = 2;
	/** 0: colour by item, 1: by scale, 2: colours of the nodes. */
	public int colorOption = 0;
	/**
	 * Indexed directly by value. While empty, getValueColor falls back to a hue per value.
	 */
	public List<Color> colorList = new ArrayList<Color>();
	/**
	 * Built lazily by the first display list, or by updateSceneOutline.
	 */
	public SceneOutline sceneOutline;

	private InstantPanel instantPanel;

	public ArchiTreeListSketcher() {
		super();
	}

	public ArchiTreeListSketcher(Object referent) {
		super(referent);
		// Only this constructor reads Settings; the no-arg one keeps the field defaults.
		pointsSize = Settings.getProperty("ArchiTreeListSketcher.pointsSize", pointsSize);
		bboxEnabled = Settings.getProperty("ArchiTreeListSketcher.bboxEnabled", bboxEnabled);
		colorOption = Settings.getProperty("ArchiTreeListSketcher.colorOption", colorOption);
	}

	/** Matches a non empty collection of amapsim trees. */
	@Override
	public boolean matchWith(Object referent) {
		// false for a non-collection, an empty collection, or any element that is not a SimItem.
		if (!(referent instanceof Collection) || ((Collection) referent).isEmpty()) {
			return false;
		}
		for (Object o : (Collection) referent) {
			if (!(o instanceof SimItem)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String getName() {
		return Translator.swap("ArchiTreeListSketcher");
	}

	@Override
	public String getAuthor() {
		return "A. Author";
	}

	@Override
	public String getDescription() {
		return Translator.swap("ArchiTreeListSketcher.description");
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public void store() {
		Settings.setProperty("ArchiTreeListSketcher.pointsSize", "" + pointsSize);
		Settings.setProperty("ArchiTreeListSketcher.bboxEnabled", "" + bboxEnabled);
		Settings.setProperty("ArchiTreeListSketcher.colorOption", "" + colorOption);
		reset();
	}

	public void resetColorOption(int option) {
		colorOption = option;
		// Vetoes hold item ids or scales depending on the option, so a new option must start with
		// none.
		visibleVetoes.clear();
		colorList.clear();
		reset();
	}

	/** The colour of a value (item id or scale): from the colour list, else a colour per value. */
	public SmartColor getValueColor(int value) {
		if (value >= 0 && value < colorList.size()) {
			return new SmartColor(colorList.get(value));
		}
		// Steps the hue by 0.618034 per value, so neighbouring values differ: value 1 gives hue
		// 0.618, value 2 gives 1.236 % 1 = 0.236.
		return new SmartColor(Color.getHSBColor((value * 0.618034f) % 1f, 0.7f, 0.8f));
	}

	/** Builds the outline of the trees drawn. */
	public void updateSceneOutline() {
		SceneOutline o = new SceneOutline();
		for (Item i : this.<Item> getItems()) {
			// Items without an architecture get no outline; the display list later finds no nodes
			// for them and skips them.
			if (i instanceof SimItem && ((SimItem) i).getArchiTree() != null) {
				o.addOutline(i.getItemId(), ((SimItem) i).getArchiTree());
			}
		}
		sceneOutline = o;
		reset();
	}

	@Override
	protected int createSceneDisplayList(GLAutoDrawable drawable) {
		if (sceneOutline == null) {
			updateSceneOutline();
		}
		GL2 gl = drawable.getGL().getGL2();
		int list = gl.glGenLists(1);
		gl.glNewList(list, GL2.GL_COMPILE);
		// Pushing and popping all attributes keeps the lighting and point-size changes inside this
		// list.
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glPointSize(pointsSize);
		for (Item i : this.<Item> getItems()) {
			// The item id names the drawing for GL picking.
			gl.glLoadName(i.getItemId());
			if (bboxEnabled) {
				// The box is drawn before the veto check, so a vetoed item still shows its box.
				EditoSketcher.drawBox(gl, i, boundingBoxColor);
			}
			// In option 0 a veto hides a whole item by id; in option 1 it hides nodes by scale.
			if (colorOption == 0 && visibleVetoes.contains(i.getItemId())) {
				continue;
			}
			Collection<OutlineNode> nodes = sceneOutline.getItemIdNodes(i.getItemId());
			if (nodes == null) {
				continue;
			}
			gl.glBegin(GL2.GL_POINTS);
			for (OutlineNode n : nodes) {
				if (colorOption == 1 && visibleVetoes.contains(n.getScale())) {
					continue;
				}
				Color c = colorOption == 0 ? getValueColor(i.getItemId())
						: colorOption == 1 ? getValueColor(n.getScale()) : n.getColor();
				gl.glColor3f(c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f);
				// Outline nodes are relative to their item, so the item's position is added.
				gl.glVertex3d(i.getX() + n.x, i.getY() + n.y, i.getZ() + n.z);
			}
			gl.glEnd();
		}
		gl.glPopAttrib();
		gl.glEndList();
		return list;
	}

	@Override
	public InstantPanel getInstantPanel() {
		if (instantPanel == null) {
			instantPanel = new ArchiTreeListSketcherPanel(this);
		}
		return instantPanel;
	}

}

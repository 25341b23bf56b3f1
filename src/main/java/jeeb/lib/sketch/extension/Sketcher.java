package jeeb.lib.sketch.extension;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchListener;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.util.InstantConfigurable;
import jeeb.lib.util.InstantPanel;

/**
 * Draws the items of one type of a SketchModel in a Panel3D. It is made with the collection of
 * items it is to draw (the referent, as for matchWith ()), then the SketcherManager plugs it on
 * its Panel3D (setPanel3D ()). It keeps its drawing in OpenGL display lists, made again on the
 * next draw after reset () or any change of its items; the scene list holds the item ids
 * (glLoadName) for picking.
 */
public abstract class Sketcher implements SketchListener, InstantConfigurable, ActionListener,
		Comparable {

	/** The type of the items to draw. */
	protected Type sketchType;

	protected SketchModel model;

	protected Panel3D panel3D;

	/** If true, the sketcher draws nothing. */
	protected boolean mute;

	/** The display lists must be made again before the next drawing. */
	protected boolean initPending = true;

	/** The display lists must be deleted and nothing drawn (model cleared). */
	protected boolean clearPending;

	/** If true, draws in lines instead of filled polygons. */
	protected boolean wireframe;

	/** Display list of the items, -1 if none. */
	protected int scene = -1;

	/** Display list of the selected items, -1 if none. */
	protected int selection = -1;

	/** Other display lists made by the subclass, deleted with the scene. */
	private List<Integer> displayLists = new ArrayList<Integer>();

	/** Told of the changes of the sketcher's options. */
	private List<ActionListener> actionListeners = new ArrayList<ActionListener>();

	/** Display list of the items in fast mode, -1 if none. */
	private int fastScene = -1;

	/** Fast mode: draws with createFastSceneDisplayList (e.g. while moving the camera). */
	private boolean fastMode;

	public Sketcher() {
	}

	/**
	 * The referent is the collection of items to draw, all of the same type.
	 */
	public Sketcher(Object referent) {
		if (referent instanceof Collection && !((Collection) referent).isEmpty()) {
			Object o = ((Collection) referent).iterator().next();
			if (o instanceof Item) {
				sketchType = ((Item) o).getType();
			}
		} else if (referent instanceof Type) {
			sketchType = (Type) referent;
		}
	}

	/** Plugs the sketcher on the panel and its model. */
	public void setPanel3D(Panel3D panel3D) {
		if (model != null) {
			model.removeSketchListener(this);
		}
		this.panel3D = panel3D;
		this.model = panel3D.getModel();
		model.addSketchListener(this);
		reset();
	}

	// -- extension

	/** True if the sketcher can draw the referent (a collection of items). */
	public abstract boolean matchWith(Object referent);

	public abstract String getName();

	public abstract String getAuthor();

	public abstract String getDescription();

	public abstract String getVersion();

	/** Called when the sketcher is shown to the user: it is drawn. */
	public void activate() {
		setMute(false);
	}

	/** Loads the options of the sketcher. */
	public void restore() {
	}

	/** Saves the options of the sketcher. */
	public void store() {
	}

	// -- state

	public Type getSketchType() {
		return sketchType;
	}

	/** The type of the items drawn. */
	public Type getType() {
		return sketchType;
	}

	public SketchModel getModel() {
		return model;
	}

	public Panel3D getPanel3D() {
		return panel3D;
	}

	/** The items of the sketcher's type in the model. */
	@SuppressWarnings("unchecked")
	public <T extends Item> Collection<T> getItems() {
		if (model == null || sketchType == null) {
			return new ArrayList<T>();
		}
		Collection<Item> items = model.getItems(sketchType);
		return items == null ? new ArrayList<T>() : (Collection<T>) items;
	}

	/** The selected items of the sketcher's type. */
	public Collection<Item> getSelection() {
		if (model == null) {
			return new ArrayList<Item>();
		}
		Collection<Item> sel = new ArrayList<Item>(model.getSelection());
		for (Iterator<Item> i = sel.iterator(); i.hasNext();) {
			Item item = i.next();
			if (sketchType == null || !sketchType.equals(item.getType())) {
				i.remove();
			}
		}
		return sel;
	}

	public boolean isMute() {
		return mute;
	}

	public void setMute(boolean mute) {
		this.mute = mute;
		repaint();
	}

	public boolean isWireframe() {
		return wireframe;
	}

	public void setWireframe(boolean wireframe) {
		this.wireframe = wireframe;
		reset();
	}

	/** GL_LINE in wireframe mode, else GL_FILL. */
	public int getGLMode(GL2 gl) {
		return wireframe ? GL2.GL_LINE : GL2.GL_FILL;
	}

	/** Polygon offset factor so that lines drawn over the polygons stay visible. */
	public float getOffset() {
		return wireframe ? 0f : 1f;
	}

	public void setFastMode(boolean fastMode) {
		this.fastMode = fastMode;
	}

	/** The display lists will be made again on the next drawing. */
	public void reset() {
		initPending = true;
		repaint();
	}

	private void repaint() {
		if (panel3D != null) {
			panel3D.repaint();
		}
	}

	/** Registers a display list of the subclass, to be deleted with the scene list. */
	protected void addDisplayList(int list) {
		displayLists.add(list);
	}

	// -- rendering

	/** Makes a display list drawing the items, each one under its item id (glLoadName). */
	protected abstract int createSceneDisplayList(GLAutoDrawable drawable);

	/** Makes a lighter display list for the fast mode, by default the scene list. */
	protected int createFastSceneDisplayList(GLAutoDrawable drawable) {
		return createSceneDisplayList(drawable);
	}

	/** Makes a display list drawing the selected items, -1 if none. */
	protected int createSelectionDisplayList(GLAutoDrawable drawable) {
		return -1;
	}

	private void deleteLists(GL2 gl) {
		if (scene > 0) {
			gl.glDeleteLists(scene, 1);
		}
		if (fastScene > 0 && fastScene != scene) {
			gl.glDeleteLists(fastScene, 1);
		}
		if (selection > 0) {
			gl.glDeleteLists(selection, 1);
		}
		for (int list : displayLists) {
			if (list > 0) {
				gl.glDeleteLists(list, 1);
			}
		}
		displayLists.clear();
		scene = -1;
		fastScene = -1;
		selection = -1;
	}

	/** Draws the items; makes the display lists again first if needed. */
	public void draw3D(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		if (clearPending) {
			deleteLists(gl);
			clearPending = false;
			initPending = true;
			return;
		}
		if (mute) {
			return;
		}
		boolean remake = initPending;
		if (remake) {
			deleteLists(gl);
			initPending = false;
		}
		// each scene list is made once, when first drawn in its mode
		if (fastMode) {
			if (fastScene <= 0) {
				fastScene = createFastSceneDisplayList(drawable);
			}
			if (fastScene > 0) {
				gl.glCallList(fastScene);
			}
		} else {
			if (scene <= 0) {
				scene = createSceneDisplayList(drawable);
			}
			if (scene > 0) {
				gl.glCallList(scene);
			}
		}
		if (remake) {
			selection = createSelectionDisplayList(drawable);
		}
		if (selection > 0) {
			gl.glCallList(selection);
		}
	}

	/** Draws the items for picking (their names are in the scene list). */
	public void drawForSelection(GLAutoDrawable drawable) {
		if (mute || initPending || scene <= 0) {
			return;
		}
		drawable.getGL().getGL2().glCallList(scene);
	}

	/**
	 * Returns the items of the sketcher having the given ids (Integers), in the order of the
	 * ids.
	 */
	public Collection select3D(Collection uniqueIds) {
		Set<Object> ids = new HashSet<Object>(uniqueIds);
		Collection<Item> result = new ArrayList<Item>();
		for (Item item : this.<Item> getItems()) {
			if (ids.contains(item.getItemId())) {
				result.add(item);
			}
		}
		return result;
	}

	// -- events

	/** Changes of the model make the display lists again. */
	@Override
	public void sketchHappening(SketchEvent e) {
		String t = e.getType();
		if (t.equals("model.cleared")) {
			clearPending = true;
			repaint();
		} else if (t.equals("model.initialized") || t.equals("items.added") || t.equals("items.removed")
				|| t.equals("items.updated") || t.equals("selection.changed")) {
			reset();
		}
	}

	public void addActionListener(ActionListener l) {
		actionListeners.add(l);
	}

	/** Tells the listeners of the sketcher (e.g. a change of its options). */
	public void notifyActionListeners(ActionEvent e) {
		for (ActionListener l : new ArrayList<ActionListener>(actionListeners)) {
			l.actionPerformed(e);
		}
	}

	/** From the instant panel: an option changed, the sketcher is drawn again. */
	@Override
	public void actionPerformed(ActionEvent evt) {
		reset();
	}

	/** The panel to set the options of the sketcher, null if none. */
	public abstract InstantPanel getInstantPanel();

	@Override
	public int compareTo(Object o) {
		if (!(o instanceof Sketcher)) {
			return -1;
		}
		return String.valueOf(getName()).compareTo(String.valueOf(((Sketcher) o).getName()));
	}

	@Override
	public String toString() {
		return getName();
	}

}

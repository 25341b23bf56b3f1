package jeeb.workspace.sunrapp.module.sunreditor.sketch;

import capsis.kernel.GModel;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchFacade;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.workspace.sunrapp.gui.MainFrame;
import jeeb.workspace.sunrapp.gui.SunRAppSketchLinker;
import jeeb.workspace.sunrapp.module.sunreditor.model.SunRModel;
import jeeb.workspace.sunrapp.module.sunreditor.model.SunRScene;

/**
 * Links the SunR editor model with the 3D sketch engine: shows the scene trees
 * in the 3D window and listens to the sketch events.
 */
public class SunRSketchLinker extends SunRAppSketchLinker<SunRScene, ArchiModel> {

	// Cache concerning types -----------//

	private boolean initialized = false;
	/**
	 * Stays null until init runs.
	 */
	private Set<Type> availableTypes;

	// General global -------------------//

	// 1. The user model
	private SunRModel userModel;

	// 2. The user scene
	private SunRScene userScene;

	// 3. The current ArchiModel
	private ArchiModel archiModel;

	// 4. Updated user objects
	private Collection updatedUserObjects;

	// 5. Updated items
	@SuppressWarnings("rawtypes")
	private Collection updatedItems;

	// Constructor --------------------//
	// ----------------------
	public SunRSketchLinker(GModel userModel) {
		// Requires a SunRModel, otherwise the cast throws ClassCastException.
		this.userModel = (SunRModel) userModel;
	}

	public Set<Type> getAvailableTypes() {
		return this.availableTypes;
	}

	/** one time only */
	private void init(SketchFacade facade) {

		this.availableTypes = new HashSet<Type>();

		this.initialized = true;
	}

	// ----------------------------------//
	// ---     SketchLinker INTERFACE  -------//
	// ----------------------------------//

	/**
	 * Capsis wants to display a sketch. Do whatever is needed to show the given
	 * userScene on the archiModel.
	 */

	public void updateSketch(SunRScene userScene, ArchiModel archiModel) throws Exception {
		// init runs only while initialized is false.
		if (!this.initialized) {
			this.init(archiModel.getFacade());
		}

		// Avoid listening to my own actions
		archiModel.setSketchLinker(this, null);
		// Kept so that getUserScene and getSketchModel return the last displayed pair.
		this.userScene = userScene;
		this.archiModel = archiModel;

		System.out.println();
		System.out.println("Editor Linker - update Sketch");
		System.out.println("Scene : ...   " + userScene);
		System.out.println("ArchiModel... " + archiModel);

		// Extract Architree
		ArchiTree scene = userScene.getScene();

		// 3.1 clear selection and memory
		archiModel.getUndoManager().undoableResetSelection(this);
		// Clearing the undo history drops entries that point into the previously shown tree.
		archiModel.getUndoManager().clearMemory();

		// 3.2 reset known types
		archiModel.getKnwonTypes().clear(); // clear all known types
		// and add again the types used here
		archiModel.addKnwonType(ArchiType.AXIS);
		archiModel.addKnwonType(ArchiType.INTERNODE);
		archiModel.addKnwonType(ArchiType.ANNUALSHOOT);
		archiModel.addKnwonType(ArchiType.GROWTHUNIT);
		archiModel.addKnwonType(ArchiType.LEAF);

		// Only these types, plus the ones above, are known after the reset.
		archiModel.addKnwonType(ArchiType.FRUIT);

		// 3.3 initialize architecture
		archiModel.initializeArchitecture(scene);

		// 3.4 set editable
		archiModel.setEditable(this, true);

		// 3.5 reset scene center
		Panel3D p3d = MainFrame.getInstance().getFrontEnd().getPanel3D();
		// The bounding box must be computed before the scene is recentered, so the center matches
		// the new tree.
		scene.computeBBox();
		p3d.getHandler().resetSceneCenter();

		// 3.6 update archiModel cache (to see the individual)
		if (userModel.getSettings().currentTreeIndex != -1) {
			// The index comes from the last "model.initialized" event, kept in the shared
			// settings.
			archiModel.updateCacheOn(archiModel.getIndividualTreeNode(userModel.getSettings().currentTreeIndex));

		}

		// done: enable listening the archimodel again
		archiModel.setSketchLinker(this, this);

	}

	/**
	 * Capsis wants to display a sketch of the given userObjects only. Not
	 * supported.
	 */

	public void updateSketch(SunRScene userScene, Collection userObjects, ArchiModel sketchModel) throws Exception {
		// Always throws, so only the whole-scene updateSketch can be used.
		throw new Exception("updateSketch (Collection userObjects, ArchiModel sketchModel) is not yet implemented in LIGSketchLinker");

	}

	/**
	 * Capsis wants to know which userObjects have been updated by the Sketch
	 * Engine.
	 */

	public Collection getUpdatedUserObjects() {
		return this.updatedUserObjects;
	}

	/**
	 * Capsis wants to know which items have been updated by the Sketch Engine.
	 */

	public Collection getUpdatedItems() {
		return this.updatedItems;
	}

	/**
	 * One of following events happened : model.initialized items.added
	 * items.removed items.updated selection.changed
	 */

	@SuppressWarnings("unchecked")
	public void sketchHappening(SketchEvent e) {

		// The model is taken from each event before dispatch, replacing the one stored by
		// updateSketch.
		this.archiModel = (ArchiModel) e.getModel();

		// Event types are matched by string, and unknown types are ignored.
		if (e.getType().equals("model.initialized")) {
			// archiModel is filled in: detect the current individual
			userModel.getSettings().currentTreeIndex = this.archiModel
					.getIndexOfIndividuInScene(this.archiModel.getArchiTree());

		} else if (e.getType().equals("items.added")) {
			// One or several items have been added

			Collection<Item> items = (Collection<Item>) e.getParameter();
			this.itemsAdded(this.archiModel, items);

		} else if (e.getType().equals("items.removed")) {
			// One or several items have been removed

			Collection<Item> items = (Collection<Item>) e.getParameter();
			this.itemsRemoved(this.archiModel, items);

		} else if (e.getType().equals("items.updated")) {
			// One or several items have been updated

			Collection<Item> items = (Collection<Item>) e.getParameter();
			this.itemsUpdated(this.archiModel, items);

		} else if (e.getType().equals("selection.changed")) {
			// Some items have been selected
			// Some selected items have been deselected

			Collection[] selection = (Collection[]) e.getParameter();
			// The parameter is a two-element array: [0] holds the selected items and [1] the
			// deselected ones.
			this.selectionChanged(this.archiModel, selection[0], selection[1]);

		}
	}

	/**
	 * A tree has been added. Nothing to do.
	 */
	private void treeAdded(ArchiModel archiModel, ArchiTree tree) {
	}

	/**
	 * One or several items have been added. Nothing to do.
	 */
	private void itemsAdded(ArchiModel archiModel, Collection<Item> items) {

	}

	/**
	 * One or several items have been removed. Nothing to do.
	 */
	private void itemsRemoved(ArchiModel archiModel, Collection<Item> items) {

	}

	/**
	 * One or several items have been updated. Nothing to do.
	 */
	private void itemsUpdated(ArchiModel archiModel, Collection<Item> items) {

	}

	/**
	 * Some items have been selected; some selected items have been deselected.
	 * Nothing to do.
	 */
	private void selectionChanged(ArchiModel newShapes, Collection<Item> selectedItems, Collection<Item> deselectedItems) {

	}

	public void destroy() {
		// nothing to release

	}

	public SunRModel getUserModel() {
		return this.userModel;
	}

	public SunRScene getUserScene() {
		return this.userScene;
	}

	public ArchiModel getSketchModel() {
		return this.archiModel;
	}

}

package jeeb.simeo.module.amapsim.sketch;

import capsis.kernel.GModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.kernel.AddInfo;
import jeeb.lib.sketch.kernel.SimpleAddInfo;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchFacade;
import jeeb.lib.sketch.kernel.SketchLinker;
import jeeb.lib.sketch.scene.item.SceneItem;
import jeeb.lib.sketch.scene.kernel.SceneModel;
import jeeb.lib.sketch.scene.terrain.Plane;
import jeeb.lib.util.Log;
import jeeb.lib.util.Notifiable;
import jeeb.lib.util.SetMap;
import jeeb.lib.util.Vertex3d;
import jeeb.simeo.module.amapsim.model.SimFpaType;
import jeeb.simeo.module.amapsim.model.SimInitialParameters;
import jeeb.simeo.module.amapsim.model.SimItem;
import jeeb.simeo.module.amapsim.model.SimModel;
import jeeb.simeo.module.amapsim.model.SimScene;

/**
 * Links a SimScene and its trees to a sketch SceneModel
 */
public class SimSketchLinker implements SketchLinker<SimScene, SceneModel>, Notifiable {

	private boolean initialized;
	private Set<Type> availableTypes;

	private SimModel userModel;
	private SimScene userScene;
	private SceneModel sceneModel;

	// It is possible to update the user scene 1 by 1 or all at once,
	// The updated objects and items are saved if some items must be refreshed
	// in the Sketch
	private Collection updatedUserObjects;
	private Collection updatedItems;

	public SimSketchLinker(GModel userModel) {
		this.userModel = (SimModel) userModel;
	}
	
	/**
	 * Factory - Available SceneObject types
	 */
	public Set<Type> getAvailableTypes() {
		return availableTypes;
	}

	private void init(SketchFacade facade) {
		availableTypes = new HashSet<Type>();
		availableTypes.add(new SimFpaType());

		initialized = true;
	}

	/**
	 * Factory - Fill a sketch model with an userScene
	 */
	public void updateSketch(SimScene simScene, SceneModel sceneModel)
			throws Exception {
		// Initialisation is lazy, so getAvailableTypes returns null until the first call to
		// updateSketch.
		if (!initialized) {
			init(sceneModel.getFacade());
		}

		// Make sure that all visual changes by this SketchLinker are not take into account
		sceneModel.setSketchLinker(this, null);
		
		userScene = simScene;
		this.sceneModel = sceneModel;

		System.out.println();
		System.out.println("Sim Linker - update Sketch");
		System.out.println("SimScene...   " + simScene);
		System.out.println("SceneModel... " + sceneModel);

		// The linker is detached at this point (see above). The items.added events fired by the
		// addItems calls below therefore do not come back through sketchHappening, which would add
		// the same trees to userScene a second time.
		sceneModel.clearModel(this);

		System.out.println("Cleared the sceneModel");
		System.out.println(sceneModel.toString2());

		// Terrain
		List<Vertex3d> vertices = simScene.getTerrainVertices();
		double altitude = simScene.getAltitude();

		Plane plane = new Plane(altitude, vertices);
		sceneModel.setTerrain(this, plane);

		// Trees
		//
		updatedUserObjects = new ArrayList<SimItem>();
		updatedItems = new ArrayList<Item>();
		if (simScene.getTrees() != null && !simScene.getTrees().isEmpty()) {
			// This copy is what getUpdatedUserObjects returns. If the scene has no trees, this
			// block is skipped and both updated collections stay empty.
			Collection<SimItem> trees = new ArrayList<SimItem>(simScene.getTrees());
			updatedUserObjects = trees;

			System.out.println("...#trees " + trees.size());

			// Each SimpleAddInfo carries one type, so the trees are grouped by type and added with
			// one addItems call per type. For example, trees of types A, A, B give two calls.
			SetMap<Type, SimItem> setMap = new SetMap<Type, SimItem>();
			// Order trees by SceneObject type
			for (SimItem tree : trees) {
				setMap.addObject(tree.getType(), tree);
			}

			// Manage adds by bunches
			Collection<Item> allItems = new ArrayList<Item>();

			for (Type type : setMap.keySet()) {

				// Bunch of trees with same type
				Collection<Item> items = new ArrayList<Item>();
				for (SimItem tree : setMap.getObjects(type)) {
					items.add(tree);
				}

				AddInfo addInfo = new SimpleAddInfo(type, items);
				sceneModel.addItems(this, addInfo);

				allItems.addAll(items);
			}

			// To notify what has been changed
			this.updatedItems = allItems;
		}

		System.out.println("Added the terrain and trees");
		System.out.println(sceneModel.toString2());

		// The selection reset is recorded as undoable, so the undo memory is cleared after it, not
		// before. This leaves no undo history across a full rebuild.
		sceneModel.getUndoManager().undoableResetSelection(this);
		sceneModel.getUndoManager().clearMemory();

		System.out.println("Reset selection and memory ");
		System.out.println();
		
		// Reconnect the sketch linker to the sketch model for incremental events
		sceneModel.setSketchLinker(this, this);

	}

	public void updateSketch(SimScene userScene, Collection userObjects,
			SceneModel sketchModel) throws Exception {
		throw new Exception("updateSketch (Collection userObjects, SceneModel sketchModel) is not yet implemented in SimSketchLinker");
	}

	public Collection getUpdatedUserObjects() {
		return updatedUserObjects;
	}

	public Collection getUpdatedItems() {
		return updatedItems;
	}

	/**
	 * Main entry: called when something happens in the sketchEditor
	 */
	public void sketchHappening(SketchEvent e) {
		e.beginTrace(this);

		// This field is replaced by each event's model, and notify later updates items in whatever
		// model this field last held.
		sceneModel = (SceneModel) e.getModel();

		// Event types are matched by string, and unknown types are ignored but still traced.
		if (e.getType().equals("items.added")) {

			Set<Item> items = (Set<Item>) e.getParameter();
			itemsAdded(sceneModel, items);

		} else if (e.getType().equals("items.removed")) {

			Set<Item> items = (Set<Item>) e.getParameter();
			itemsRemoved(sceneModel, items);

		} else if (e.getType().equals("items.updated")) {

			Set<Item> items = (Set<Item>) e.getParameter();
			itemsUpdated(sceneModel, items);

		} else if (e.getType().equals("selection.changed")) {

			// The parameter is a two-element array: the selected items first, then the deselected
			// ones.
			Set[] sets = (Set[]) e.getParameter();
			selectionChanged(sceneModel, sets[0], sets[1]);

		}

		// userScene is set only in updateSketch, so it must have run before any event arrives
		// here.
		System.out.println(userScene.getState());

		e.endTrace(this);
	}

	private void itemsAdded(SceneModel sceneModel, Set<Item> items) {
		// Prepare extra parameters for this model scene: for trees
		SimInitialParameters p = userModel.getSettings();

		for (Item i : items) {
			if (i instanceof SimItem) {
				SimItem tree = (SimItem) i;
				// The linker passes itself as the Notifiable and the tree as the caller request.
				// notify casts that request back to SceneItem to refresh it in the sketch.
				userScene.addTree(tree, p.gasppCreatesLig,
						p.gasppCreatesOpf, p.gasppCreatesMtg, this, tree);
			}
		}

		try {
			userScene.getStep().getProject().setSaved(false);
		} catch (Exception e) {
			// given scene is not attached to a project, no problem
		}
	}

	private void itemsRemoved(SceneModel sceneModel, Set<Item> items) {
		for (Item i : items) {
			if (i instanceof SimItem) {
				SimItem tree = (SimItem) i;
				userScene.removeTree(tree);
			}
		}

		try {
			userScene.getStep().getProject().setSaved(false);
		} catch (Exception e) {
			// given scene is not attached to a project, no problem
		}
	}

	private void itemsUpdated(SceneModel sceneModel, Set<Item> items) {
	}

	private void selectionChanged(SceneModel sceneModel, Set selectedItems,
			Set deselectedItems) {
	}


	// Returns the userModel that created this sketchLinker
	//
	public SimModel getUserModel() {
		return userModel;
	}

	// Returns the userScene for this sketchLinker
	//
	public SimScene getUserScene() {
		return userScene;
	}

	// Returns the sketchModel that was synchronized by this sketchLinker
	//
	public SceneModel getSketchModel() {
		return sceneModel;
	}

	public void destroy() {
		// Sub-components involved should be destroyed, such as listeners,...
		// here nothing
	}

	// Notifiable interface
	//
	public void notify(Object source, boolean success, Object callerRequest,
			Object result) {

		System.out.println("SimSketchLinker reveived a notification for "
				+ callerRequest);

		// Force sketchModel update
		//
		try {
			// A failed cast or update is logged and not rethrown.
			SceneItem item = (SceneItem) callerRequest;
			sceneModel.updateItem(this, item);

		} catch (Exception e) {
			Log.println(Log.ERROR, "SimSketchLinker.notify ()",
					"Exception when evaluation notification: source=" + source
							+ " success=" + success + " callerRequest="
							+ callerRequest + " result=" + result, e);
		}

	}

}

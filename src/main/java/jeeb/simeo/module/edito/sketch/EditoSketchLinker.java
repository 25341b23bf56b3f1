package jeeb.simeo.module.edito.sketch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.kernel.AddInfo;
import jeeb.lib.sketch.kernel.BuiltinType;
import jeeb.lib.sketch.kernel.SimpleAddInfo;
import jeeb.lib.sketch.kernel.SketchDeferredRefresher;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchLinker;
import jeeb.lib.sketch.scene.item.EmbeddingItem;
import jeeb.lib.sketch.scene.item.Polygon;
import jeeb.lib.sketch.scene.item.Polyline;
import jeeb.lib.sketch.scene.item.SketchSceneElement;
import jeeb.lib.sketch.scene.kernel.CustomType;
import jeeb.lib.sketch.scene.kernel.SceneFacade;
import jeeb.lib.sketch.scene.kernel.SceneModel;
import jeeb.lib.sketch.scene.terrain.DigitalElevationModel;
import jeeb.lib.util.Log;
import jeeb.lib.util.Notifiable;
import jeeb.lib.util.SetMap;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;
import jeeb.lib.util.heightmap.HeightMap;
import jeeb.simeo.module.edito.model.EditoMockup;
import jeeb.simeo.module.edito.model.EditoModel;
import jeeb.simeo.module.edito.model.EditoScene;

/**
 * The <code>EditoSketchLinker</code> provides an interface between an <code>EditoModel</code> / <code>EditoScene</code> and a sketch
 * <code>SceneModel</code>. It also receives refresh requests through notify (): a single item or the whole scene can be refreshed.
 */

public class EditoSketchLinker implements SketchLinker<EditoScene, SceneModel>, Notifiable {

	/**
	 * init runs once, on the first updateSketch; availableTypes stays null until then.
	 */
	private boolean initialized;
	private Set<Type> availableTypes;
	private EditoModel userModel;
	private EditoScene userScene;
	private SceneModel sceneModel;
	private Collection updatedUserObjects;
	private Collection updatedItems;

	public EditoSketchLinker(EditoModel userModel) {
		this.userModel = userModel;
	}

	public Set<Type> getAvailableTypes() {
		return availableTypes;
	}

	/**
	 * Initialize the <code>EditoSketchLinker</code> with only one type: <code>EditoType</code> (subtypes like EditoOpfType are
	 * derived from it by file name).
	 */
	private void init(SceneFacade facade) {
		availableTypes = new HashSet<Type>();
		availableTypes.add(new EditoType());

		try {
			// A failure here is ignored because updateSketch sets sceneModel just after init
			// returns.
			sceneModel = facade.getSketchModel();
		}
		catch (Exception e) {
			//no warning: normal
		}
		initialized = true;
	}

	/**
	 * Updates the given <code>SceneModel</code> as a representation of a user scene (<code>EditoScene</code>).
	 */
	public void updateSketch(EditoScene editoScene, SceneModel sceneModel) throws Exception {
		if (initialized == false) {
			//TODO: WHAT HAPPENS IF several user scenes are using this single sketch linker?
			init(sceneModel.getFacade());
		}
		// The model is rebuilt with null as the second argument, and this linker is set again only
		// at the very end. Keep that order around clearModel and addItems.
		sceneModel.setSketchLinker(this, null);
		userScene = editoScene;
		this.sceneModel = sceneModel;
		sceneModel.clearModel(this);
		//1) DEM, the relief:
		List<Vertex3d> vertices = editoScene.getTerrainVertices();
		HeightMap heightMap = editoScene.getHeightMap();

		DigitalElevationModel dem = new DigitalElevationModel(heightMap, vertices);

		sceneModel.setTerrain(this, dem);

		//our model is made of  <type1, itemWithMockup_1>, <type1, itemWithMockup_2> etc.	(or unknown type if the extension is not recognized...)

		//FIRST, WE FILL THE "MAP":
		Collection<EditoMockup> mockups = new ArrayList<EditoMockup>(editoScene.getElements());
		updatedUserObjects = mockups;
		SetMap<Type, Item> setMap = new SetMap<Type, Item>();
		//the mockups are added embedded in EmbeddingItems; the polylines are added separately below

		for (EditoMockup mockup : mockups) {
			// Each mockup gets its own type instance from its file name, and items are grouped
			// under the type they report.
			CustomType itemType = EditoType.getEditoType(mockup.getExternalFileName());
			EmbeddingItem i = new EmbeddingItem(mockup, itemType);
			setMap.addObject(i.getType(), i);
		}

		//then, we add non-embedded items (for the moment, only the polylines):
		if (editoScene.getLines() != null) {
			for (Polyline line : new ArrayList<Polyline>(editoScene.getLines())) {
				// Polygons come in the same list as polylines and are kept apart under a builtin
				// type named "Polygon".
				String tName = (line instanceof Polygon) ? "Polygon" : "Polyline";
				Type t = new BuiltinType(tName);
				setMap.addObject(t, line);
			}
		}

		//then, we effectively add all kinds of items to the model:
		Collection<Item> allItems = new ArrayList<Item>();
		// There is one addItems call per type, carrying every item of that type.
		for (Type type : setMap.keySet()) {
			Collection<Item> items = new ArrayList<Item>();
			for (Item i : setMap.getObjects(type)) {
				items.add(i);
			}
			AddInfo addInfo = new SimpleAddInfo(type, items);
			sceneModel.addItems(this, addInfo);
			allItems.addAll(items);
		}
		updatedItems = allItems;

		// The selection reset is done first and clearMemory second, so nothing from this rebuild,
		// the reset included, can be undone.
		sceneModel.getUndoManager().undoableResetSelection(this);

		sceneModel.getUndoManager().clearMemory();
		sceneModel.setSketchLinker(this, this);
	}

	/**
	 * NOT YET IMPLEMENTED: always throws an exception.
	 */
	public void updateSketch(EditoScene editoScene, Collection userObjects, SceneModel sketchModel) throws Exception {
		// This always throws; only the whole-scene variant is supported.
		throw new Exception(
				"updateSketch (EditoScene amsScene, Collection userObjects, SceneModel sketchModel) is not yet implemented in EditoSketchLinker");

	}

	/**
	 * Returns the mockups passed to the last updateSketch (EditoScene, SceneModel) call.
	 */
	public Collection getUpdatedUserObjects() {
		return updatedUserObjects;
	}

	/**
	 * Returns the <code>Items</code> added by the last updateSketch (EditoScene, SceneModel) call.
	 */
	public Collection getUpdatedItems() {
		return updatedItems;
	}

	/**
	 * Runs when modifications are occuring on the java sketch model: addition, removal, update or selection of items.
	 */
	public void sketchHappening(SketchEvent e) {
		e.beginTrace(this);
		sceneModel = (SceneModel) e.getModel();

		// Event types other than these four are ignored.
		if (e.getType().equals("items.added")) {
			Set<Item> items = (Set<Item>) e.getParameter();
			itemsAdded(sceneModel, items);
		}
		else if (e.getType().equals("items.removed")) {
			Set<Item> items = (Set<Item>) e.getParameter();
			itemsRemoved(sceneModel, items);
		}
		else if (e.getType().equals("items.updated")) {
			Set<Item> items = (Set<Item>) e.getParameter();
			itemsUpdated(sceneModel, items);
		}
		else if (e.getType().equals("selection.changed")) {
			// For selection changes the parameter is an array: [0] holds the selected items, [1]
			// the deselected ones.
			Set[] t = (Set[]) e.getParameter();
			selectionChanged(sceneModel, t[0], t[1]);
		}
		e.endTrace(this);
	}

	/**
	 * Runs when <code>SketchItems</code> have been added to the java sketch model.
	 */
	private void itemsAdded(SceneModel sceneModel, Set<Item> items) {
		try {
			userModel.getSettings();
			Notifiable refresher;
			int targetCount = items.size();
			// With several items, a SketchDeferredRefresher is given to addMockup. It is built
			// with updateAtTheEnd true and the item count. A single item notifies this linker
			// directly.
			if (targetCount > 1) {
				boolean updateAtTheEnd = true;
				String commandName = Translator.swap("EditoModel.loadingMockups");
				refresher = new SketchDeferredRefresher(this, this, updateAtTheEnd, commandName, targetCount);
			}
			else {
				refresher = this;
			}

			for (Item i : items) {
				if (i instanceof EmbeddingItem) {
					EditoMockup mockup = (EditoMockup) ((EmbeddingItem) i).getElement();
					userScene.addMockup(mockup, refresher, i);
				}
				if (i instanceof Polyline) {
					userScene.addLine((Polyline) i);
				}
			}
			// Any addition marks the project unsaved. Exceptions are only logged, so items before
			// a failing one stay in the user scene.
			userScene.getStep().getProject().setSaved(false);
		}
		catch (Exception e) {
			Log.println(Log.ERROR, "EditoSketchLinker.itemsAdded ()", "Exception during mockups addition: ", e);
		}
	}

	/**
	 * Runs when <code>SketchItems</code> have been removed from the java sketch model.
	 */
	private void itemsRemoved(SceneModel sceneModel, Set<Item> items) {
		userScene.getElements();
		for (Item i : items) {
			if (i instanceof EmbeddingItem) {
				EditoMockup userObject = (EditoMockup) ((EmbeddingItem) i).getElement();
				userScene.removeMockup(userObject);
			}
			if (i instanceof Polyline) {
				userScene.removeLine((Polyline) i);
			}
		}
		// Only a failure to mark the project unsaved is ignored; exceptions from the removal loop
		// reach the caller.
		try {

			userScene.getStep().getProject().setSaved(false);
		}
		catch (Exception e) {
			//ignored
		}
	}

	/**
	 * Runs when <code>SketchItems</code> have been updated in the java sketch model.
	 */
	private void itemsUpdated(SceneModel sceneModel, Set<Item> items) {/* TO IMPLEMENT*/
	}

	/**
	 * Runs when the selection in the java sketch model has changed.
	 */
	private void selectionChanged(SceneModel sceneModel, Set selectedItems, Set deselectedItems) {/* TO IMPLEMENT*/
	}

	/**
	 * Returns the linked <code>EditoModel</code>.
	 */
	public EditoModel getUserModel() {
		return userModel;
	}

	/**
	 * Returns the linked <code>EditoScene</code>, if any.
	 */
	public EditoScene getUserScene() {
		return userScene;
	}

	/**
	 * Returns the <code>SceneModel</code>, if known.
	 */
	public SceneModel getSketchModel() {
		return sceneModel;
	}

	/**
	 * Nothing to release.
	 */
	public void destroy() {}

	/**
	 * Refresh either an individual object (the request being an Item, or a mockup embedded in an Item) or, failing that, the whole scene.
	 */
	public void notify(Object source, boolean success, Object request, Object result) {
		// Notifications that arrive before the first updateSketch are dropped.
		if (sceneModel == null) {
			System.out.println("EditoSketchLinker notify (): too early (sceneModel == null: updateSketch () was not called yet), passed");
			return;
		}

		StatusDispatcher.print(Translator.swap("EditoSketchLinker.refreshingTheScene") + "...");
		try {
			//1st: we try to refresh the request as an Item
			if (request == null) {
				throw new Exception("General refresh needed");
			}
			Item item = (Item) request;
			System.out.println("EditoSketchLinker notify ()... 1st option: request is an Item: " + request);
			sceneModel.updateItem(this, item);
			StatusDispatcher.print(Translator.swap("Shared.ready"));

		}
		catch (Exception e) {
			//2nd: check if the request is IN an Item
			try {
				if (request == null) {
					throw new Exception("General refresh needed");
				}
				boolean updateDone = false;
				Iterator i = sceneModel.getAllItems().iterator();
				while (i.hasNext()) {
					Object o = i.next();
					if (o instanceof EmbeddingItem == false) {
						continue;
					}
					EmbeddingItem ei = (EmbeddingItem) o;
					SketchSceneElement sse = ei.getElement();
					// Only an item whose embedded element is an EditoMockup equal to the request
					// is refreshed, and the loop stops at the first match.
					if (sse instanceof EditoMockup && sse.equals(request)) {
						System.out
								.println("EditoSketchLinker notify ()... 2nd option: request is EMBEDDED in an Item: " + ei);
						sceneModel.updateItem(this, ei);
						updateDone = true;
						break;
					}
				}
				// When no embedded mockup matches, the whole scene is refreshed.
				if (updateDone == false) {
					throw new Exception();
				}
				StatusDispatcher.print(Translator.swap("Shared.ready"));

			}
			catch (Exception e2) {
				//3rd: refresh the whole scene
				try {
					System.out.println("EditoSketchLinker notify ()... 3rd option: request is NOT an Item: " + request);
					// The items are copied into a new set before being passed to updateItems.
					sceneModel.updateItems(this, new HashSet(sceneModel.getAllItems()));
					Log.println(Log.INFO, "EditoSketchLinker.notify ()", "Updated the whole scene: Passed");
					StatusDispatcher.print(Translator.swap("Shared.ready"));
				}
				catch (Exception e3) {
					Log.println(Log.WARNING, "EditoSketchLinker.notify ()",
							"(1) updateItem() failed, source=" + source + " success=" + success + " callerRequest=" + request
									+ " result=" + result, e);
					Log.println(Log.WARNING, "EditoSketchLinker.notify ()",
							"(2) updateItems(whole scene) also failed", e3);

					// The status bar is set back to ready on every path, even when every refresh
					// fails.
					StatusDispatcher.print(Translator.swap("Shared.ready"));
				}
			}
		}
	}
}

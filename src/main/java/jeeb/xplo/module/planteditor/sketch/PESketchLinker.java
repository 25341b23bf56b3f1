/*
 * Keeps a plant-editor model and its scene in step with an archi sketch model. updateSketch pushes
 * the scene and geometry builders into the archi model, along with the user model's known types,
 * used types and attribute map. Where the user model has no used types or no attribute map, it
 * takes them from the archi model instead, and then the linker registers itself. Later sketch
 * events come back through sketchHappening, which copies the tree index, attribute map and types
 * from the archi model into the user model. Item and selection events go to handlers whose bodies
 * are empty.
 */
package jeeb.xplo.module.planteditor.sketch;

import capsis.kernel.GModel;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchFacade;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.gui.XploSketchLinker;
import jeeb.xplo.module.planteditor.model.PEModel;
import jeeb.xplo.module.planteditor.model.PEScene;

/**
 * Links the plant editor model and scene to the archi sketch model.
 */
public class PESketchLinker extends XploSketchLinker<PEScene, ArchiModel> {

	/**
	 * False until the first updateSketch call, which runs init once.
	 */
	private boolean initialized;

	/**
	 * Null until the first updateSketch call, after which it is an empty set.
	 */
	private Set<Type> availableTypes;
	private PEModel userModel;
	private PEScene userScene;

	private ArchiModel archiModel;

	// Values that have changed during last sketchHappenings handling
	private Collection updatedUserObjects;
	private Collection updatedItems;

	public PESketchLinker(GModel userModel) {
		this.userModel = (PEModel) userModel;
	}

	@Override
	public Set<Type> getAvailableTypes() {
		return availableTypes;
	}

	private void init(SketchFacade facade) {
		availableTypes = new HashSet<>();
		initialized = true;
	}

	@Override
	public void updateSketch(PEScene userScene, ArchiModel archiModel) throws Exception {

		if (!initialized) {
			init(archiModel.getFacade());
		}

		// update Model
		archiModel.setSketchLinker(this, null);

		// The linker was registered just above with a null second argument; it is registered with
		// itself as the second argument only at the end, after the archi model is set up.
		this.userScene = userScene;
		this.archiModel = archiModel;

		System.out.println();
		System.out.println("Editor Linker - update Sketch");
		System.out.println("LIGScene...   " + userScene);
		System.out.println("ArchiModel... " + archiModel);

		// Scene
		ArchiTree scene = userScene.getScene();

		archiModel.setGeometryBuilder(userModel.getGeometryBuilder(), userModel.getMeshBuilder(),
				userModel.enableDefaultGeometry);

		// Clears the selection and the undo memory left from any earlier scene before the
		// architecture is rebuilt.
		archiModel.getUndoManager().undoableResetSelection(this);
		archiModel.getUndoManager().clearMemory();

		// Known types are rebuilt from the user model; when that set is empty it is first seeded
		// with six default types, so the archi model never receives an empty set.
		archiModel.getKnwonTypes().clear();

        if(userModel.getKnownArchiTypes().isEmpty()) {
		    userModel.getKnownArchiTypes().add(ArchiType.AXIS);
            userModel.getKnownArchiTypes().add(ArchiType.INTERNODE);
            userModel.getKnownArchiTypes().add(ArchiType.ANNUALSHOOT);
            userModel.getKnownArchiTypes().add(ArchiType.GROWTHUNIT);
            userModel.getKnownArchiTypes().add(ArchiType.LEAF);
            userModel.getKnownArchiTypes().add(ArchiType.FRUIT);
        }

		archiModel.setKnownArchiTypes(userModel.getKnownArchiTypes());

		archiModel.initializeArchitecture(scene);

		// The user model's values win when present; otherwise the values computed by
		// initializeArchitecture are copied back, so both sides agree afterwards. Attribute maps
		// are copied into new LinkedHashMap instances, which keeps key order and avoids sharing
		// one map object.
		if (userModel.getUsedArchiTypes() != null)
			archiModel.setUsedArchiTypes(userModel.getUsedArchiTypes());
		else {
			userModel.setUsedArchiTypes(archiModel.getUsedArchiTypes());
		}
		
		if (userModel.getAttributeMap() != null) {
			archiModel.setAttributeMap(new LinkedHashMap<>(userModel.getAttributeMap()));
		}
		else {
			userModel.setAttributeMap(new LinkedHashMap<>(archiModel.getAttributeMap()));
		}

		// MVC
		MainFrame.getInstance().getFrontEnd().getPanel3D();

		// After the bounding box is computed, the shown tree is set only when currentTreeIndex is
		// not -1, and only then is the linker fully registered.
		scene.computeBBox();

		// set shown tree
		if (userModel.getSettings().currentTreeIndex != -1)
			archiModel.updateCacheOn(archiModel.getIndividualTreeNode(userModel.getSettings().currentTreeIndex));
		
		// Ready
		archiModel.setSketchLinker(this, this);

	}

	@Override
	public void updateSketch(PEScene userScene, Collection userObjects, ArchiModel sketchModel) throws Exception {
		// This always throws; only the whole-scene updateSketch is supported.
		throw new Exception("updateSketch (Collection userObjects, ArchiModel sketchModel) is not yet "
				+ "implemented in LIGSketchLinker");
	}

	@Override
	public Collection getUpdatedUserObjects() {
		return updatedUserObjects;
	}

	@Override
	public Collection getUpdatedItems() {
		return updatedItems;
	}

	@Override
	public void sketchHappening(SketchEvent event) {
		// The model is taken from each event and replaces the one stored by updateSketch.
		archiModel = (ArchiModel) event.getModel();

		// On model.initialized, the index of the current archi tree within the scene is stored in
		// the settings, and updateSketch later uses it to choose the shown tree.
		if (event.getType().equals("model.initialized")) {
			userModel.getSettings().currentTreeIndex = archiModel
					.getIndexOfIndividuInScene(archiModel.getArchiTree());
		} else if (event.getType().equals("items.added")) {
			Collection<Item> items = (Collection<Item>) event.getParameter();
			itemsAdded(archiModel, items);
		} else if (event.getType().equals("items.removed")) {
			Collection<Item> items = (Collection<Item>) event.getParameter();
			itemsRemoved(archiModel, items);
		} else if (event.getType().equals("items.updated")) {
			Collection<Item> items = (Collection<Item>) event.getParameter();
			itemsUpdated(archiModel, items);
		} else if (event.getType().equals("selection.changed")) {
			// The parameter is a two-element array, with the selected items first and the
			// deselected items second.
			Collection[] selection = (Collection[]) event.getParameter();

			selectionChanged(archiModel, selection[0], selection[1]);
		} else if (event.getType().equals("attribute.add") ||
				event.getType().equals("attribute.remove") ||
				event.getType().equals("attribute.edit")) {
			// Any attribute add, remove or edit replaces the user model's map with a fresh copy of
			// the archi model's map.
			this.userModel.setAttributeMap(new LinkedHashMap<>(archiModel.getAttributeMap()));
		} else if (event.getType().equals("type.update")) {
			// A type update copies both the used and the known types into new LinkedHashSets, so
			// the user model holds its own ordered copies.
			this.userModel.setUsedArchiTypes(new LinkedHashSet<>(archiModel.getUsedTypes()));
			userModel.setKnownArchiTypes(new LinkedHashSet<>(archiModel.getKnwonTypes()));
		}
	}

	private void treeAdded(ArchiModel archiModel, ArchiTree tree) {
	}
	/**
	 * Methods to run after sketchHappening In fact, more or less, these are empty
	 * methods...
	 */
	private void itemsAdded(ArchiModel archiModel, Collection<Item> items) {
	}

	private void itemsRemoved(ArchiModel archiModel, Collection<Item> items) {
	}

	private void itemsUpdated(ArchiModel archiModel, Collection<Item> items) {
	}

	private void selectionChanged(ArchiModel archiModel, Collection<Item> selectedItems,
			Collection<Item> deselectedItems) {
	}

	@Override
	public PEModel getUserModel() {
		return userModel;
	}

	@Override
	public PEScene getUserScene() {
		return userScene;
	}

	@Override
	public ArchiModel getSketchModel() {
		return archiModel;
	}

	@Override
	public void destroy() {
		// nothing to do
	}
}

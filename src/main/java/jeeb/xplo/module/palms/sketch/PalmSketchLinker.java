package jeeb.xplo.module.palms.sketch;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchFacade;
import jeeb.lib.structure.ArchiTree;
import jeeb.xplo.gui.XploSketchLinker;
import jeeb.xplo.module.palms.model.PalmModel;
import jeeb.xplo.module.palms.model.PalmScene;

/**
 * A SketchLinker cares about the relation between a capsis module and the
 * sketch module.
 * 
 */
public class PalmSketchLinker extends
		XploSketchLinker<PalmScene, ArchiModel> {

	/**
	 * Becomes true after init, so init runs only on the first updateSketch.
	 */
	private boolean initialized;
	/**
	 * Null until the first updateSketch, then an empty set, since no types are registered.
	 */
	private Set<Type> availableTypes;
	private PalmModel userModel;
	private PalmScene userScene;
	private ArchiModel archiModel;
	/**
	 * Never assigned in this class, so both getters return null.
	 */
	private Collection updatedUserObjects;
	private Collection updatedItems;
	
	/**
	 * Constructor
	 */
	public PalmSketchLinker(PalmModel userModel) {
		this.userModel = userModel;
	}

	/**
	 * Sketch calls this method to retrieve linked user object types
	 */
	@Override
	public Set<Type> getAvailableTypes() {
		return availableTypes;
	}

	/**
	 * Called once (first call to updateSketch())
	 */
	private void init(SketchFacade facade) {
		// Build & register available types
		availableTypes = new HashSet<Type>();

		initialized = true;
	}

	/**
	 * This method builds a sketch model from a user model
	 */
	@Override
	public void updateSketch(PalmScene userScene, ArchiModel archiModel)
			throws Exception {

		// The facade is taken from the first archi model received.
		if (!initialized) {
			init(archiModel.getFacade());
		}

		// This is a local model.
		// Register here an archiModel to 'this' linker
		archiModel.setSketchLinker(this, null);

		this.userScene = userScene;
		this.archiModel = archiModel;

		System.out.println();
		System.out.println("Palm Linker - update Sketch");

		System.out.println("PalmScene...   " + userScene);
		System.out.println("ArchiModel... " + archiModel);

		ArchiTree plant = userScene.getScene();
		// Reads the plant of the user model, so computeInitialScene must have run first; the
		// builder is set before the architecture is rebuilt.
		archiModel.setGeometryBuilder(userModel.plant.builder,null);
		// Reset selection
		archiModel.getUndoManager().undoableResetSelection(this);

		// Clear memory
		archiModel.getUndoManager().clearMemory();

		// Rebuild architecture
		archiModel.initializeArchitecture(plant);
	}

	/**
	 * [This method completes the previous one by offering to build a sketch
	 * model only with selected objects in a user model]
	 */
	@Override
	public void updateSketch(PalmScene scene, Collection userObjects,
			ArchiModel sketchModel) throws Exception {
		// Always throws: only the whole-scene update is supported.
		throw new Exception(
				"updateSketch (Collection userObjects, ArchiModel sketchModel) "
						+ "is not yet implemented in SFSketchLinker");
	}

	/**
	 * This method gives the linked user objects which needed to be updated
	 * after an operation a sketchModel.
	 */
	@Override
	public Collection getUpdatedUserObjects() {
		return updatedUserObjects;
	}

	/**
	 * This method gives the linked geometrical objects which needed to be
	 * updated in the views, after an operation a sketchModel.
	 */
	@Override
	public Collection getUpdatedItems() {
		return updatedItems;
	}

	/**
	 * An event from sketch happened: keeps the sketch model of the event.
	 */
	@Override
	public void sketchHappening(SketchEvent e) {
		// The sketch model of the last event replaces the one kept from updateSketch.
		archiModel = (ArchiModel) e.getModel();
	}

	private void itemsAdded(ArchiModel archiModel, Set<Item> items) {

	}

	private void itemsRemoved(ArchiModel archiModel, Set<Item> items) {

	}

	private void itemsUpdated(ArchiModel archiModel, Set<Item> items) {

	}

	private void selectionChanged(ArchiModel archiModel,
			Set selectedItems, Set deselectedItems) {

	}

	@Override
	public PalmModel getUserModel() {
		return userModel;
	}

	@Override
	public PalmScene getUserScene() {
		return userScene;
	}

	@Override
	public ArchiModel getSketchModel() {
		return archiModel;
	}

	@Override
	public void destroy() {
		
	}

}

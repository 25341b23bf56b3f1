package jeeb.xplo.module.principes.sketch;

import capsis.kernel.GModel;

import java.util.Collection;
import java.util.Set;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchFacade;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.workspace.principes.PTPlant;
import jeeb.xplo.gui.XploSketchLinker;
import jeeb.xplo.module.principes.model.PTModel;
import jeeb.xplo.module.principes.model.PTScene;

public class PTSketchLinker extends XploSketchLinker<PTScene, ArchiModel> {
	/**
	 * Set once, so the facade of the first ArchiModel is kept for every later model.
	 */
	private boolean initialized; // set in init ()
	private Set<Type> availableTypes;
	private PTModel userModel;
	private PTScene userScene;
	private ArchiModel archiModel;
	private Collection updatedUserObjects;
	private Collection updatedItems;
	private SketchFacade facade;

	public PTSketchLinker(GModel userModel) {
		// The model must be a PTModel, because its geometry builders are read in updateSketch.
		this.userModel = (PTModel) userModel;
	}

	@Override
	public Set<Type> getAvailableTypes() {
		return availableTypes;
	}

	private void init(SketchFacade facade) {
		initialized = true; // avoid next init attempt
		this.facade = facade;
	}

	/**
	 * Used when move from GScene to ArchiModel.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void updateSketch(PTScene userScene, ArchiModel archiModel) throws Exception {

		if (!initialized)
			init(archiModel.getFacade()); // uses the first model to init this
											// linker

		archiModel.setSketchLinker(this, null);

		// 1. set current scene and model
		this.userScene = userScene;
		// Can later be replaced by sketchHappening, so getSketchModel returns the last model seen.
		this.archiModel = archiModel;

		// What is inside of my scene ?
		System.out.println();
		System.out.println("PT Linker - update Sketch");
		System.out.println("PTScene...   " + userScene);
		System.out.println("ArchiModel... " + archiModel);

		// This gets the plant architecture that was put inside the scene:
		// (was already done in Initialization)
		ArchiTree plant = userScene.getScene();

		// 2. fill archiModel with user scene
		archiModel.setGeometryBuilder(userModel.getBuilder(), userModel.getMeshBuilder());

		// *** Mandatory, archiModel requires this: ***

		// This is mandatory so that undo/redo works (tech. reason)
		archiModel.getUndoManager().undoableResetSelection(this);
		// to clear the undo/redo archiModel's history
		archiModel.getUndoManager().clearMemory();

		// Initialize the archiModel with the plant archiTree object:
		archiModel.initializeArchitecture(plant);// This method sets both the
													// ArchitectureAspect and
													// GeometryAspect

		// Avoid mixing SCENE with other object types for the selection:
		facade.getSketcherManager().setVisibleType(ArchiType.SCENE, false);
		// Hide the palm tree types from the sketcher manager:
		facade.getSketcherManager().setVisibleType(PTPlant.PALMTREE, false);
		// These settings are applied again on each update, on the shared facade.
		facade.getSketcherManager().setVisibleType(PTPlant.NERVURE_ELEMENT, false);
		facade.getSketcherManager().setVisibleType(PTPlant.SPIKELET_ELEMENT, false);
		facade.getSketcherManager().setVisibleType(PTPlant.PINNAE2_ELEMENT, false);
		facade.getSketcherManager().setVisibleType(PTPlant.PINNAE1_ELEMENT, false);
		facade.getSketcherManager().setVisibleType(PTPlant.STALK_ELEMENT, false);
		facade.getSketcherManager().setVisibleType(PTPlant.ARROW_ELEMENT, false);

	}

	@Override
	public void updateSketch(PTScene userScene, Collection userObjects, ArchiModel sketchModel) throws Exception {
		throw new Exception(
				"updateSketch (Collection userObjects, ArchiModel sketchModel) is not yet implemented in SFSketchLinker");

	}

	@Override
	public Collection getUpdatedUserObjects() {
		return updatedUserObjects;
	}

	@Override
	public Collection getUpdatedItems() {
		return updatedItems;
	}

	// Linker is a SketchListener : exists as long as this object exists.
	@Override
	public void sketchHappening(SketchEvent e) {

		// Get current ArchiModel if any
		archiModel = (ArchiModel) e.getModel();

	}

	@SuppressWarnings("unchecked")
	private void itemsAdded(ArchiModel archiModel, Set<Item> items) {
	}

	@SuppressWarnings("unchecked")
	private void itemsRemoved(ArchiModel archiModel, Set<Item> items) {

	}

	@SuppressWarnings("unchecked")
	private void itemsUpdated(ArchiModel archiModel, Set<Item> items) {

	}

	private void selectionChanged(ArchiModel archiModel, Set selectedItems, Set deselectedItems) {

	}

	@Override
	public PTModel getUserModel() {
		return userModel;
	}

	@Override
	public PTScene getUserScene() {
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

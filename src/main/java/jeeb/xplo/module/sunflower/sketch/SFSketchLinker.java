/*
 * Links one sunflower scene to an ArchiModel sketch. Each whole-scene updateSketch registers this
 * linker on the sketch model and records the scene and model. It then hands over the model's
 * geometry builder, drops the current selection and undo memory, and loads the scene's
 * architecture tree. Sketch events only refresh which model getSketchModel returns.
 */
package jeeb.xplo.module.sunflower.sketch;

import java.util.Collection;
import java.util.Set;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchFacade;
import jeeb.lib.structure.ArchiTree;
import jeeb.xplo.gui.XploSketchLinker;
import jeeb.xplo.module.sunflower.model.SFModel;
import jeeb.xplo.module.sunflower.model.SFScene;

public class SFSketchLinker extends XploSketchLinker<SFScene, ArchiModel> {

	
	
	/**
	 * Set by init on the first updateSketch, so the facade is taken only once.
	 */
	private boolean initialized;
	
	private Set<Type> availableTypes;
	
	private SFModel userModel;
	private SFScene userScene;
	private ArchiModel archiModel;
	private Collection updatedUserObjects;
	private Collection updatedItems;
	private SketchFacade facade;
	

	// constructor
	public SFSketchLinker(SFModel userModel) { 
		
		this.userModel = userModel;
	
	}
	
	@Override
	public Set<Type> getAvailableTypes() {
		return this.availableTypes;
	}
	
	
	private void init(SketchFacade facade){
		this.initialized=true;
	 	this.facade = facade;		
	}
	
	
	@Override
	public void updateSketch(SFScene userScene, ArchiModel archiModel) throws Exception {
		
		// The facade comes from the first ArchiModel seen and is kept even if later calls pass
		// another model.
		if (!this.initialized){
			init(archiModel.getFacade());
			
		}
		
		
		// first of all, set the sketch linker to the sketch model <=> set a reference to the userModel
		archiModel.setSketchLinker(this, null);
		
		this.userScene = userScene;
		this.archiModel = archiModel;
		

		// Debug
		System.out.println();
		System.out.println("SF Linker - update Sketch");
		System.out.println("SFScene...   " + userScene);
		System.out.println("ArchiModel... " + archiModel);
		ArchiTree plant = userScene.getScene();
		// SFModel's builder stays null until computeInitialScene has run on that model, so the
		// builder given to the sketch depends on that call having happened.
		archiModel.setGeometryBuilder(userModel.getBuilder(), null);

		// Selection and undo history from the previous scene are cleared before the new tree
		// replaces the architecture.
		archiModel.getUndoManager().undoableResetSelection(this);
		archiModel.getUndoManager().clearMemory();
		archiModel.initializeArchitecture(plant);
	}
	
	

	@Override
	public void updateSketch(SFScene userScene, Collection userObjects, ArchiModel sketchModel) throws Exception {
		// Only the whole-scene overload does any work; a partial update by collection always fails
		// with this exception.
		throw new Exception("updateSketch (Collection userObjects, ArchiModel sketchModel) is not yet implemented in SFSketchLinker");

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
	public void sketchHappening(SketchEvent e) {	
		
		// Keeps getSketchModel pointing at the model that sent the latest event.
		this.archiModel = (ArchiModel) e.getModel();
	}

	private void itemsAdded(ArchiModel archiModel, Set<Item> items) {

	}
	
	private void itemsRemoved(ArchiModel archiModel, Set<Item> items) {

	}
	
	private void itemsUpdated(ArchiModel archiModel, Set<Item> items) {

	}
	
	private void selectionChanged(ArchiModel archiModel, Set selectedItems, Set deselectedItems) {

	}

	@Override
	public SFModel getUserModel() {
		return userModel;
	}

	@Override
	public SFScene getUserScene() {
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

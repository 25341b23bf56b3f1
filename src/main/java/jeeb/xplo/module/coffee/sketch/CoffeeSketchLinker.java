package jeeb.xplo.module.coffee.sketch;

import capsis.kernel.GModel;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchFacade;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.xplo.gui.XploSketchLinker;
import jeeb.xplo.gui.view.browser.ArchiNodeNameBuilder;
import jeeb.xplo.module.coffee.model.CoffeeModel;
import jeeb.xplo.module.coffee.model.CoffeeScene;

/**
 * Rebuilds the architecture sketch from a coffee scene whenever updateSketch is called.
 */
public class CoffeeSketchLinker extends XploSketchLinker<CoffeeScene, ArchiModel>{

	private boolean initialized;
	private Set<Type> availableTypes;

	private CoffeeModel userModel;

	private CoffeeScene userScene;
	public ArchiModel archiModel;
	private Collection updatedUserObjects;
	private Collection updatedItems;


	public CoffeeSketchLinker(GModel userModel) {
		this.userModel = (CoffeeModel) userModel;
		
	}

	public Set<Type> getAvailableTypes () {
		return availableTypes;
	}

	// Initialize updater
	private void init (SketchFacade facade) {
		// availableTypes stays null until the first updateSketch.
		availableTypes = new HashSet<Type> ();

		initialized = true;
	}
	

	  

	
	@SuppressWarnings("null")
	public void updateSketch (CoffeeScene userScene, ArchiModel archiModel) throws Exception {			
		
		// Initialize lazily
		if (!initialized) {
			// Initialisation runs only once per linker.
			init (archiModel.getFacade());
		}					
		// Add some decorations to the model which do not come from the
		// interactions performed by the user (specific dialogs)
		archiModel.setSketchLinker (this, null);
		
		
		

		// The latest scene and model are kept for the getters and for sketchHappening.
		this.userScene = userScene;
		this.archiModel = archiModel;
		
		System.out.println ();
		System.out.println ("Editor Linker - update Sketch");
		System.out.println ("LIGScene...   " + userScene);
		System.out.println ("ArchiModel... " + archiModel);
		
		
		ArchiTree plant = userScene.getScene();
		
		DefaultGeometryBuilder builder = new DefaultGeometryBuilder();

		// Set the default geometry builder to the model
		// (and change default settings, optional)
		archiModel.setGeometryBuilder (builder, null);

		// Name builder
		ArchiNodeNameBuilder.getInstance().setAttributeName("File");
		ArchiNodeNameBuilder.getInstance().setDisplayIndex(false);
		
		// The selection and undo history are cleared before the new plant is loaded into the
		// model.
		archiModel.getUndoManager().undoableResetSelection(this);
		
		// Forget old graph
		archiModel.getUndoManager ().clearMemory ();
		
		
		archiModel.initializeArchitecture(plant);
		
		System.out.println("Added the plant");

		// Add some decorations to the model which do not come from the
		// interactions performed by the user (specific dialogs)
		archiModel.setSketchLinker (this, this);
	}
	/**
	 * Not implemented: always throws.
	 */
	public void updateSketch (CoffeeScene userScene, Collection userObjects, ArchiModel sketchModel) throws Exception {
		throw new Exception("updateSketch (Collection userObjects, ArchiModel sketchModel) is not yet implemented in LIGSketchLinker");

	}

	/**
	 * updatedUserObjects and updatedItems are never assigned in this class, so both getters return
	 * null.
	 */
	public Collection getUpdatedUserObjects(){
		return this.updatedUserObjects;
	}

	public Collection getUpdatedItems(){
		return this.updatedItems;
	}

	// Keeps track of the model the event comes from
	//
	public void sketchHappening (SketchEvent e) {
		// The event's model must be an ArchiModel; it replaces the stored one.
		archiModel = (ArchiModel) e.getModel ();
	}
	
	private void itemsAdded (ArchiModel archiModel, Set<Item> items) {		
	}
	
	private void itemsRemoved (ArchiModel archiModel, Set<Item> items) {		
	}

	private void itemsUpdated (ArchiModel archiModel, Set<Item> items) {		
		
	}

	private void selectionChanged (ArchiModel archiModel, Set selectedItems, Set deselectedItems) {		
		
	}

	@Override
	public CoffeeModel getUserModel() {
		return this.userModel;
	}

	@Override
	public CoffeeScene getUserScene() {
		return this.userScene;
	}

	@Override
	public ArchiModel getSketchModel() {
		return this.archiModel;
	}

	@Override
	public void destroy() {
		
	}		
	
	
}

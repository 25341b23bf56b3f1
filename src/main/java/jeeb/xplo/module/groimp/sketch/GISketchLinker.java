/*
 * Pushes a GroImp scene into a sketch ArchiModel. On the first updateSketch it creates an empty
 * type set. It then registers itself as the model's linker, stores the scene and model, prints
 * both, and installs the user model's geometry and mesh builders. It resets the selection, clears
 * undo memory and rebuilds the architecture from the scene's ArchiTree. Sketch events only replace
 * the stored model reference, and the collection-based update always throws.
 */
package jeeb.xplo.module.groimp.sketch;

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
import jeeb.xplo.module.groimp.model.GIModel;
import jeeb.xplo.module.groimp.model.GIScene;

/**
 * Links a GroImp scene to the sketch ArchiModel.
 *
 */
public class GISketchLinker extends XploSketchLinker<GIScene, ArchiModel> {


	/**
	 * Set by init so that the type set is created only once, on the first updateSketch call.
	 */
	private boolean initialized;
	private Set<Type> availableTypes;
	
	private GIModel userModel;
	private GIScene userScene;
	private ArchiModel archiModel;
	private Collection updatedUserObjects;
	private Collection updatedItems;
	

	public GISketchLinker(GIModel userModel) { 
		this.userModel = userModel; 
	}

	public Set<Type> getAvailableTypes() { 
		return availableTypes; 
	}
	
	private void init(SketchFacade facade) {
		
		availableTypes = new HashSet<Type> ();
		
		initialized = true;
	}

	
	@Override
	public void updateSketch(GIScene userScene, ArchiModel archiModel) throws Exception {
		if (!initialized) init(archiModel.getFacade());
		// Registers this linker on the model before anything else, so the model refers to it
		// during the rebuild below.
		archiModel.setSketchLinker(this, null);

		this.userScene = userScene;
		this.archiModel = archiModel;

		// Step 0 - display UserScene and ArchiModel
		System.out.println();
		System.out.println("GroImp Linker - update Sketch");
		System.out.println("GIScene...   "+userScene);
		System.out.println("ArchiModel... "+archiModel);
		
		ArchiTree plant = userScene.getScene();

		archiModel.setGeometryBuilder(userModel.getGeomBuilder(),  userModel.getMeshBuilder(), false);
		// The selection reset goes through the undo manager, so clearing memory right after also
		// drops it along with older history before the new tree is loaded.
		archiModel.getUndoManager().undoableResetSelection(this);
		archiModel.getUndoManager().clearMemory();
		archiModel.initializeArchitecture(plant);


	}

	@Override
	public void updateSketch (GIScene userScene, Collection userObjects, ArchiModel sketchModel) throws Exception {
		
		// Always throws, so callers must use the scene-and-model overload.
		throw new Exception ("updateSketch (Collection userObjects, ArchiModel sketchModel)"
				+ " is not yet implemented in SFSketchLinker");
	}

	public Collection getUpdatedUserObjects() { 
		return updatedUserObjects; 
	}
	
	public Collection getUpdatedItems() {
		return updatedItems; 
	}

	public void sketchHappening(SketchEvent e) {

		// Only the model reference changes here; the stored user scene is left as it was.
		archiModel = (ArchiModel)e.getModel();
		
	}

	private void itemsAdded (ArchiModel archiModel, Set<Item> items) {
	}

	private void itemsRemoved (ArchiModel archiModel, Set<Item> items) {
	}

	private void itemsUpdated (ArchiModel archiModel, Set<Item> items) {
	}

	private void selectionChanged(ArchiModel archiModel, Set selectedItems, Set deselectedItems) {
	}

	
    public GIModel getUserModel () {return userModel;}

    public GIScene       getUserScene () {return userScene;}    

    /**
     * Returns whichever model was seen last, from updateSketch or from the latest sketch event.
     */
    public ArchiModel    getSketchModel     () {return archiModel;}

	public void destroy() {
		
	}
	
	
	
}

/*
 * Connects an AmapSim scene to a 3D architecture sketch model. updateSketch loads the scene's
 * plant tree into the ArchiModel after resetting the selection and the undo memory, and stores the
 * scene and model so the getters can return them. The first updateSketch call also builds an empty
 * set of available types, so getAvailableTypes returns null before then. sketchHappening replaces
 * the stored model with the one carried by each event.
 */
package jeeb.xplo.module.amapsim.sketch;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.archi.toolbar.ArchiToolbar;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchFacade;
import jeeb.lib.structure.ArchiTree;
import jeeb.xplo.gui.XploSketchLinker;
import jeeb.xplo.module.amapsim.model.AmapSimModel;
import jeeb.xplo.module.amapsim.model.AmapSimScene;

public class AmapSimSketchLinker extends XploSketchLinker<AmapSimScene, ArchiModel> {

	/**
	 * Set by init, so the type set is built only on the first updateSketch call, even when later
	 * calls pass a different model.
	 */
	private boolean initialized;
	private Set<Type> availableTypes;
	
	private AmapSimModel userModel;
	private AmapSimScene userScene;
	
	private ArchiModel archiModel;

	private Collection updatedUserObjects;
	private Collection updatedItems;
	
	
	public AmapSimSketchLinker(AmapSimModel userModel) {
		this.userModel = userModel;
	}

	@Override
	public Set<Type> getAvailableTypes() {
		return availableTypes;
	}

	private void init(SketchFacade facade) {
		
		availableTypes = new HashSet<Type>();
		
		initialized = true;
	}
	

	
	@Override
	public void updateSketch(AmapSimScene userScene, ArchiModel archiModel) throws Exception {
		
		// init receives the facade but only builds an empty type set.
		if (!initialized) {
			init(archiModel.getFacade());
		}

		archiModel.setSketchLinker(this, null);

		this.userScene = userScene;
		this.archiModel = archiModel;

		System.out.println();
		System.out.println("AmapSim Linker - update Sketch");
		System.out.println("AmapSimScene...   " + userScene);
		System.out.println("ArchiModel... " + archiModel);

		ArchiTree plant = userScene.getScene();

		archiModel.setGeometryBuilder(null, null);
		
		// The selection is reset and the undo memory cleared before the new plant replaces the old
		// architecture.
		archiModel.getUndoManager().undoableResetSelection(this);
		archiModel.getUndoManager().clearMemory();
		
		archiModel.initializeArchitecture(plant);
		
		// A failure here, such as a ClassCastException when the panel handler is not an
		// ArchiToolbar, is printed and ignored, so the plant loaded above stays in place.
		try {
			ArchiToolbar at = (ArchiToolbar) archiModel.getFacade().getPanel3D().getHandler(); 
			at.setAutoCenter(false);
		} catch (Exception e) {
			e.printStackTrace();
		}			

	}

	@Override
	public void updateSketch(AmapSimScene userScene, Collection userObjects, ArchiModel sketchModel) throws Exception {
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
		
		// Keeps the stored model in step with whichever model fired the event, and getSketchModel
		// returns that model.
		archiModel = (ArchiModel) e.getModel();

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
	public AmapSimModel getUserModel() {
		return userModel;
	}

	@Override
	public AmapSimScene getUserScene() {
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

package jeeb.xplo.module.archibacktrack.sketch;

import capsis.kernel.GModel;

import java.util.Collection;
import java.util.Set;

import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.xplo.gui.XploSketchLinker;
import jeeb.xplo.module.archibacktrack.model.ABTModel;
import jeeb.xplo.module.archibacktrack.model.ABTScene;

/**
 * ABTSketchLinker manages the synchronization between the ABT scene and the 3D sketch.
 */
public class ABTSketchLinker extends XploSketchLinker<ABTScene, ArchiModel> {

	private ABTScene userScene;
	private ArchiModel archiModel;
	private ABTModel userModel;

	/**
	 * Constructor.
	 */
	public ABTSketchLinker(GModel userModel) {
		// Throws ClassCastException unless the model is an ABTModel.
		this.userModel = (ABTModel) userModel;
	}

	@Override
	public Set<Type> getAvailableTypes() {
		// TODO: Add new types ? 
		return null;
	}

	/**
	 * This method is called when the display needs to be changed.
	 * It loads the plant of the given scene into the sketch model.
	 */
	@Override
	public void updateSketch(ABTScene userScene, ArchiModel sketchModel) throws Exception {
		// Registered with null as second argument first; the full registration with this comes
		// only after the new architecture is loaded.
		sketchModel.setSketchLinker(this, null);

		this.userScene = userScene;
		this.archiModel = sketchModel;

		// The builder comes from the model and is null as ABTModel stands.
		sketchModel.setGeometryBuilder(userModel.getGeomBuilder(), null);
		sketchModel.setEditable(this, true);
		// We reset the selection and clear the undoManager.
		sketchModel.getUndoManager().undoableResetSelection(this);
		sketchModel.getUndoManager().clearMemory();
		
		sketchModel.initializeArchitecture(userScene.getScene());
		
		sketchModel.setSketchLinker(this, this);		
	}

	/**
	 * Partial updates are ignored; only the full-scene update changes the sketch.
	 */
	@Override
	public void updateSketch(ABTScene userScene, Collection userObjects, ArchiModel sketchModel) throws Exception {

	}

	@Override
	public Collection getUpdatedUserObjects() {
		return null;
	}

	@Override
	public Collection getUpdatedItems() {
		return null;
	}

	@Override
	public GModel getUserModel() {
		return userModel;
	}

	@Override
	public ABTScene getUserScene() {
		return userScene;
	}

	@Override
	public ArchiModel getSketchModel() {
		// Null until the first updateSketch call.
		return archiModel;
	}

	@Override
	public void destroy() {
	}

	@Override
	public void sketchHappening(SketchEvent e) {
		//TODO: translate the sketch on the ground

	}
}

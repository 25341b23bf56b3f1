/*
 * Loads the plant of a growthTest scene into an ArchiModel sketch. Only the two-argument
 * updateSketch does any work: it clears the sketch's geometry builder, selection and undo memory,
 * then builds the architecture from the scene. The scene and sketch it was given are kept for the
 * getters. The other hooks are empty or return null.
 */
package jeeb.xplo.module.growthTest.sketch;

import capsis.kernel.GModel;

import java.util.Collection;
import java.util.Set;

import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.xplo.gui.XploSketchLinker;
import jeeb.xplo.module.growthTest.model.GTModel;
import jeeb.xplo.module.growthTest.model.GTScene;

/**
 * GTSketchLinker loads the plant of a growthTest scene into the 3D sketch.
 */
public class GTSketchLinker extends XploSketchLinker<GTScene, ArchiModel> {

	private GTModel userModel;
	private GTScene userScene;
	private ArchiModel archiModel;

	public GTSketchLinker(GModel userModel) {
		this.userModel = (GTModel) userModel;
	}

	@Override
	public Set<Type> getAvailableTypes() {
		// Returns null rather than an empty set, so callers must allow null.
		return null;
	}

	/**
	 * Loads the plant of the scene into the sketch model, with a new selection and undo memory.
	 */
	@Override
	public void updateSketch(GTScene userScene, ArchiModel sketchModel) throws Exception {
		// The linker is set with null as its second argument during the rebuild and with this at
		// the end. If initializeArchitecture throws, it stays in the first state.
		sketchModel.setSketchLinker(this, null);

		this.userScene = userScene;
		this.archiModel = sketchModel;

		sketchModel.setGeometryBuilder(null, null);
		sketchModel.getUndoManager().undoableResetSelection(this);
		sketchModel.getUndoManager().clearMemory();

		sketchModel.initializeArchitecture(userScene.getScene());

		sketchModel.setSketchLinker(this, this);
	}

	@Override
	public void updateSketch(GTScene userScene, Collection userObjects, ArchiModel sketchModel) throws Exception {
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
	public GTModel getUserModel() {
		return userModel;
	}

	@Override
	public GTScene getUserScene() {
		return userScene;
	}

	@Override
	public ArchiModel getSketchModel() {
		return archiModel;
	}

	@Override
	public void destroy() {
	}

	@Override
	public void sketchHappening(SketchEvent e) {
	}
}

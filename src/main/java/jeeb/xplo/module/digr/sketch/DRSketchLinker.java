/*
 * Fills an ArchiModel from a DigR scene in one full update. Only updateSketch with a scene does
 * any work; the partial update, destroy and event handling do nothing. The user model, the scene
 * and the sketch model from the last update are kept for the getters, and the other queries return
 * null.
 */
package jeeb.xplo.module.digr.sketch;

import capsis.kernel.GModel;

import java.util.Collection;
import java.util.Set;

import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.xplo.gui.XploSketchLinker;
import jeeb.xplo.module.digr.model.DRModel;
import jeeb.xplo.module.digr.model.DRScene;

/**
 * DRSketchLinker loads the root system of a DigR scene into the 3D sketch: its Root items and
 * their segments.
 */
public class DRSketchLinker extends XploSketchLinker<DRScene, ArchiModel> {

	private DRModel userModel;
	private DRScene userScene;
	private ArchiModel archiModel;

	public DRSketchLinker(GModel userModel) {
		this.userModel = (DRModel) userModel;
	}

	@Override
	public Set<Type> getAvailableTypes() {
		return null;
	}

	@Override
	public void updateSketch(DRScene userScene, ArchiModel sketchModel) throws Exception {
		// The sketch model's linker is set to null during the reload and to this linker only once
		// the architecture is loaded.
		sketchModel.setSketchLinker(this, null);

		this.userScene = userScene;
		this.archiModel = sketchModel;

		sketchModel.setGeometryBuilder(null, null);
		sketchModel.getUndoManager().undoableResetSelection(this);
		// The selection is reset and the undo memory cleared, so no undo step from the previous
		// scene remains.
		sketchModel.getUndoManager().clearMemory();

		sketchModel.initializeArchitecture(userScene.getScene());

		sketchModel.setSketchLinker(this, this);
	}

	@Override
	public void updateSketch(DRScene userScene, Collection userObjects, ArchiModel sketchModel) throws Exception {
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
	public DRModel getUserModel() {
		return userModel;
	}

	@Override
	public DRScene getUserScene() {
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

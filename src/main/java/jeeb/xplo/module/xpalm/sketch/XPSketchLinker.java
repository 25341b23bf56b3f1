/*
 * Mirrors an XPScene into an ArchiModel by rebuilding the whole architecture from the scene on
 * each updateSketch call. It keeps the user model from construction, and the last scene and sketch
 * model it was handed, so the getters can return them. sketchHappening only records which model
 * the latest event came from.
 */
package jeeb.xplo.module.xpalm.sketch;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.xplo.gui.XploSketchLinker;
import jeeb.xplo.module.xpalm.model.XPModel;
import jeeb.xplo.module.xpalm.model.XPScene;

/**
 * Links an XPScene to the archi sketch model. Only the whole-scene update is supported. The
 * plants of the scenes carry their geometry, so no geometry builder is given to the sketch.
 */
public class XPSketchLinker extends XploSketchLinker<XPScene, ArchiModel> {

	private Set<Type> availableTypes = new HashSet<Type>();
	private XPModel userModel;
	private XPScene userScene;
	private ArchiModel archiModel;
	private Collection updatedUserObjects;
	private Collection updatedItems;

	public XPSketchLinker(XPModel userModel) {
		this.userModel = userModel;
	}

	@Override
	public Set<Type> getAvailableTypes() {
		return availableTypes;
	}

	@Override
	public void updateSketch(XPScene userScene, ArchiModel archiModel) throws Exception {
		// Unlink while the architecture is rebuilt, to avoid cross updates
		archiModel.setSketchLinker(this, null);
		this.userScene = userScene;
		this.archiModel = archiModel;

		archiModel.setGeometryBuilder(null, null);
		// The selection is reset and the undo memory cleared before the architecture is replaced,
		// so neither still refers to nodes of the previous scene.
		archiModel.getUndoManager().undoableResetSelection(this);
		archiModel.getUndoManager().clearMemory();
		// The whole architecture is rebuilt from the scene on every call, however little of it
		// changed.
		archiModel.initializeArchitecture(userScene.getScene());

		// The linker is attached again only after the rebuild is done.
		archiModel.setSketchLinker(this, this);
	}

	@Override
	public void updateSketch(XPScene userScene, Collection userObjects, ArchiModel sketchModel) throws Exception {
		throw new Exception("updateSketch (Collection userObjects, ArchiModel sketchModel) is not yet implemented in XPSketchLinker");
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
		// The model of the latest event becomes the sketch model, so getSketchModel follows a
		// model the sketch itself swapped in.
		this.archiModel = (ArchiModel) e.getModel();
	}

	@Override
	public XPModel getUserModel() {
		return userModel;
	}

	@Override
	public XPScene getUserScene() {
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

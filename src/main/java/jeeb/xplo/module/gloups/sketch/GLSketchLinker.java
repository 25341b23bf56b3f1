/*
 * Links a gloups scene to a sketch architecture model for display. Each whole-scene updateSketch
 * rebuilds the architecture from the scene, using the geometry and mesh builders the model kept
 * from its last initial-scene computation. When least-square or PSO fitting is set, it also opens
 * a fitting chart once. The linker is detached while the rebuild runs and reattached at the end,
 * so sketch changes made during the rebuild are not reported back to it.
 */
package jeeb.xplo.module.gloups.sketch;

import bibliothek.gui.dock.common.DefaultSingleCDockable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchFacade;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.gui.XploSketchLinker;
import jeeb.xplo.module.gloups.gui.FittingChartPanel;
import jeeb.xplo.module.gloups.model.GLModel;
import jeeb.xplo.module.gloups.model.GLScene;

public class GLSketchLinker extends XploSketchLinker<GLScene, ArchiModel> {

	/**
	 * Set by init on the first updateSketch; until then availableTypes is null.
	 */
	private boolean initialized;
	// Item types handled by sketch model
	private Set<Type> availableTypes;
	private GLModel userModel;

	// Utility fields
	private GLScene userScene;
	private ArchiModel archiModel;

	// Updated User Objects from last update
	private Collection updatedUserObjects;
	// Updated Items from last update
	private Collection updatedItems;
	private DefaultSingleCDockable dockableChart;

	/**
	 * The model supplies the settings and builders that are read on each update.
	 */
	public GLSketchLinker (GLModel userModel) {
		this.userModel = userModel;
	}

	/**
	 * Return the types (tmg types) available in this linker.
	 */
	@Override
	public Set<Type> getAvailableTypes () {
		return availableTypes;
	}

	private void init (SketchFacade facade) {
		// Starts empty and nothing here adds to it, so after the first update getAvailableTypes
		// returns an empty set.
		availableTypes = new HashSet<Type> ();

		initialized = true;
	}

	/**
	 * Create or update the Sketch representation of a given plant (GLScene).
	 */
	@Override
	public void updateSketch (GLScene userScene, ArchiModel archiModel) throws Exception {
		if (!initialized) {
			init (archiModel.getFacade ());
		}
		// Deactivate sketchLinker to avoid cross update
		archiModel.setSketchLinker (this, null);
		this.userScene = userScene;
		this.archiModel = archiModel;
		// Here is how we create the sketch: no update, only init
		System.out.println ();
		System.out.println ("GL Linker - update Sketch");
		System.out.println ("GLScene...   " + userScene);
		System.out.println ("ArchiModel... " + archiModel);

		// Initializes the architecture to match the current user scene
		archiModel.setGeometryBuilder (userModel.getGeometryBuilder (), userModel.getMeshBuilder (), true);

		archiModel.initializeArchitecture (userScene.getScene ());

		MainFrame mainFrame = MainFrame.getInstance ();

		// The chart is only for fitted runs: the model's fitter is only set in the least-square
		// and PSO modes.
		if (userModel.getSettings ().leastSquare || userModel.getSettings ().pso) {
			// Created once per linker, so later updates reuse the panel that was built with the
			// first archiModel.
			if (dockableChart == null) {
				FittingChartPanel chartPanel = new FittingChartPanel (userModel, archiModel, mainFrame);

				dockableChart = MainFrame.getInstance ().createSingleDockablePanels (chartPanel,
						Translator.swap ("Xplo.FittingChart"));
				mainFrame.addToDockableGrid (85, 100, 65, 50, dockableChart);
			}
		}

		System.out.println ("Added the ArchiTree");

		// Reset undo manager
		archiModel.getUndoManager ().undoableResetSelection (this);
		// Clearing undo memory after the rebuild keeps undo from reaching back into the
		// architecture of a previous scene.
		archiModel.getUndoManager ().clearMemory ();

		// Re-activate sketchLinker
		archiModel.setSketchLinker (this, this);
	}

	@Override
	public void updateSketch (GLScene userScene, Collection userObjects, ArchiModel sketchModel) throws Exception {
		// Always throws, so only the whole-scene overload can refresh the sketch.
		throw new Exception (
				"updateSketch (Collection userObjects, ArchiModel sketchModel) is not yet implemented in GLSketchLinker");

	}

	@Override
	public Collection getUpdatedUserObjects () {
		return updatedUserObjects;
	}

	@Override
	public Collection getUpdatedItems () {
		return updatedItems;
	}

	@Override
	public void sketchHappening (SketchEvent e) {
		// Only records which model fired the event; no item change is applied back to the scene.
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
	public GLModel getUserModel () {
		return userModel;
	}

	@Override
	public GLScene getUserScene () {
		return userScene;
	}

	@Override
	public ArchiModel getSketchModel () {
		return archiModel;
	}

	@Override
	public void destroy () {
		// Nothing to do
	}
}

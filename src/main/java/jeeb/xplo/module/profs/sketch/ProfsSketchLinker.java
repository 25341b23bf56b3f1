/*
 * Connects a Profs scene to the Sketch 3D view. Each updateSketch call loads the scene's ArchiTree
 * into the ArchiModel, and the first call also builds the Profs chart and docks it in the main
 * frame. The linker keeps the last scene and ArchiModel it was given. sketchHappening swaps in the
 * model carried by each sketch event, so getSketchModel returns whichever model was set most
 * recently. The user model's refresh flag is consumed here, so each refresh request redraws the
 * chart once.
 */
package jeeb.xplo.module.profs.sketch;

import bibliothek.gui.dock.common.DefaultSingleCDockable;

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
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.gui.XploSketchLinker;
import jeeb.xplo.module.profs.gui.ProfsChart;
import jeeb.xplo.module.profs.model.ProfsModel;
import jeeb.xplo.module.profs.model.ProfsScene;

/**
 * This class is in charge of implementing the interface between the Profs
 * model/scene and the Sketch module.
 */
public class ProfsSketchLinker extends XploSketchLinker<ProfsScene, ArchiModel> {

	/**
	 * Set by init and never cleared, so the chart panel is built only once per linker.
	 */
	private boolean initialized;
	/**
	 * Null until the first updateSketch; init then makes it an empty set.
	 */
	private Set<Type> availableTypes;
	private ProfsModel userModel;
	private ProfsScene userScene; // null until the first updateSketch
	private ArchiModel archiModel;
	private Collection updatedUserObjects;
	private Collection updatedItems;
	ProfsChart chartPanel;

	public ProfsSketchLinker(ProfsModel userModel) {
		this.userModel = userModel;
	}

	@Override
	public Set<Type> getAvailableTypes() {
		return availableTypes;
	}

	private void init(SketchFacade facade) {
		availableTypes = new HashSet<Type>();

		initialized = true;

		// archiModel must already be assigned before this line, since the chart is built with it;
		// updateSketch assigns it just before calling init.
		chartPanel = new ProfsChart(userModel, archiModel, MainFrame.getInstance());
		DefaultSingleCDockable dockableChart = MainFrame.getInstance().createSingleDockablePanels(chartPanel,
				Translator.swap("Profs.chart"));
		// The chart dockable is placed at grid position 0,0 with an extent of 0.5 by 0.5.
		MainFrame.getInstance().addToDockableGrid(0.0, 0.0, 0.5, 0.5,
				dockableChart);
	}

	/**
	 * Draw a Profs scene in the Sketch Panel.
	 */
	@Override
	public void updateSketch(ProfsScene userScene, ArchiModel archiModel) throws Exception {
		if (!initialized) {
			this.archiModel = archiModel;
			init(archiModel.getFacade());
		}

		// Registers this linker on every call, since the ArchiModel passed in may differ from the
		// one seen at init.
		archiModel.setSketchLinker(this, null);

		this.userScene = userScene;
		this.archiModel = archiModel;

		System.out.println();
		System.out.println("AmapSim Linker - update Sketch");
		System.out.println("AmapSimScene...   " + userScene);
		System.out.println("ArchiModel... " + archiModel);

		ArchiTree plant = userScene.getScene();

		archiModel.setGeometryBuilder(null, null);

		// Selection is reset and undo memory cleared before the new tree is loaded, so undo
		// history from the previous scene does not carry over into this one.
		archiModel.getUndoManager().undoableResetSelection(this);
		archiModel.getUndoManager().clearMemory();

		archiModel.initializeArchitecture(plant);

		// The flag is cleared before the refresh, so one request gives one chart redraw even if
		// several updates follow.
		if (userModel.isToBeRefreshed()) {
			userModel.setToBeRefreshed(false);
			chartPanel.refreshChart();
		}

		// A failing cast or lookup here is only printed, so the scene update still completes.
		try {
			((ArchiToolbar) archiModel.getFacade().getPanel3D().getHandler()).setAutoCenter(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Not implemented: always throws an exception.
	 */
	@Override
	public void updateSketch(ProfsScene userScene, Collection userObjects, ArchiModel sketchModel) throws Exception {
		throw new Exception("updateSketch (Collection userObjects, ArchiModel sketchModel) "
				+ "is not yet implemented in SFSketchLinker");

	}

	@Override
	public Collection getUpdatedUserObjects() {
		return updatedUserObjects;
	}

	@Override
	public Collection getUpdatedItems() {
		return updatedItems;
	}

	/**
	 * This is called each time something happens in the architectural model
	 * (the sketch)
	 */
	@Override
	public void sketchHappening(SketchEvent e) {
		// Follows the model carried by the event, so later getSketchModel calls return it.
		archiModel = (ArchiModel) e.getModel();
	}

	private void itemsAdded(ArchiModel archiModel, Set<Item> items) {
	}

	private void itemsRemoved(ArchiModel archiModel, Set<Item> items) {
	}

	private void itemsUpdated(ArchiModel archiModel, Set<Item> items) {
	}

	private void selectionChanged(ArchiModel archiModel, Set selectedItems, Set deselectedItems) {
		// not to modify the model when user selects or deselect items
	}

	@Override
	public ProfsModel getUserModel() {
		return userModel;
	}

	@Override
	public ProfsScene getUserScene() {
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

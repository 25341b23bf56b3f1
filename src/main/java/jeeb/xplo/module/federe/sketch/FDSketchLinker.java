/*
 * Links a federe scene to the sketch's ArchiModel and keeps a chart of the selected nodes in step
 * with the sketch selection. The first updateSketch call initializes the linker from the model's
 * facade: it registers as a sketch listener, then builds and docks the chart. Each updateSketch
 * installs the model's geometry and mesh builders, clears the selection and undo memory, and loads
 * the scene's tree. The linker is detached while this happens. After that, selection-change events
 * reach sketchHappening and are passed on to the chart.
 */
package jeeb.xplo.module.federe.sketch;

import bibliothek.gui.dock.common.DefaultSingleCDockable;

import capsis.kernel.GModel;

import java.util.Collection;
import java.util.Set;

import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchListener;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.gui.XploSketchLinker;
import jeeb.xplo.kernel.XploFacade;
import jeeb.xplo.module.federe.gui.FDChart;
import jeeb.xplo.module.federe.model.FDModel;
import jeeb.xplo.module.federe.model.FDScene;

/**
 * The FDSketchLinker links an FDScene to the ArchiModel of the sketch and
 * updates a chart of the selected nodes.
 */
public class FDSketchLinker extends XploSketchLinker<FDScene, ArchiModel>implements SketchListener {

	/**
	 * Set at the start of init, so the facade lookup and chart creation run only on the first
	 * updateSketch.
	 */
	private boolean initialized;
	private FDModel userModel;
	private FDScene userScene;
	private ArchiModel archiModel;
	@SuppressWarnings("rawtypes")
	private Collection updatedUserObjects;
	@SuppressWarnings("rawtypes")
	private Collection updatedItems;

	private XploFacade facade;

	// Dockable element specific of XploSketchLinker
	private FDChart chartPanel;
	private DefaultSingleCDockable dockableChart;

	public FDSketchLinker(GModel userModel) {
		this.userModel = (FDModel) userModel;
	}

	private void init(XploFacade f) {
		initialized = true;

		facade = f;
		try {
			archiModel = facade.getSketchModel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		archiModel.addSketchListener(this);
		chartPanel = new FDChart(userModel, archiModel, MainFrame.getInstance());
		// The chart dockable is looked up by its translated title. A new one is created and placed
		// in the grid only when none is registered, so an existing chart panel is reused rather
		// than duplicated.
		dockableChart = (DefaultSingleCDockable) (MainFrame.getInstance().getControl().getSingleDockable(Translator
				.swap("FDChart.chart")));
		if (dockableChart == null) {
			dockableChart = MainFrame.getInstance().createSingleDockablePanels(chartPanel,
					Translator.swap("FDChart.chart"));
			MainFrame.getInstance().addToDockableGrid(0.5, 0.0, .5, 0.5, dockableChart);
		}
	}

	/**
	 * Updates the ArchiModel with the given FDScene
	 */
	public void updateSketch(FDScene userScene, ArchiModel archiModel) throws Exception {
		if (!initialized) {
			init((XploFacade) archiModel.getFacade());
		}

		// Passing null as the listener stops the linker from reacting while the selection is reset
		// and the tree is reloaded. The call at the end of the method turns listening back on.
		archiModel.setSketchLinker(this, null);
		this.userScene = userScene;
		this.archiModel = archiModel;

		System.out.println();
		System.out.println("PT Linker - update Sketch");
		System.out.println("PTScene...   " + userScene);
		System.out.println("ArchiModel... " + archiModel);
		ArchiTree arch = userScene.getScene();
		archiModel.setGeometryBuilder(userModel.getGeomBuilder(), userModel.getMeshBuilder(), true);
		archiModel.setEditable(this, true);

		// The selection and the undo history are cleared before the new tree is loaded, so neither
		// carries over from the previous architecture.
		archiModel.getUndoManager().undoableResetSelection(this);
		archiModel.getUndoManager().clearMemory();
		archiModel.initializeArchitecture(arch);
		// Listen to sketch events again
		archiModel.setSketchLinker(this, this);
	}

	public void updateSketch(FDScene userScene, Collection userObjects, ArchiModel sketchModel) throws Exception {
		throw new Exception("updateSketch (Collection userObjects, ArchiModel sketchModel) "
				+ "is not yet implemented in SFSketchLinker");
	}

	/**
	 * Get updated user collection after a sketch editing
	 */
	@SuppressWarnings("rawtypes")
	public Collection getUpdatedUserObjects() {
		return updatedUserObjects;
	}

	/**
	 * Get updated items collection after a sketch editing
	 */
	@SuppressWarnings("rawtypes")
	public Collection getUpdatedItems() {
		return updatedItems;
	}

	/**
	 * Capture sketch model events
	 */
	public void sketchHappening(SketchEvent e) {
		// Only selection changes are handled; every other sketch event is ignored.
		if (e.getType().equals("selection.changed")) {
			// The chart receives the full current selection, read from the stored archiModel,
			// rather than anything taken from the event itself.
			selectionChanged(archiModel, archiModel.getSelectedNodes());
		}
	}

	private void selectionChanged(ArchiModel archiModel2, Collection<ArchiNode> selectedNodes) {
		chartPanel.updatePlot(selectedNodes);
	}

	public FDModel getUserModel() {
		return userModel;
	}

	public FDScene getUserScene() {
		return userScene;
	}

	public ArchiModel getSketchModel() {
		return archiModel;
	}

	/**
	 * Hides the chart and removes it from the main frame. The chart only exists after the first
	 * updateSketch has run init.
	 */
	public void destroy() {
		dockableChart.setVisible(false);
		MainFrame.getInstance().removeDockable(dockableChart);
	}

	@Override
	public Set<Type> getAvailableTypes() {
		return null;
	}
}

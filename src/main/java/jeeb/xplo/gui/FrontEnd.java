package jeeb.xplo.gui;

import capsis.commongui.projectmanager.Current;
import capsis.kernel.Relay;
import capsis.kernel.Step;

import jeeb.lib.defaulttype.JeebSceneInterface;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.extraction.ChartView;
import jeeb.lib.sketch.extraction.ExtractionViewManager;
import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.sketch.gui.SelectionManager;
import jeeb.lib.sketch.gui.SketcherManager;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchLinkable;
import jeeb.lib.sketch.kernel.SketchLinker;
import jeeb.lib.util.ListenedTo;
import jeeb.lib.util.Listener;
import jeeb.lib.util.Log;
import jeeb.xplo.gui.view.browser.ArchiTreeTableView;
import jeeb.xplo.kernel.XploFacade;

/**
 * The link between the main frame and the sketch library: the ArchiModel and its views. It
 * listens to the current step and shows its scene in the ArchiModel, through the sketch linker
 * of the project's relay; the model is editable when the scene is.
 */
public class FrontEnd implements Listener, SketchController {

	private MainFrame mainFrame;
	private XploFacade facade;
	private ArchiModel archiModel;
	private ExtractionViewManager extractionView;

	public FrontEnd(MainFrame mainFrame) throws Exception {
		this.mainFrame = mainFrame;
		facade = new XploFacade(mainFrame);
		archiModel = facade.getSketchModel();
		Current.getInstance().addListener(this);
	}

	public MainFrame getMainFrame() {
		return mainFrame;
	}

	public ArchiModel getArchiModel() {
		return archiModel;
	}

	public Panel3D getPanel3D() throws Exception {
		return facade.getPanel3D();
	}

	public SketcherManager getSketcherManager() throws Exception {
		return facade.getSketcherManager();
	}

	public SelectionManager getSelectionManager() {
		return facade.getSelectionManager();
	}

	public ArchiTreeTableView getTreeTableView() {
		return facade.getTreeTableView();
	}

	public ExtractionViewManager getExtractionView() {
		if (extractionView == null) {
			extractionView = new ExtractionViewManager(archiModel);
		}
		return extractionView;
	}

	public ChartView getChartView() {
		return facade.getChartView();
	}

	/**
	 * The current step changed: its scene goes into the ArchiModel (the model is cleared when
	 * there is no current step).
	 */
	@Override
	public void somethingHappened(ListenedTo source, Object param) {
		if (!(source instanceof Current)) {
			return;
		}
		try {
			Step step = (Step) param;
			if (step == null) {
				archiModel.clearModel(this);
				return;
			}
			// the model may be edited when the scene may (the linker may change this)
			archiModel.setEditable(this, step.getScene() instanceof JeebSceneInterface
					&& ((JeebSceneInterface) step.getScene()).isEditable());
			Relay relay = step.getProject().getModel().getRelay();
			if (relay instanceof SketchLinkable) {
				SketchLinker linker = ((SketchLinkable) relay).getSketchLinker();
				if (linker != null) {
					linker.updateSketch(step.getScene(), archiModel);
				}
			}
		} catch (Exception e) {
			Log.println(Log.ERROR, "FrontEnd.somethingHappened ()", "Could not show the current step", e);
		}
	}

}

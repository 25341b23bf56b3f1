package jeeb.workspace.sunrapp.gui;

import java.util.ArrayList;

import capsis.commongui.projectmanager.Current;
import capsis.kernel.Relay;
import capsis.kernel.Step;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.sketch.gui.SketcherManager;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchLinkable;
import jeeb.lib.sketch.kernel.SketchLinker;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.util.ListenedTo;
import jeeb.lib.util.Listener;
import jeeb.lib.util.Log;
import jeeb.workspace.sunrapp.geometry.elements.Panel;
import jeeb.workspace.sunrapp.geometry.elements.Structure;
import jeeb.workspace.sunrapp.gui.editor.ElectricalDesign;
import jeeb.workspace.sunrapp.gui.editor.SceneEditor;
import jeeb.workspace.sunrapp.gui.editor.SimulationConfiguration;
import jeeb.workspace.sunrapp.gui.viewer.ElectricalPropertiesViewer;
import jeeb.workspace.sunrapp.gui.viewer.GlassPropertiesViewer;
import jeeb.workspace.sunrapp.kernel.SunRAppFacade;
import jeeb.workspace.sunrapp.meteo.ExportData;
import jeeb.workspace.sunrapp.photovoltaics.ElectricityProduction;
import jeeb.workspace.sunrapp.photovoltaics.GlassProperties;
import jeeb.workspace.sunrapp.photovoltaics.TrackerData;

/**
 * The link between the main frame and the sketch library: the ArchiModel, its views and the
 * editors working on it. It listens to the current step and shows its scene in the ArchiModel,
 * through the sketch linker of the project's relay.
 */
public class FrontEnd implements Listener, SketchController {

	private MainFrame mainFrame;
	private SunRAppFacade facade;
	private ArchiModel archiModel;

	public FrontEnd(MainFrame mainFrame) throws Exception {
		this.mainFrame = mainFrame;
		facade = new SunRAppFacade(mainFrame);
		archiModel = facade.getSketchModel();
		Current.getInstance().addListener(this);
	}

	public MainFrame getMainFrame() {
		return mainFrame;
	}

	public ArchiModel getArchiModel() {
		return archiModel;
	}

	/** The 3D view, null (and logged) when it cannot be created. */
	public Panel3D getPanel3D() {
		try {
			return facade.getPanel3D();
		} catch (Exception e) {
			Log.println(Log.ERROR, "FrontEnd.getPanel3D ()", "Could not create the 3D view", e);
			return null;
		}
	}

	public SketcherManager getSketcherManager() throws Exception {
		return facade.getSketcherManager();
	}

	public SceneEditor getSceneEditor(MainFrame frame, Structure staticScene, ArrayList<Panel> pvList,
			ArrayList<ArchiTree> objectAddInTheScene) {
		return new SceneEditor(frame, archiModel, staticScene, pvList, objectAddInTheScene);
	}

	public ElectricalDesign getElectricalDesign(MainFrame frame, ElectricityProduction electricityProduction,
			ElectricalPropertiesViewer electricalPropertiesViewer, GlassPropertiesViewer glassViewer,
			GlassProperties glassData) {
		return new ElectricalDesign(frame, electricityProduction, electricalPropertiesViewer, glassViewer, glassData);
	}

	public SimulationConfiguration getSimulationConfiguration(MainFrame frame, ArrayList<Panel> pvList,
			TrackerData trackerData, ExportData meteoData) {
		return new SimulationConfiguration(frame, pvList, trackerData, meteoData);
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

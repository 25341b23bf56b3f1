package jeeb.workspace.sunrapp.gui.command;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.util.ActionCommand;
import jeeb.workspace.sunrapp.geometry.elements.Panel;
import jeeb.workspace.sunrapp.geometry.elements.Structure;
import jeeb.workspace.sunrapp.gui.MainFrame;
import jeeb.workspace.sunrapp.meteo.ExportData;
import jeeb.workspace.sunrapp.photovoltaics.ElectricityProduction;
import jeeb.workspace.sunrapp.photovoltaics.GlassProperties;
import jeeb.workspace.sunrapp.photovoltaics.TrackerData;

/**
 * The simulation command: gathers the meteo, the PV model and the tracker settings of the editors
 * into the shared data objects, then opens the dialog of an ArchimedSunRExport on the scene.
 */
public class ArchimedSunRExportCommand extends AbstractAction implements ActionCommand {

	private static final long serialVersionUID = 1L;

	private MainFrame frame;
	private Structure staticScene;
	private ArrayList<Panel> pvList;
	private ArchiModel archiModel;
	private ArrayList<ArchiTree> objectAddInTheScene;
	private ExportData meteoData;
	private ElectricityProduction electricityProduction;
	private GlassProperties glassData;
	private TrackerData trackerData;

	public ArchimedSunRExportCommand(MainFrame frame, Structure staticScene, ArrayList<Panel> pvList,
			ArchiModel archiModel, ArrayList<ArchiTree> objectAddInTheScene, ExportData meteoData,
			ElectricityProduction electricityProduction, GlassProperties glassData, TrackerData trackerData) {
		super(ArchimedSunRExport.NAME, null);
		this.frame = frame;
		this.staticScene = staticScene;
		this.pvList = pvList;
		this.archiModel = archiModel;
		this.objectAddInTheScene = objectAddInTheScene;
		this.meteoData = meteoData;
		this.electricityProduction = electricityProduction;
		this.glassData = glassData;
		this.trackerData = trackerData;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		execute();
	}

	@Override
	public int execute() {
		// the editors write their current settings into the shared data objects
		frame.simulationConfiguration.meteoDialog.automaticSet();
		frame.electricalDesign.pvModelChoice.automaticSet();
		frame.simulationConfiguration.trackerMonitoring.getTrackerData();

		createExport().getDialog(frame);
		return 0;
	}

	/** The export of the scene with the shared settings. */
	ArchimedSunRExport createExport() {
		ArchimedSunRExport export = new ArchimedSunRExport(staticScene, pvList, archiModel, objectAddInTheScene, frame);
		export.setIncidentRadiationFromMeteoData(meteoData);
		export.setRotationMode(trackerData);
		export.setProductionData(electricityProduction, glassData);
		return export;
	}

}

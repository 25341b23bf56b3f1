/*
 * Builds a panel with two tabs: one for editing meteo data and one for tracker and panel settings.
 * Both tabs are built from references the constructor stores before it calls createUI.
 */
package jeeb.workspace.sunrapp.gui.editor;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import jeeb.lib.util.Translator;
import jeeb.workspace.sunrapp.geometry.elements.Panel;
import jeeb.workspace.sunrapp.gui.MainFrame;
import jeeb.workspace.sunrapp.meteo.ExportData;
import jeeb.workspace.sunrapp.photovoltaics.TrackerData;

public class SimulationConfiguration extends JPanel {
	
	private static final long serialVersionUID = -2279321826467762130L;
	private MainFrame mainFrame; 
	private ArrayList<Panel> pvList;
	private TrackerData trackerData;
	private ExportData meteoData;
	/**
	 * Created when the field is declared, so it already exists when the constructor calls
	 * createUI.
	 */
	private JTabbedPane tabbedPane	= new JTabbedPane();
	public jeeb.workspace.sunrapp.gui.editor.simulationPanel.MeteoDataDialog meteoDialog;
	/**
	 * Public so that outside code can reach the tracker tab, which receives the panel list and
	 * tracker data.
	 */
	public jeeb.workspace.sunrapp.gui.editor.simulationPanel.TrackerMonitoring trackerMonitoring;

	public SimulationConfiguration(MainFrame mainFrame, ArrayList<Panel> blockList,
								TrackerData trackerData, ExportData meteoData) {
		
		super();
		this.mainFrame = mainFrame;
		this.pvList = blockList;
		this.trackerData = trackerData;
		this.meteoData = meteoData;
		createUI();
	}

	private void createUI() {
		//meteo data
		this.meteoDialog = new jeeb.workspace.sunrapp.gui.editor.simulationPanel.MeteoDataDialog(mainFrame, meteoData);
		//tracker and panels 
		this.trackerMonitoring = new jeeb.workspace.sunrapp.gui.editor.simulationPanel.TrackerMonitoring(mainFrame, pvList, trackerData);

		tabbedPane.addTab("Meteo data", this.meteoDialog);
		// The first tab title is a fixed string, while this title is looked up through Translator
		// by key.
		tabbedPane.addTab(Translator.swap("SimulationConfiguration.tracker") , this.trackerMonitoring);
		
	    setLayout(new BorderLayout());
		add(this.tabbedPane, BorderLayout.CENTER);
	}
	
}

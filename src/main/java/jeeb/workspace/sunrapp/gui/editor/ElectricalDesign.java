/*
 * Builds a panel with two tabs. The first tab is a PV model chooser built from the main frame,
 * production data, viewers and glass data that are passed in. The second is an electrical schema
 * frame built without arguments.
 */
package jeeb.workspace.sunrapp.gui.editor;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import jeeb.workspace.sunrapp.gui.MainFrame;
import jeeb.workspace.sunrapp.gui.editor.electricaldesign.ElectricalFrame;
import jeeb.workspace.sunrapp.gui.editor.electricaldesign.pvmodel.PVModelChoice;
import jeeb.workspace.sunrapp.gui.viewer.ElectricalPropertiesViewer;
import jeeb.workspace.sunrapp.gui.viewer.GlassPropertiesViewer;
import jeeb.workspace.sunrapp.photovoltaics.ElectricityProduction;
import jeeb.workspace.sunrapp.photovoltaics.GlassProperties;

public class ElectricalDesign extends JPanel {

	private static final long serialVersionUID = -8331837744795741975L;
	private MainFrame mainFrame;
	private ElectricityProduction electricityProduction;
	private ElectricalPropertiesViewer electricalPropertiesViewer;
	private GlassPropertiesViewer glassViewer;
	private GlassProperties glassData;
	/**
	 * Public so that outside code can reach the model-choice tab directly.
	 */
	public PVModelChoice pvModelChoice;
	private JComboBox<String> pvData;
	private JTabbedPane tabbedPane;
	private ElectricalFrame electricalFrame;

	public ElectricalDesign(MainFrame mainFrame,
						    ElectricityProduction electricityProduction,
							ElectricalPropertiesViewer electricalPropertiesViewer,
							GlassPropertiesViewer glassViewer,
							GlassProperties glassData){
		super();
	    this.mainFrame = mainFrame;
		this.electricityProduction = electricityProduction;
		this.electricalPropertiesViewer = electricalPropertiesViewer;
		this.glassViewer = glassViewer;
		this.glassData = glassData;
		// Every field is assigned before createUI runs, because createUI passes them on to the
		// model-choice tab.
		createUI();
	}
	
	private void createUI(){
		this.tabbedPane = new JTabbedPane();
		
		this.pvModelChoice = new PVModelChoice(this.mainFrame,
									   		   this.electricityProduction,
									   		   this.electricalPropertiesViewer,
									   		   this.glassViewer,
									   		   this.glassData);
		this.electricalFrame = new ElectricalFrame(); 
		
		// The tab order sets the indices: the model choice is at 0 and the schema is at 1.
		this.tabbedPane.addTab("Panel model", this.pvModelChoice);
		this.tabbedPane.addTab("Electrical schema", this.electricalFrame);
		
		setLayout(new BorderLayout());
		add(this.tabbedPane, BorderLayout.CENTER);

	}
}

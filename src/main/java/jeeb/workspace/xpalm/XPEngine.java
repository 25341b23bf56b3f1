package jeeb.workspace.xpalm;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.vecmath.Point3f;

import jeeb.lib.formats.OPFWriterV2;

/**
 * The class responsible for making followed all the steps in one day and for everyday 
 */
public class XPEngine {
	private XPPlot plot;
	private XPMeteo meteo;

	/**
	 * Static and opened only by main. It stays null if the class is used without main, and main
	 * closes it at the end.
	 */
	public static BufferedWriter bw;
	
	/**
	 * Constructor
	 * @param plot the plot that will undergo the simulation
	 * @param meteo the weather associated to the plot
	 */
	public XPEngine(XPPlot plot, XPMeteo meteo) {
		this.plot = plot;
		this.meteo = meteo;
	}
	
	/** 
	 * Compute an iteration of a day 
	 * @param startDay the first day of the simulation
	 * @param endDay the day after the last day of the simulation
	 */
	public void compute(int startDay, int endDay) {
		// endDay is exclusive, so compute(i, i + 1) runs exactly day i.
		for (int i = startDay; i < endDay; i++) {
			/* For every dailymetereodata */
			XPDailyMeteoData md = meteo.getDailyMeteoData(i);
			// Days must be fed in order, since the plot's state carries over between calls.
			plot.compute(md);
		}
	}	
	
	public static void main(String[] args) throws Exception {
    	File file = new File("./data/xpalm/result.txt");
    	// FileWriter creates the file anyway and truncates any existing content.
    	if (!file.exists()) {
			file.createNewFile();
		}
		FileWriter fw = new FileWriter(file.getAbsoluteFile());
		bw = new BufferedWriter(fw);
		/* Generate xpalm plant */
		XPPlant plant1 = new XPPlant(1, new XPPlantParameters("filename1"), new Point3f(0,0,0));
		
		/* Generate xpalm plot */
		XPPlotParameters plotParam = new XPPlotParameters("filename1");
    	XPPlot plot = new XPPlot(plotParam);
    	// The plant joins the plot before init and before any day is computed.
    	plot.addPlant(plant1);
    	
    	/* Link plot to meteo */
    	XPMeteo meteo = new XPMeteo("./data/xpalm/LIBO_meteo_09_2011.txt",plotParam);
    	
    	/* Init plant with meteo */
    	plant1.init(meteo);
    	
    	/* Generate xpalm engine */
		XPEngine engine = new XPEngine(plot,meteo);
		
		/* Output file */
		File outputFile = new File("./data/xpalm/data.csv");
    	// Tab-separated despite the name, and overwritten on every run.
    	PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(outputFile)));

    	/* Compute 3400 days */
		for (int i = 0; i < 3400; i++) {
			// One day per call, so the state written below is that day's.
			engine.compute(i, i + 1);

			// The console trace covers only days 3001 to 3399.
			if (i > 3000) {
				System.out.println(
						  "IC = " + plant1.ic
						+ " ch2o = " + plant1.ch2O
						+ " infloDemand = " + plant1.infloTotalDemand
						+ " leafDemand = " + plant1.leafTotalDemand
						+ " internodeDemand = " + plant1.internodeTotalDemand
						+ " trunk_respiration = " + plant1.internodeTotalMaintenanceRespiration
						+ " strcutural_biomass = " + plant1.internodeTotalStructuralBiomass
				);
			}

			// Casts to float shorten the printed values. Each day writes one line.
			out.write("IC = " + (float)plant1.ic 
					+ "\tLeafIC = " + (float)plant1.leafIC
					+ "\tInfloIC = " + (float)plant1.infloIC
					+ "\tInternodeIC = " + (float)plant1.internodeIC
					+ "\tch2o = " + (float)plant1.ch2O
					+ "\tch2OReserve = " + (float)plant1.carbonBalance.ch2OReserve
					+ "\trespirationMaint = " + (float)plant1.maintenanceRespiration
					+ "\tspplyForG = " + (float)plant1.carbonBalance.supplyForGrowth
					+ "\tnetSpply = " + (float)plant1.netSupply
					+ "\tInternodeSpply = " + (float)plant1.internodeSupply
					+ "\tInternodeDemand = " + (float)plant1.internodeTotalDemand
					+ "\tLeafSpply = " + (float)plant1.leafSupply
					+ "\tLeafDemand = " + (float)plant1.leafTotalDemand
					+ "\tInfloSpply = " + (float)plant1.infloSupply
					+ "\tInfloDemand = " + (float)plant1.infloTotalDemand
					+ "\treservSpply = " + (float)plant1.carbonBalance.reserveSupply
					+ "\ttotalDemand = " + (float)plant1.totalDemand
					+ "\n"
			);
		}

		// Closing flushes the buffered rows. Geometry and the OPF save come afterwards.
		out.close();

		
		/** Compute Geometry of plant */
		plant1.computeGeometry();
		
		/** Save plant to OPF format */
		OPFWriterV2 writer = new OPFWriterV2("./data/xpalm/testXPalmFinal1.opf");
		// Geometry must be computed before saving.
		writer.save(plant1);

		bw.close();
	}
}

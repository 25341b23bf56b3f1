package jeeb.simeo.module.edito.scripts;

import capsis.kernel.GScene;
import capsis.kernel.Step;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import jeeb.lib.formats.OPFLoader;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.conditions.ArchiCondition;
import jeeb.lib.util.AmapTools;
import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.ProgressDispatcher;
import jeeb.simeo.app.SimeoScript;
import jeeb.simeo.extension.export.archimed1.Archimed1ExportScriptStarter;
import jeeb.simeo.module.edito.model.EditoInitialParameters;
import jeeb.simeo.module.edito.model.EditoScene;
import jeeb.workspace.palms.elaeis.ElaeisArchiTree;

/**
 * ScriptRaphael2015: an Simeo-Elaeis-Archimed script.
 */
public class ScriptRaphael2015 {

	private String outputDir;
	private String dataDir;

	private String workingDir;
	private String parameterFileName;
	private String archimedConfFileName;
	private String reportGlobalFileName;
	private String reportFrondsFileName;
	private String reportLeafletFileName;
	private BufferedWriter report;
	private int rankReferencePalm;
	private int sideLeaflet;
		
	/**
	 * These accumulators are filled only by writeFrondReport and read by writeGlobalReport. If no
	 * frond has a rank other than 0, the global report prints the initial extreme values.
	 */
	private double totalFrondArea = 0d;
	private double maxLengthFrond = - Double.MAX_VALUE;
	private double minLengthFrond = Double.MAX_VALUE;

	public static void main (String[] args) throws Exception {
		new ScriptRaphael2015 (args);
	}
	
	/**	
	 * Usage.
	 */
	private void usage () {
		System.out.println ("ScriptRaphael2015: an Simeo-Elaeis-Archimed script");
		System.out.println ("  Windows: simeo.bat -p script jeeb.simeo.module.edito.scripts.ScriptRaphael2015 parameterFileName archimedConfFileName rankReferencePalm sideLeaflet");
		System.out.println ("  Linux:   sh simeo.sh -p script jeeb.simeo.module.edito.scripts.ScriptRaphael2015 parameterFileName archimedConfFileName rankReferencePalm sideLeaflet");
		System.out.println ("  -> needs 4 parameters: parameterFileName archimedConfFileName rankReferencePalm sideLeaflet");
	}
	
	
	/**	
	 * Checks the command line arguments and runs the simulation.
	 */
	public ScriptRaphael2015 (String[] args) throws Exception {
		// args[0] is not read. The four parameters are taken from args[1] to args[4], so exactly
		// five entries are required, and any other count prints the usage.
		if (args != null && args.length == 5) {
			System.out.println ("> Simeo-Elaeis-Archimed ScriptRaphael2015...");
			parameterFileName = args[1];
			System.out.println ("parameterFileName: "+parameterFileName);
			archimedConfFileName = args[2];
			System.out.println ("archimedConfFileName: "+archimedConfFileName);
			try {
				rankReferencePalm = Integer.parseInt (args[3]);
				System.out.println ("rankReferencePalm: "+rankReferencePalm);
			} catch (NumberFormatException e) {
				System.out.println ("rankReferencePalm parameter must be integer");
				return;
			}
			try {
				sideLeaflet = Integer.parseInt (args[4]);
				// Only 1 or -1 is accepted, because writeLeafletReport compares this value
				// directly with each leaflet's "Side" attribute.
				if (sideLeaflet != 1 && sideLeaflet != -1) {
					System.out.println ("sideLeaflet must be 1 or -1");
					return;
				}
				System.out.println ("sideLeaflet: "+sideLeaflet);
			} catch (NumberFormatException e) {
				System.out.println ("sideLeaflet parameter must be integer");
				return;
			}

			// check the working dir of this script from the given parameter files
			workingDir = new File (parameterFileName).getAbsoluteFile ().getParentFile ().getAbsolutePath ();
			System.out.println ("workingDir: "+workingDir);

			// prepare output dir: a dir named after the parameter file in the working dir
			File f = new File (parameterFileName);
			// The output folder sits next to the parameter file and is named after it. All OPF and
			// report files below are written into it.
			outputDir = workingDir + "/" + AmapTools.removeFileExtension (f.getName ());
			new File (outputDir).mkdirs ();
			System.out.println ("outputDir: "+ outputDir);

			dataDir = PathManager.getDir ("data");
			System.out.println ("dataDir: "+dataDir);

			runOneSimulation ();

			System.out.println ();

		} else {
			usage ();
		}

	}

	/**	
	 * runOneSimulation.
	 */
	private void runOneSimulation () throws Exception {

		// 1) Generate the tree and write the OPF file (to generate only once then you can reuse)

		File f = new File (parameterFileName);
		
		System.out.println ();
		System.out.println ("> Running simulation for "+parameterFileName+"...");

		// Mute progress dispatcher
		ProgressDispatcher.setMute (true);

		// generate the tree
		System.out.println ("Generating the plant...");
		ElaeisArchiTree tree = new ElaeisArchiTree (parameterFileName);

		// compute the tree
		ElaeisArchiTree.computeTree (tree);

		// build the tree
		ElaeisArchiTree.buildTree (tree);

		// save the tree (that plant can be useful to simulate other environments)
		String opfFileName = outputDir+"/"+AmapTools.removeFileExtension (f.getName ())+".opf";
		OPFWriterV2 opfWriter = new OPFWriterV2 (opfFileName);
		opfWriter.save (tree);

		// 2) Run the Simeo script and launch Archimed to process the OPF file in its simulated environment

		// create Simeo script from OPF
		SimeoScript script = new SimeoScript ("jeeb.simeo.module.edito");

		// Create an ops file accordingly to the generated opf
		File opfFile = new File (opfFileName);
		// The ops file is written in the OPF's own folder and names the OPF without a path. Both
		// entries point to this single generated plant.
		String opsFileName = createSpecificOpsFileInLine (opfFile);

		// Modify settings in order to overwrite simplified plants instead of adding plants
		EditoInitialParameters settings = (EditoInitialParameters) script.getModel ().getSettings ();
		// Overwrite mode makes the plants listed in the ops file replace the scene plants instead
		// of being added to them.
		settings.setEditoOverwriteMode ();
		settings.opsFileName = opsFileName;
		script.getModel ().setSettings (settings);

		// Init
		script.init (settings);

		// Get the simulated scene
		Step root = script.getRoot ();
		GScene scene = root.getScene ();
		EditoScene editoScene = (EditoScene) scene;

		// Create ArchiMed export script starter
		Archimed1ExportScriptStarter starter = new Archimed1ExportScriptStarter (editoScene, archimedConfFileName);

		// Start it
		starter.execute ();		
		
		// close current project
		script.closeProject ();

		System.out.println ("Simeo script is over");

		// 3) Reports

		// Get the created OPF
		OPFLoader opfLoader = new OPFLoader (opfFile.getAbsolutePath ());

		// Reload OPF to archiTree, here we have all updates by Archimed
		ArchiTree archiTree = opfLoader.load ();

		// Open report file and write header
		reportFrondsFileName = outputDir+"/"+AmapTools.removeFileExtension (f.getName ())+"_Fronds.txt";
		// The order of the three reports matters. writeFrondReport stores each leaflet's "Area"
		// attribute, which the leaflet report prints. It also fills the totals and length bounds
		// that the global report prints.
		try {
			report = new BufferedWriter (new FileWriter (reportFrondsFileName));
			
			writeFrondReport (archiTree);

		} catch (Exception e) {
			Log.println (Log.ERROR, "ScriptRaphael2014.c ()", "Could not open report file: "+reportFrondsFileName, e);
			try {
				if (report != null) report.close ();
			} catch (IOException ce) {}
		}

		
		reportLeafletFileName = outputDir+"/"+AmapTools.removeFileExtension (f.getName ())+"_Leaflets.txt";
		try {
			report = new BufferedWriter (new FileWriter (reportLeafletFileName));
			
			writeLeafletReport (archiTree);
			
		} catch (Exception e) {
			Log.println (Log.ERROR, "ScriptRaphael2014.c ()", "Could not open report file: "+reportLeafletFileName, e);
			try {
				if (report != null) report.close ();
			} catch (IOException ce) {}
		}

		reportGlobalFileName = outputDir+"/"+AmapTools.removeFileExtension (f.getName ())+"_Global.txt";
		try {
			report = new BufferedWriter (new FileWriter (reportGlobalFileName));
			
			writeGlobalReport (archiTree);
			
		} catch (Exception e) {
			Log.println (Log.ERROR, "ScriptRaphael2014.c ()", "Could not open report file: "+reportGlobalFileName, e);
			try {
				if (report != null) report.close ();
			} catch (IOException ce) {}
		}

		ProgressDispatcher.setMute (false);

		System.out.println ();
		System.out.println ("Simeo script is over");

	}

	private void writeGlobalReport (ArchiTree tree) throws IOException, ArchiNode.ScaleException {
		// write header
		report.write ("TrunkHeight"+"\t"+"TotalLeafArea"+"\t"+"MaxDiameterTrunk"+"\t"+"MaxFrondLength"+"\t"+"MinFrondLength");

		// MaxDiametertrunk
		Collection<ArchiNode> internodes = tree.getRoot ().getFirstComponent ().getAllComponents ();
		// If the trunk has no components, this initial value is written as the max diameter. Every
		// component must carry a Double "Width", otherwise the unboxing fails.
		double maxTrunkDiam = - Double.MAX_VALUE;
		for (ArchiNode n:internodes) {
			double diam = (Double) n.get ("Width");
			maxTrunkDiam = Math.max (maxTrunkDiam, diam);
		}
		
		//TrunkHeight
		float trunkTopPosition = tree.getRoot().getFirstComponent().getLastComponent().getGeometry().getTopPosition().z;
		
		// write global data
		report.newLine ();
		report.write (""+trunkTopPosition);
		report.write ("\t"+totalFrondArea);
		report.write ("\t"+maxTrunkDiam);
		report.write ("\t"+maxLengthFrond);
		report.write ("\t"+minLengthFrond);
		
		//close reports
		report.close ();
	}

	private void writeFrondReport (ArchiTree tree) throws IOException, ArchiNode.ScaleException {
		// write header
		report.write ("PalmRank\tXc\tYc\tZc\tBearerDiameter\tPetioleLength\tRachisLength\tLeafletNumber\tAngleC\tLeafArea\tirradiance_MJ_m2\tinterceptedLight_MJ"); 
		report.newLine();
		
		Collection<ArchiNode> leaves = tree.getNodes(new ArchiType("Frond", 2));
		// This reverses the node collection in place. It relies on getNodes returning a List,
		// otherwise the cast fails.
		Collections.reverse((List<?>) leaves);
		for (ArchiNode leaf : leaves){
			
			// palm rank
			int rank = (int) Math.floor((double) leaf.get ("Rank"));
			report.write (""+rank);
			
			// Xc Yc Zc
			ArchiNode rac0 = leaf.getLinkedComponent(15);
			report.write ("\t"+rac0.getX()+"\t"+rac0.getY()+"\t"+rac0.getZ());

			// BearerDiameter
			report.write("\t"+leaf.getBearer().get("Width"));
			
			//PetioleLength
			report.write("\t"+leaf.get("petioleLength"));
			
			//RachisLength
			report.write("\t"+leaf.get("rachisLength"));
			
			// LeafletNumber
			ArrayList<ArchiNode> leaflets = leaf.getRamifications();
			report.write("\t"+leaflets.size());
			
			// AngleC
			report.write("\t"+leaf.get("Cangle"));
			
			// LeafArea
			float areaSum = 0;
			
			
			double irradiance_Sum = 0;
			double light_Sum = 0;
			for (ArchiNode leaflet:leaflets) {
				MeshGeometry mg = (MeshGeometry) leaflet.getGeometry ();
				// The area is computed from the leaflet mesh and stored back on the leaflet as
				// "Area", the value writeLeafletReport later prints.
				float area = mg.getMesh ().getArea ();
				leaflet.set ("Area", area);
				areaSum += area;
				
				Double irradiance_MJ_m2 = (Double) leaflet.get ("irradiance_MJ_m2");
				Double interceptedLight_MJ = (Double) leaflet.get ("interceptedLight_MJ");
				
				// A leaflet without light attributes adds nothing to the sums. In the leaflet
				// report, the same missing attribute is printed as null.
				if (irradiance_MJ_m2 != null)
					irradiance_Sum += irradiance_MJ_m2;
				
				if (interceptedLight_MJ != null)
					light_Sum += interceptedLight_MJ;
				
			}
			report.write ("\t"+areaSum);
			report.write ("\t"+irradiance_Sum);
			report.write ("\t"+light_Sum);

			// end of line
			report.newLine();

			// for global report
			totalFrondArea += areaSum;
			double pl = (double) leaf.get("petioleLength");
			double rl = (double) leaf.get("rachisLength");
			// Frond length is petiole plus rachis. For example, 1.2 + 4.8 gives 6.0.
			double length = pl+rl;		
			if (rank != 0) {
				maxLengthFrond = Math.max(maxLengthFrond, length);
				minLengthFrond = Math.min(minLengthFrond, length);
			}
			
		}
		
		// close reports
		report.close();

	}
	
	private void writeLeafletReport (ArchiTree tree) throws IOException {
		// write header
		report.write ("LeafletRank\tRelativePosition\tSide\tLength\tArea\tPlane\tirradiance_MJ_m2\tinterceptedLight_MJ\tDiamPart1\tDiamPart2\tDiamPart3\tDiamPart4\tDiamPart5");
		report.newLine();
		
		// select the leaflets of a frond
		Collection<ArchiNode> leaf = tree.getNodes(new ArchiCondition () {
			public boolean isCorrect (ArchiNode node) {
				// Ranks are floored before comparison, so a frond with rank 4.0 matches
				// rankReferencePalm 4.
				if (node.getType ().getTranslatedName ().equals ("Frond")
						&& Math.floor((double) node.get ("Rank")) == rankReferencePalm)
					return true;
				return false;
			}
		});
		// An unmatched rank leaves the leaflet report with its header only.
		if (leaf.isEmpty()){
			System.out.println("rankReferencePalm parameter is wrong");
			report.close();
			return;
		}
		// If several fronds floor to the same rank, only the first one returned is reported.
		ArchiNode refFrond = leaf.iterator().next();
		ArrayList<ArchiNode> leaflets = refFrond.getRamifications();
		for (ArchiNode leaflet:leaflets) {
			// "Side" must hold an Integer for this cast. Leaflets on the other side are skipped.
			if ((int) leaflet.get ("Side") == sideLeaflet) {
				report.write (leaflet.get ("LeafletRank")+"");
				report.write ("\t"+leaflet.get ("RelativePosition"));
				report.write ("\t"+leaflet.get ("Side"));
				report.write ("\t"+leaflet.get ("Length"));
				report.write ("\t"+leaflet.get ("Area"));
				report.write ("\t"+leaflet.get ("Plane"));
				report.write ("\t"+leaflet.get ("irradiance_MJ_m2"));
				report.write ("\t"+leaflet.get ("interceptedLight_MJ"));
				//DiamPart
				List<ArchiNode> components = leaflet.getLinkedComponents();
				// One column is written per linked component. A row therefore matches the five
				// DiamPart headers only when the leaflet has five components.
				for (ArchiNode c : components) {
					report.write("\t"+c.get("Width"));
				}
				
				report.newLine();
			}
		}
		
		// close report
		report.close();

	}
	
	/**
	 * Creates a specific ops file where the opf file is placed twice: once in (0,0,0) and once in (5,5,0).
	 * Returns the absolute path of the ops file.
	 */
	private String createSpecificOpsFileInLine (File opfFile) throws Exception {
		try {

			// Get current working directory = directory of the opf file
			File firstFile = opfFile;
			File dir = firstFile.getParentFile ();

			// Temporary file in this directory for the script ops file
			File tmp = new File (dir, "tmpOpsFile.ops");

			// Create it
			BufferedWriter out = new BufferedWriter (new FileWriter (tmp));

			// Write header
			out.write ("#sceneId" + "\t" + "plantId" + "\t" + "opfFileName" + "\t" + "x" + "\t" + "y" + "\t" + "z" + "\t" + "scale" + "\t" + "inclinationAzimuth" + "\t" + "inclinationAngle" + "\t" + "stemTwist");
			out.newLine ();
			// write out a line for each plant to add in the scene

			// scene id
			int sceneId = 0;

			
			
			// First one in (0,0,0)
			out.write (sceneId + "");
			out.write ("\t" + 0); // plant id
			out.write ("\t" + opfFile.getName ()); // opf file name
			out.write ("\t" + 0); // x
			out.write ("\t" + 0); // y
			out.write ("\t" + 0); // z) always 0
			out.write ("\t" + 1.0); // scale always 100%
			out.write ("\t" + 0.0); // inclinationAzimuth always 0
			out.write ("\t" + 0.0); // inclinationAngle always 0
			out.write ("\t" + 0.0); // stemTwist always of 0
			out.newLine ();
			
			
			// Second one in (5,5,0)
			out.write (sceneId + "");
			out.write ("\t" + 0); // plant id
			out.write ("\t" + opfFile.getName ()); // opf file name
			out.write ("\t" + 5); // x
			out.write ("\t" + 5); // y
			out.write ("\t" + 0); // z) always 0
			out.write ("\t" + 1.0); // scale always 100%
			out.write ("\t" + 0.0); // inclinationAzimuth always 0
			out.write ("\t" + 0.0); // inclinationAngle always 0
			out.write ("\t" + 0.0); // stemTwist always of 0
			out.newLine ();
			

			// end of writing
			out.close ();

			// return name of the file
			return tmp.getAbsolutePath ();

		} catch (IOException e) {

			throw e;
		}

	}

	/**
	 * Tries to create a tmp sub environment in line parallel spaced of 10 m, trunks centered on plots (y=5).
	 * Returns the absolute path of the ops file.
	 */
	private String createTmpOpsFileInLine (File opfFile) throws Exception {
		try {

			// Get current working directory = directory of the opf file
			File firstFile = opfFile;
			File dir = firstFile.getParentFile ();

			// Temporary file in this directory for the script ops file
			File tmp = new File (dir, "tmpOpsFile.ops");
			tmp.deleteOnExit ();

			// Create it
			BufferedWriter out = new BufferedWriter (new FileWriter (tmp));

			// Write header
			out.write ("#sceneId" + "\t" + "plantId" + "\t" + "opfFileName" + "\t" + "x" + "\t" + "y" + "\t" + "z" + "\t" + "scale" + "\t" + "inclinationAzimuth" + "\t" + "inclinationAngle" + "\t" + "stemTwist");
			out.newLine ();
			// write out a line for each plant to add in the scene

			// scene id
			int sceneId = 0;

			// line mode: all trees in line every 10 m
			double spacing = 10;
			int n = 1;

			// trees id, on a line every 10 m
			for (int i = 0; i < n; i++) {
				// This centers the row on x = 0. With n = 3 and spacing 10, the plants are placed
				// at -10, 0 and 10. With n = 1, the single plant is at 0.
				double x = - ((n - 1) * spacing / 2d) + i * spacing; // centered
				double y = 5; // to be centered on plots
				double z = 0;

				out.write (sceneId + "");
				out.write ("\t" + (i + 1)); // plant id
				out.write ("\t" + opfFile.getName ()); // opf file name
				out.write ("\t" + x); // x
				out.write ("\t" + y); // y
				out.write ("\t" + z); // z) always 0
				out.write ("\t" + 1.0); // scale always 100%
				out.write ("\t" + 0.0); // inclinationAzimuth always 0
				out.write ("\t" + 0.0); // inclinationAngle always 0
				out.write ("\t" + 0.0); // stemTwist always of 0
				out.newLine ();
			}

			// end of writing
			out.close ();

			// return name of the file
			return tmp.getAbsolutePath ();

		} catch (IOException e) {

			throw e;
		}

	}
	
}

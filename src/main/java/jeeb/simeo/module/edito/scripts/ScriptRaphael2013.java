package jeeb.simeo.module.edito.scripts;

import capsis.kernel.GScene;
import capsis.kernel.Step;

import java.awt.geom.Point2D;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.vecmath.Point2f;

import jeeb.lib.formats.OPFLoader;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.iterators.ArchiTreePrefixIterator;
import jeeb.lib.util.AmapTools;
import jeeb.lib.util.FileCopier;
import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.ProgressDispatcher;
import jeeb.lib.util.Vertex2d;
import jeeb.simeo.app.SimeoScript;
import jeeb.simeo.extension.export.archimed1.Archimed1ExportScriptStarter;
import jeeb.simeo.module.edito.model.EditoInitialParameters;
import jeeb.simeo.module.edito.model.EditoMockup;
import jeeb.simeo.module.edito.model.EditoScene;
import jeeb.workspace.principes.principes2013.PTParameter;
import jeeb.workspace.principes.principes2013.PTPlant;

/**	ScriptRaphael2013.
 * 	This is a Simeo-Principes script 
 * 		- to run a palm tree growth simulation (Principes -> PTPlant)
 * 		- to run an irradiance simulation in Archimed. 
 * 
 * 	It works on a command file (XXX) stating the input files 
 * 	and a set of series of parameter values for several simulations.
 * 
 *  An output directory is created with the command file name (XXX), 
 *  it will contain the following files:
 * 		- XXX.report
 *      - one subdirectory per simulation series (named YYY)
 *  
 *  A simulation series directory YYY will contain:
 *  	- p1.opf, ..., pNP.opf
 * 		- scene.ops
 *      
 * 	The order of the code is:
 * 		- read inputs
 * 		- for each declared simulation:
 * 			- create one subdirectory
 * 			- create plant files (opf) in subdirectory
 * 			- create scene file (ops) in subdirectory
 * 			- run Simeo + Archimed simulation in subdirectory
 * 			- report one output line in report file 
 * 		- close report file
 * 		- report final summary
 */
public class ScriptRaphael2013 {

	// Inputs
	private String commandFileName;
	private String parameterFileName;
	private int plantAge;
	private int plantSeed;
	private String pattern;
	private String patternBounds;
	private String archimed1ConfigFileName;

	private String dataDir;
	private String workingDir;

	private String outputDir;

	private String reportFileName;
	private BufferedWriter report;	// The report file as a buffered stream

	public static void main(String[] args) throws Exception {
		new ScriptRaphael2013(args); 
	}
	
	private void usage() {
		System.out.println("ScriptRaphael2013: an Simeo-Principes script");
		System.out.println("  Windows: simeo.bat -p script jeeb.simeo.module.edito.scripts.ScriptRaphael2013 commandFileName");
		System.out.println("  Linux:   sh simeo.sh -p script jeeb.simeo.module.edito.scripts.ScriptRaphael2013 commandFileName");
		System.out.println("  -> needs one parameter: commandFileName");
	}
	
	public ScriptRaphael2013(String[] args) throws Exception {
		// Exactly two arguments are required and the command file name is the second one. Any
		// other count prints the usage and leaves this object with no run.
		if(args==null || args.length!=2) {usage();return;}
		System.out.println("> Simeo-Principes ScriptRaphael2013...");
		
		// Inputs
		commandFileName = args[1];	
		System.out.println("commandFileName: "+commandFileName);

		// The parameter file and the Archimed1 config file are resolved against this directory,
		// the parent of the command file.
		workingDir = new File(commandFileName).getAbsoluteFile().getParentFile().getAbsolutePath();
		System.out.println("workingDir: "+workingDir);

		File f = new File(commandFileName);
		// The output directory is named after the command file without its extension, e.g.
		// /w/run1.txt gives /w/run1.
		outputDir = workingDir+"/"+AmapTools.removeFileExtension(f.getName());
		new File(outputDir).mkdirs();
		System.out.println("outputDir: "+outputDir);

		// Open the report file
		reportFileName = outputDir+"/"+AmapTools.removeFileExtension(f.getName())+".report";
		// A failure to open the report is logged and ends the run.
		try {
			report = new BufferedWriter(new FileWriter(reportFileName));
			// One fixed first line is written, then each simulation adds exactly one line.
			report.write("aString");
			report.newLine();
		} catch(Exception e) {
			Log.println(Log.ERROR, "ScriptRaphael2013.c ()", "Could not open report file: "+reportFileName, e);
			throw e;
		}
		
		// The commandFileName is a RecordSet, load it with ScriptRaphael2013FileLoader
		ScriptRaphael2013FileLoader loader = new ScriptRaphael2013FileLoader();
		loader.load(commandFileName);
		
		// Get inputs from ScriptRaphael2013FileLoader
		parameterFileName = loader.parameterFileName;
		plantAge = loader.plantAge;
		plantSeed = loader.plantSeed;
		pattern = loader.pattern;
		patternBounds = loader.patternBounds;
		archimed1ConfigFileName = loader.archimed1ConfigFileName;
		List<ScriptRaphael2013FileLoader.SimRecord> simRecords = loader.simRecords;
		
		int numberOfSimulations = simRecords.size();

		
		// Init Simeo
		new SimeoScript("jeeb.simeo.module.edito");

		dataDir = PathManager.getDir("data");
		System.out.println("dataDir: "+dataDir);

		// Main Loop, one simulation at a time
		int k = 1;
		// Simulations run in file order, numbered from 1. An exception from one of them ends the
		// whole run, so later records are not processed.
		try {
			for(ScriptRaphael2013FileLoader.SimRecord sim : simRecords) {
				runOneSimulation(k++, sim);
			}
		} finally {
			// Close the report file
			try {
				report.close();
			} catch(Exception e) {
				Log.println(Log.ERROR, "ScriptRaphael2013.c ()", "Could not close report file: "+reportFileName, e);
			}
		}

		// End
		System.out.println();
		// k-1 is the number of simulations started, since k was post-incremented once per record.
		System.out.println("> Final report: #simulations expected: "+numberOfSimulations+" real:"+(k-1));
	}
	
	
	
	/**
	 * Runs one simulation in outputDir/simName. Files from an earlier simulation with the same
	 * simName are overwritten there. Steps: grow one plant, write p1.opf, copy it to one opf per
	 * pattern point, write scene.ops, run Archimed1, then append one report line.
	 */
	private void runOneSimulation(int k, ScriptRaphael2013FileLoader.SimRecord sim) throws Exception {

		System.out.println();
		System.out.println("> Running simulation for "+commandFileName+": "+sim.simName+"...");
		System.out.println("  sim: "+sim);
		
		// Create the simulation directory
		String simDir = outputDir+"/"+sim.simName;
		new File(simDir).mkdirs();
		System.out.println("simDir: "+simDir);
		
		//////////////////////////////////////////////////////////////////
		// 1. Run the PTPlant to generate the plants
		//////////////////////////////////////////////////////////////////
		
		// Forbid progress dispatch
		ProgressDispatcher.setMute(true);
		
		// Set parameters
		System.out.println("Generating the plant...");
		// Keep the original parameter set and just change a few parameters
		HashMap<String, Object> forcedParameters = getForcedParameters (sim.simulationParameters);
		// The parameter file is the base, and the entries parsed from simulationParameters are
		// forced over it. Seed and age come from the command file and are the same for every
		// simulation, so runs differ only by their forced parameters.
		PTParameter ptParameters = new PTParameter (
			workingDir+"/"+parameterFileName, forcedParameters);
		
		// palm_tree_parameter
		ptParameters.palmTreeParameter.palm_tree_random_seed = plantSeed;
		
		PTPlant	palmTree = new PTPlant("Test");
		palmTree.setParameter(ptParameters);

		// Build xml-simbox plant
		palmTree.init(
			dataDir + "/xplo/principes/smb/nentn105.smb",
			dataDir + "/xplo/principes/smb/Elaeis_Rachis_N.smb",
			dataDir + "/xplo/principes/smb/milfolphoenix.smb",
			dataDir + "/xplo/principes/smb/nentn103.smb",
			dataDir + "/xplo/principes/smb/rach107f_n.smb",
			dataDir + "/xplo/principes/smb/nentn125.smb",
			dataDir + "/xplo/principes/smb/milfolphoenix.smb",
			dataDir + "/xplo/principes/smb/palm_fruit.smb");
		// Grow: run the simulation
		palmTree.development(plantAge);
		
		// Build 3D geometry
		palmTree.getGeomBuilder().computeGeometry(palmTree.getArchiTree());
		palmTree.getMeshBuilder().computeMesh(palmTree.getArchiTree());

		// Allow progress dispatch
		ProgressDispatcher.setMute(false);
		
		//////////////////////////////////////////////////////////////////
		// 2. Generate the corresponding opf and ops files
		//////////////////////////////////////////////////////////////////

		// Save p1.opf in the simulation directory
		System.out.println();
		// Only one plant is grown per simulation. Every other position gets a copy of this file,
		// so all plants in the scene are identical.
		String opf1 = simDir+"/p1.opf";
		OPFWriterV2 opfWriter = new OPFWriterV2(opf1);
		opfWriter.save(palmTree.getArchiTree());

		// ListOfPoints from pattern (see constructor doc for details)
		List<Vertex2d> points = new ListOfPoints(pattern).getPoints();
		int nbPoints = points.size();
		
		// ListOfPoints patternBounds: 2 points max and min from pattern (see constructor doc for details)
		// These min & max points will be used as constraining region when forcing geometric edges in the scene
		List<Vertex2d> minMax = new ListOfPoints(patternBounds).getPoints();
		int nbMinMax = minMax.size();
		// Exactly two points are required, used as the two corners passed to forceEdges below.
		if(nbMinMax!=2) {
			throw new Exception("ScriptRaphael2013 error: expected 2 points in patternBounds, found: "+nbMinMax+" please check: "+patternBounds);
		}
		
		// Write scene.ops from points
		System.out.println("Generating the ops...");
		StringBuffer ops = new StringBuffer("# This ops file was generated by ScriptRaphael2013");
		ops.append("\n# Part 1: one line per plant in the scene");
		ops.append("\n# sceneId plantId plantFileName x y z scale inclinationAzimuth inclinationAngle stemTwist");
		
		// Common values of scene file fields (same for every plant)
		int sceneId = 1;
		double z = 0;
		double scale = 1;
		double inclinationAzimuth = 0;
		double inclinationAngle = 0;
		double stemTwist = 0;
		// Ids start at 1, so the first point uses p1.opf, which is already written.
		int id = 1;
		
		// To copy p1.opf into other opf files...
		FileCopier copier = new FileCopier();
		ArrayList<String> opfFiles = new ArrayList<String>();
		
		// One tab-separated ops line per point, e.g. "1 2 p2.opf x y 0.0 1.0 0.0 0.0 0.0" with
		// tabs, for the second point.
		for(Vertex2d point : points) {
			String opfName = "p"+id+".opf";
			// Absolute paths are kept in point order, and the report columns follow this order.
			opfFiles.add(simDir+"/"+opfName);
			ops.append("\n"+sceneId+"\t"+id+"\t"+opfName+"\t"+point.x+"\t"+point.y+"\t"+z+"\t"+scale+"\t"+inclinationAzimuth+"\t"+inclinationAngle+"\t"+stemTwist);
			// p1.opf is not queued because it is the copy source.
			if(id>1) {
				copier.addEntry(opf1, simDir, opfName);
			}
			id++;
		}
		// With one point there is nothing queued to copy.
		if(nbPoints>1) {	// Execute the copier, will copy p1.opf in other opf files
			System.out.println("copying the opf files...");
			copier.execute();
		}

		String opsFileName = simDir+"/scene.ops";
		write(ops.toString(), opsFileName);
		
		
		// Run Archimed1 simulation
		// It is done by a Simeo script, that object is dedicated to it
		System.out.println("Preparing Simeo script...");

		// Absolute paths of simulation inputs (files listed in EditoMockups)		
		String archimed1ConfigPath = workingDir+"/"+archimed1ConfigFileName;

		// Debug
		System.out.println("opsFileName            : "+opsFileName);
		System.out.println("archimed1ConfigFileName: "+archimed1ConfigPath);
		
		// Init Simeo script
		SimeoScript script = new SimeoScript("jeeb.simeo.module.edito");
		// Init settings
		EditoInitialParameters i = (EditoInitialParameters) script.getModel().getSettings();
		i.setEditoOverwriteMode();
		i.opsFileName = opsFileName;

		// Init Simeo
		System.out.println("Loading scene... ");

		script.init(i);
		
		// Root
		Step root = script.getRoot();
		// Scene
		GScene scene = root.getScene();
		// Scene is EditoScene
		EditoScene es = (EditoScene) scene;
		List<EditoMockup> mockups = es.getElements();
		// Debug, check the first mockup
		for(EditoMockup m : mockups) {
			// Prints only the first mockup because of the break below. Nothing is printed when the
			// scene has no mockups.
			System.out.println("Checking first mockup...");
			
			System.out.println("  Mockup id: "+m.getId());
			System.out.println("  Mockup a_filePath_0: "+m.getSourcePath());
			System.out.println("  Mockup a_filePath_1: "+m.getBackupAbsPath());
			System.out.println("  Mockup   fileName_1: "+m.getBackupFileName());
			System.out.println("  Mockup opf: "+m.getFile("opf"));

			// List the mockup files
			for(String f : m.getFiles()) {
				System.out.println("  Mockup file: "+f);
			}
			break;
		}

		// Export the scene to Archimed1 and run it
		Archimed1ExportScriptStarter s = new Archimed1ExportScriptStarter(es, archimed1ConfigPath);
		
		// Forcing edges are given explicitly from the pattern bounds
		Vertex2d v0 = minMax.get(0);
		Vertex2d v1 = minMax.get(1);
		// The bounds are narrowed from double to float for Point2f.
		s.forceEdges(new Point2f((float)v0.x, (float)v0.y), new Point2f((float)v1.x, (float)v1.y));
		
		// Simulation by the script 
		s.execute();

		//////////////////////////////////////////////////////////////////
		// 3. Report: irradiance for each plant in the list of points
		// (we choose one line of output per simulation)
		//////////////////////////////////////////////////////////////////
		
		// The intercepted light is read back from each plant opf file
		// Report the sim and the irradiance of each simulated plant in one line

		reportIrradiance(sim, opfFiles);
		
		//////////////////////////////////////////////////////////////////
		// Cleaning 
		//////////////////////////////////////////////////////////////////

		// Properly dispose project 
		script.closeProject();
		System.out.println("Simeo script is over");
		
	} 
	
	
	/**
	 * Writes one report line: the SimRecord text, then for each opf a tab, its path, a tab and its
	 * summed intercepted light. These files are read after the Archimed1 run.
	 */
	private void reportIrradiance(ScriptRaphael2013FileLoader.SimRecord sim, ArrayList<String> opfFiles) throws Exception {
		String lightString = "";
		for(String opfFile : opfFiles) {
			// We will load this opf file as an ArchiTree
			OPFLoader opfLoader = new OPFLoader(opfFile);
			ArchiTree tree = opfLoader.load();
			
			// get the information we need
			ArchiTreePrefixIterator it = new ArchiTreePrefixIterator(tree.getRoot());
			double sum = 0;
			while(it.hasNext()) {
				ArchiNode node = it.next();
				// The attribute must hold a Double or the cast throws. Nodes without it are
				// skipped, so a plant with none reports 0.0.
				Double vi = (Double) node.get("interceptedLight_MJ");
				if(vi==null) continue;
				// we sum it all
				sum += vi;
			}
			
			// we report opfFile and the value we found in the opf
			lightString += "\t"+opfFile+"\t"+sum ; 
		}
		// The line reaches disk only when the buffer fills or the report is closed at the end of
		// the run.
		report.write((sim+"")+lightString);
		report.newLine();
	}
	
	/**
	 * Replaces the file content and adds a final newline. Errors are only logged.
	 */
	private void write(String text, String fileName) {
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(fileName));
			out.write(text);
			out.newLine();
			out.close();
		} catch(Exception e) {
			Log.println(Log.ERROR, "ScriptRaphael2013.write ()", "Could not write in file: "+fileName, e);
		}
	}
	
	
	/**
	 * Parses "name(TYPE;values) ! name(TYPE;values) ..." into a map from parameter name to value.
	 * E gives an Integer, F a Double, S the raw String, and 2D a PiecewiseFunction. Other type
	 * tags are ignored. A parse error is printed and thrown.
	 */
	public static HashMap<String, Object> getForcedParameters (String simulationParameters) throws Exception {
		HashMap<String, Object> forcedParameters = new HashMap<String, Object>();
		
		// line sample:
		// etm_close_leaf_cycle_period(E;30) ! etm_death_cycle_period(F;5.0) ! etm_death_cycle_period(2D;0;(0.0:0.0)(8.0:10)(9.0:10.1)(10.0:10.2)(60.0:10.3))
		String[] simulationParametersArray;
		try {
			simulationParametersArray = simulationParameters.split("!");
			for (String sp : simulationParametersArray) {
				sp = sp.trim();
				// The name is the text before the first '('. An entry without '(' throws here and
				// ends parsing.
				String parameterName = sp.substring(0,sp.indexOf("("));
				parameterName = parameterName.trim();
				sp = sp.replaceFirst(parameterName, "");
				// Strips the outer parentheses, e.g. "(E;30)" becomes "E;30".
				sp = sp.substring(1, sp.length()-1);
				// E;30 | F;5.0 | 2D;0;(0.0:0.0)(8.0:10)(9.0:10.1)(10.0:10.2)(60.0:10.3) | S;str
				String[] paramArray = sp.split (";");
				if (paramArray[0].equals("E")) {

					Integer paramValue;
					try {
						// E values are truncated toward zero, e.g. "30.7" gives 30.
						paramValue = (int) Double.parseDouble(paramArray[1]);
						forcedParameters.put(parameterName, paramValue);
					} catch (NumberFormatException e) {
						System.out.println("Parsing error line = "+simulationParameters+" for parameter = "+parameterName+" : "+e.getMessage());
						throw new Exception ("Parsing error line = "+simulationParameters+" for parameter = "+parameterName+" : "+e.getMessage());
					}
				} else if (paramArray[0].equals("F")) {
					Double paramValue;
					try {
						paramValue = Double.parseDouble(paramArray[1]);
						forcedParameters.put(parameterName, paramValue);
					} catch (NumberFormatException e) {
						System.out.println("Parsing error line = "+simulationParameters+" for parameter = "+parameterName+" : "+e.getMessage());
						throw new Exception ("Parsing error line = "+simulationParameters+" for parameter = "+parameterName+" : "+e.getMessage());
					}
				} else if (paramArray[0].equals("S")) {
					// string parameters are stored as they are
					forcedParameters.put(parameterName, paramArray[1]);
				} else if (paramArray[0].equals("2D")) {
					// 2D;0;(0.0:0.0)(8.0:10)(9.0:10.1)(10.0:10.2)(60.0:10.3)
					try {
						int interpolation = Integer.parseInt(paramArray[1]);
						// Interpolation flag 1 means linear, and any other integer means not
						// linear.
						boolean linearInterpolation = (interpolation == 1 ? true : false);
						PiecewiseFunction function = new PiecewiseFunction (linearInterpolation);
						int nbValue = paramArray.length-2;
						if ((nbValue%1) == 0) {
							for (int i = 0; i < nbValue; i++) {
								String ctrlPtString = paramArray[i+2];
								// A token holds one or more control points such as "(8.0:10)" or
								// "(0.0:0.0)(8.0:10)"; "(8.0:10)" gives position 8.0 and value 10.0.
								// Tokens not wrapped in parentheses are skipped.
								if (ctrlPtString.startsWith("(") && ctrlPtString.endsWith(")")) {
									ctrlPtString = ctrlPtString.substring(1, ctrlPtString.length()-1);
									for (String ctrlPt : ctrlPtString.split("\\)\\s*\\(")) {
										String[] ctrlPtValues = ctrlPt.split(":");
										double pos = Double.parseDouble(ctrlPtValues[0].trim());
										double value = Double.parseDouble (ctrlPtValues[1].trim());
										function.addControlPoint(new Point2D.Double (pos,value));
									}
								}
							}
							forcedParameters.put(parameterName, function);
						} else {
							System.out.println("Parsing error line = "+simulationParameters+" for parameter = "+parameterName+" : Nb value = "+nbValue);
							throw new Exception ("Nb value = "+nbValue);
						}
						
					} catch (NumberFormatException e) {
						System.out.println("Parsing error line = "+simulationParameters+" for parameter = "+parameterName+" : "+e.getMessage());
						throw new Exception ("Parsing error line = "+simulationParameters+" for parameter = "+parameterName+" : "+e.getMessage());
					} catch (Exception e) {
						System.out.println("Parsing error line = "+simulationParameters+" for parameter = "+parameterName+" : "+e.getMessage());
						throw new Exception ("Parsing error line = "+simulationParameters+" for parameter = "+parameterName+" : "+e.getMessage());
					}
					
					
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			throw e1;
		}
		
		
		return forcedParameters;
	}
	
}

package jeeb.simeo.module.edito.scripts;

import capsis.kernel.GScene;
import capsis.kernel.Step;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import jeeb.lib.sketch.scene.item.SketchSceneElement;
import jeeb.simeo.app.SimeoScript;
import jeeb.simeo.extension.export.archimed2009.ArchimedOpfExport;
import jeeb.simeo.module.edito.model.EditoInitialParameters;
import jeeb.simeo.module.edito.model.EditoMockup;
import jeeb.simeo.module.edito.model.EditoScene;

/**
 * First usable version of a batch exporting scene to AMAPstudio format using a
 * command file defining the jobs.
 */
public class Script01 {

	/**
	 * Usages.
	 */
	private static void usage() {
		System.out.println("Simeo SceneEditor Script01");
		System.out.println("  Windows: simeo.sh -p script jeeb.simeo.module.edito.scripts.Script01 commandFileName");
		System.out.println("  Linux:   sh simeo.sh -p script jeeb.simeo.module.edito.scripts.Script01 commandFileName");
		System.out.println("  -> needs one parameter: commandFileName");
	}

	// -----------------------------------------------------------------------------------------
	// Main entry
	// -----------------------------------------------------------------------------------------
	public static void main(String[] args) throws Exception {
		// Exactly two arguments are expected, and only args[1], the command file name, is used.
		if ( args==null || args.length!=2 ) { usage(); return; }

		System.out.println ("> Simeo SceneEditor Script01...");
		String commandFileName = args [1];
		System.out.println ("commandFileName: "+commandFileName);
		// init mainDir from command file path
		File cf = new File (commandFileName).getAbsoluteFile ();
		File mainCf = cf.getParentFile ();
		String mainDir = mainCf.getAbsolutePath ();
		System.out.println ("mainDir: "+mainDir);
		// Both the export input and output directories are the command file's own directory.
		String forcedSceneDir = mainDir;

		Script01CommandFileReader crs = new Script01CommandFileReader (commandFileName);

		// start all simulations
		List<Script01CommandFileReader.CommandRecord> simulations = crs.getCommandRecords ();
		int numberOfSimulations = simulations.size ();
		int successCount = 0;
		
		for (Script01CommandFileReader.CommandRecord sim:simulations) {
			// .ops names in the command file are resolved relative to the command file's
			// directory.
			String fileName = mainDir+File.separator+sim.opsFileName;
			String attributeSuffix = sim.attributeSuffix;
			
			System.out.println ("> Running simulation for "+fileName+" (attributeSuffix: "+attributeSuffix+")...");
			
			// Start Simeo Edito with required .ops file
			SimeoScript script = new SimeoScript ("jeeb.simeo.module.edito");
			EditoInitialParameters initialParameters = (EditoInitialParameters) script
					.getModel().getSettings();
			initialParameters.setEditoOverwriteMode();
			initialParameters.opsFileName = mainDir + File.separator +sim.opsFileName;
			
			System.out.println ("> Initialising scene... ");
			script.init(initialParameters);

			// Retrieve the scene freshly loaded
			Step r = script.getRoot();
			GScene scene = r.getScene();
			
			// details on the first mockup of the scene (debug)
			EditoScene s = (EditoScene) scene;
			List<EditoMockup> mockups = s.getElements ();
			// Only the first mockup is printed, because of the break at the end of the body. An
			// empty scene prints nothing.
			for (Iterator iterator = mockups.iterator (); iterator.hasNext ();) {
				EditoMockup m = (EditoMockup) iterator.next ();
				System.out.println ("Mockup id: "+m.getId ());
				System.out.println ("  Mockup filePath_0: "+m.getSourcePath ());
				System.out.println ("  Mockup fileName_1: "+m.getBackupFileName ());
				System.out.println ("  Mockup opf: "+m.getFile ("opf"));

				for (String f : m.getFiles ()) {
					System.out.println ("  Mockup file: "+f);
				}
				break;
			}
			
			// Export to AMAPstudio format
			System.out.println ("> Preparing export... ");

			ArchimedOpfExport export = new ArchimedOpfExport ();
			export.init(scene);

			// parameters
			// - sceneName
			String sceneName = "AmapScene";

			// - numberOfPixels
			int numberOfPixels = sim.numberOfPixels;
			
			// - toriticyEnabled
			//true to evaluate plants as toric (no edge effect), false if edge effects are taken into account
			boolean toriticyEnabled = true ;
			
			// - withImages : true to see PressOnSpace
			boolean withImages = true;

			// - forcedZMaxEnabled and forcedZMax(cm)
			boolean forcedZMaxEnabled = false;
			//if true z max is forced to forcedZMax
			double forcedZMax = 0;

			// - azimuth, altitude, latitude, longitude
			double azimuth = 0.0;
			//Sun azimuth in degrees (between -180° and +180°).
			double altitude = 0.0;
			//Sun altitude in degrees (between 0° and 90°).
			double latitude = 45.0;
			//Sun latitude in degrees (between 0° and 90°).
			double longitude = 0.0;
			//Sun longitude in degrees (between -180° and +180°).

			// - iSplitting, jSplitting and kSplitting: splitting in X, Y and Z direction: number of pieces in each direction
			// where a support box is decomposed to evaluate the ray emission points.
			int iSplitting = 10;
			int jSplitting = 10;
			int kSplitting = 10;

			// - xEdgeLeft, yEdgeUp, xEdgeRight, yEdgeDown
			double xEdgeLeft = sim.xEdgeLeft;
			//If not toritic we have to define real scene limits
			double xEdgeRight = sim.xEdgeRight;
			//If not toritic we have to define real scene limits
			double yEdgeUp = sim.yEdgeUp;
			//If not toritic we have to define real scene limits
			double yEdgeDown = sim.yEdgeDown;
			//If not toritic we have to define real scene limits

			// - elements
			// Limit the simulation to some mockups/explicits only
			Collection<SketchSceneElement> elements = null;

			// archimedInputDir
			// Where is AMAP-SDK input directory
			String archimedInputDir = forcedSceneDir;

			// archimedOutputDir
			// Where is AMAP-SDK output directory
			String archimedOutputDir = forcedSceneDir;

			// outputSuffix
			String outputSuffix = "";

			// Apply the parameters
			export.setMainParams(sceneName, numberOfPixels, toriticyEnabled, withImages);
			export.setForceZ(forcedZMaxEnabled, forcedZMax);
			export.setLocation(azimuth, altitude, latitude, longitude);
			export.setSplitting(iSplitting, jSplitting, kSplitting);
			export.setEdges(xEdgeLeft, xEdgeRight, yEdgeUp, yEdgeDown);
			export.setElements(elements);
			export.setDirs(archimedInputDir, archimedOutputDir);
			// The attribute suffix comes from each record, so several records can export the same
			// .ops file under different suffixes.
			export.setSuffixes(attributeSuffix, outputSuffix);
			System.out.println(export.traceParameters());

			// Eventually launch the export
			System.out.println ("> Launching export... ");
			// A non-zero return code means the export failed. The batch logs the report and
			// continues with the next record instead of stopping. An exception, however, ends the
			// whole run.
			int rc = export.execute();

			// Inspect results
			if (rc != 0) {
				System.out.println ("-> ERROR, Export return code: "+rc);
				System.out.println ("-- Export error report -------");
				System.out.println(export.getReport());
				System.out.println ("------------------------------");
				System.out.println ("> Jumping to the next simulation...");
			} else {
				successCount += 1;				
			}			

			// The project is closed whether the export succeeded or failed.
			script.closeProject();
		}
		
		// "real" is lower than "expected" by the number of exports that returned a non-zero code.
		System.out.println ("> Final report: #simulations expected: "+numberOfSimulations+" real:"+successCount);
	}

}

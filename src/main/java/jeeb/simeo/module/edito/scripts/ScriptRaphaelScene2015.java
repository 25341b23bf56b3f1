/*
 * Loads an Edito scene from an ops file named on the command line, runs an Archimed1 export on it,
 * then writes one tab-separated text report per mockup into a directory named after the ops file.
 * The constructor checks the arguments and derives the working and output directories.
 * runOneSimulation then builds the SimeoScript, runs the export and walks the scene's mockups: OPF
 * mockups get a per-frond report and GWA mockups a soil report. The shared report field is opened
 * in runOneSimulation and must be set before writeFrondReport or writeSoilReport is called; each
 * of those closes it when done.
 */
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

import jeeb.lib.formats.GWALoader;
import jeeb.lib.formats.OPFLoader;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.util.AmapTools;
import jeeb.lib.util.Log;
import jeeb.lib.util.ProgressDispatcher;
import jeeb.simeo.app.SimeoScript;
import jeeb.simeo.extension.export.archimed1.Archimed1ExportScriptStarter;
import jeeb.simeo.module.edito.model.EditoInitialParameters;
import jeeb.simeo.module.edito.model.EditoMockup;
import jeeb.simeo.module.edito.model.EditoScene;

/**
 * Palm simulation script
 * 
 */
public class ScriptRaphaelScene2015 {

	private String outputDir;
	private String workingDir;
	private String opsFileName;
	private String archimedConfFileName;
	private String reportFrondsFileName;
	private String reportTilesFileName;
	/**
	 * Writer shared between runOneSimulation, which opens a new one for each report, and the
	 * write*Report methods, which write to it and close it.
	 */
	private BufferedWriter report;

	public static void main (String[] args) throws Exception {
		new ScriptRaphaelScene2015 (args);
	}

	private void usage () {
		System.out.println ("ScriptRaphaelScene2015: an Simeo-Archimed script");
		System.out.println ("  Windows: simeo.bat -p script jeeb.simeo.module.edito.scripts.ScriptRaphaelScene2015 opsFileName archimedConfFileName");
		System.out.println ("  Linux:   sh simeo.sh -p script jeeb.simeo.module.edito.scripts.ScriptRaphaelScene2015 opsFileName archimedConfFileName");
		System.out.println ("  -> needs 2 parameters: opsFileName archimedConfFileName");
	}

	/**	Constructor
	*/
	public ScriptRaphaelScene2015 (String[] args) throws Exception {
		
		// Exactly three arguments are required, but only args[1] (ops file) and args[2] (Archimed
		// configuration) are read. With any other count the usage text is printed and nothing else
		// runs.
		if (args == null || args.length != 3) {
			usage ();
			return;
		}
		
		System.out.println ("> Simeo-Archimed ScriptRaphaelScene2015...");

		opsFileName = args[1];
		System.out.println ("opsFileName: "+opsFileName);

		archimedConfFileName = args[2];
		System.out.println ("archimedConfFileName: "+archimedConfFileName);
		
		// The ops file is made absolute first so that a bare relative name still has a parent
		// directory; scene.ops run from /data gives workingDir /data.
		workingDir = new File (opsFileName).getAbsoluteFile ().getParentFile ().getAbsolutePath ();
		System.out.println ("workingDir: "+workingDir);
		
		File opsFile = new File (opsFileName);

		// Prepare directory where results are stored
		outputDir = workingDir+"/"+AmapTools.removeFileExtension (opsFile.getName());
		// mkdirs also creates missing parents and its result is ignored, so an existing directory
		// is reused and FileWriter later overwrites report files already in it.
		new File (outputDir).mkdirs ();
		System.out.println ("outputDir: "+outputDir);
		
		this.runOneSimulation ();

		System.out.println();
	}
	
	/** Run one simulation */
	private void runOneSimulation () throws Exception {
		
		// Progress output stays muted for the whole run and is turned back on only after the
		// project is closed.
		ProgressDispatcher.setMute (true);
		
		SimeoScript script = new SimeoScript ("jeeb.simeo.module.edito");

		EditoInitialParameters p = (EditoInitialParameters) script.getModel ().getSettings ();
		// Overwrite mode and the ops file name are set on the model's own settings object, which
		// is handed back with setSettings before init loads the scene from it.
		p.setEditoOverwriteMode ();
		p.opsFileName = opsFileName;
		
		script.getModel ().setSettings (p);

		script.init (p);
		
		Step root = script.getRoot ();
		GScene scene = root.getScene ();
		EditoScene editoScene = (EditoScene) scene;

		//===============
		// Archimed export
		//===============
			
		Archimed1ExportScriptStarter ies = new Archimed1ExportScriptStarter (editoScene, archimedConfFileName);
		// The export runs once for the whole scene, before any report is written.
		ies.execute ();
		
		List<EditoMockup> mockups = editoScene.getElements ();
		for (EditoMockup m : mockups) {
			// The OPF and GWA checks are separate ifs, so a mockup for which both are true gets
			// both reports.
			if (m.isOpf()) {
				System.out.println ("Plant : " + m.getSourcePath());
				
				// The plant is reloaded from its source path rather than taken from the scene, so
				// the report reflects what that file holds, including any interceptedLight_MJ
				// attributes.
				OPFLoader opfLoader = new OPFLoader (m.getSourcePath());
				ArchiTree tree = opfLoader.load();
				
				//======================
				// Write measures file
				//======================
				
				reportFrondsFileName = outputDir+"/"+AmapTools.removeFileExtension (m.getName ())+"_Global.txt";
				try {
					// Any exception while opening or writing is logged and the writer is closed in
					// the catch; the loop then goes on with the next mockup.
					report = new BufferedWriter (new FileWriter (reportFrondsFileName));
					System.out.println ("Prepare Fronds report : "+reportFrondsFileName);
					writeFrondReport (tree);
					System.out.println ("Fronds report done");
				} catch (Exception e) {
					Log.println (Log.ERROR, "ScriptRaphaelScene2015.c ()", "Could not open report file: "+reportFrondsFileName, e);
					if (report != null) try { report.close (); } catch (IOException ex) {}
				}	
				
			}
			if (m.isGwa()) {
			
				GWALoader w = new GWALoader (m.getSourcePath());
				ArchiTree tree = w.load();
				
				//======================
				// Write tiles measures file
				//======================
				
				reportTilesFileName = outputDir+"/"+AmapTools.removeFileExtension (m.getName ())+"_Soil.txt";
				try {
					report = new BufferedWriter (new FileWriter (reportTilesFileName));
					System.out.println ("Prepare Soil report : "+reportTilesFileName);
					writeSoilReport (tree);
					System.out.println ("Soil report done");
				} catch (Exception e) {
					Log.println (Log.ERROR, "ScriptRaphaelScene2015.c ()", "Could not open report file: "+reportTilesFileName, e);
					if (report != null) try { report.close (); } catch (IOException ex) {}
				}	
				
			}

				
			
		}

		// Runs after a report has been attempted for every mockup.
		script.closeProject ();
		
		ProgressDispatcher.setMute (false);
		System.out.println ();
		System.out.println ("Simeo script is over");
		
	}
	
	/**
	 * Writes a header and a single data row: the summed mesh area of all Cobblestone nodes at
	 * scale 2 and the sum of their interceptedLight_MJ values. A cobblestone without that
	 * attribute adds area but no light; with no cobblestones both columns print 0.0.
	 */
	private void writeSoilReport(ArchiTree tree) throws IOException{
		// write header
		report.write ("SoilArea");
		report.write ("\tSoilInterception");

		report.newLine ();
		Collection<ArchiNode> cobblestones = tree.getNodes (new ArchiType ("Cobblestone", 2));
		float areaSum=0;
		double light_Sum=0;
		
		for (ArchiNode cobblestone : cobblestones){
			// The geometry is cast to MeshGeometry, so every cobblestone must carry a mesh.
			float area = ((MeshGeometry)cobblestone.getGeometry()).getMesh().getArea();
			areaSum +=area;
			Double interceptedLight_MJ = (Double) cobblestone.get("interceptedLight_MJ");
			if (interceptedLight_MJ != null){
				light_Sum += interceptedLight_MJ;
			}
		}
		report.write ("\t"+areaSum);
		report.write ("\t"+light_Sum);
		
		report.newLine ();
		// Closing flushes the BufferedWriter; without it the data row could stay unwritten.
		report.close();
		
	}

	/**
	 * Writes a header, one row per Frond node at scale 2, then a final Stipe row. For each frond,
	 * LeafArea and interceptedLight_MJ hold sums over its leaflets, while NervureArea and
	 * InterceptedLightNervure_MJ hold the frond's own mesh area and light. Computed mesh areas are
	 * also stored on the nodes as Area.
	 */
	private void writeFrondReport (ArchiTree tree) throws IOException, ArchiNode.ScaleException {

		// write header
		report.write ("PalmRank");
		report.write ("\tXc");
		report.write ("\tYc");
		report.write ("\tZc");
		report.write ("\tBearerDiameter");
		report.write ("\tPetioleLength");
		report.write ("\tRachisLength");
		report.write ("\tLeafletNumber");
		report.write ("\tAngleC");
		report.write ("\tLeafArea");
		report.write ("\tinterceptedLight_MJ");
		report.write ("\tNervureArea");
		report.write ("\tInterceptedLightNervure_MJ");

		report.newLine ();
		Collection<ArchiNode> leaves = tree.getNodes (new ArchiType ("Frond", 2));
		
		// The collection is reversed in place, so rows come out in the reverse of the order
		// getNodes returned; this requires getNodes to return a List.
		Collections.reverse ((List<?>)leaves);
		for (ArchiNode leaf : leaves) {
			// Rank is read as a Double and floored, so 3.0 and 3.7 both print as 3.
			int rank = (int) Math.floor((Double)leaf.get("Rank"));
				report.write (""+rank);
				
				// Rachis component linked to the leaf
				ArchiNode rachis = leaf.getLinkedComponent(15);
				
				// Coordinates are taken from the linked component, not from the frond node itself.
				report.write ("\t"+rachis.getX());
				report.write ("\t"+rachis.getY());
				report.write ("\t"+rachis.getZ());
				
				// BearerDiameter is the Width attribute of the node bearing the frond.
				report.write ("\t"+leaf.getBearer().get("Width"));

				report.write ("\t"+leaf.get("petioleLength"));
				report.write ("\t"+leaf.get("rachisLength"));
				
				ArrayList <ArchiNode> leaflets =leaf.getRamifications();
				report.write ("\t"+leaflets.size());
				report.write ("\t"+leaf.get("Cangle"));
				
				// Example: leaflets of area 0.2 and 0.3, one with 1.5 MJ and one without the
				// attribute, give 0.5 and 1.5 for this frond.
				float areaSum=0;
				double light_Sum=0;
				for (ArchiNode leaflet : leaflets){
					float area = ((MeshGeometry)leaflet.getGeometry()).getMesh().getArea();
					// Area is set on the loaded tree in memory only; nothing here saves the tree.
					leaflet.set("Area", area);
					areaSum +=area;
					Double interceptedLight_MJ = (Double) leaflet.get("interceptedLight_MJ");
					if (interceptedLight_MJ != null) {
						light_Sum += interceptedLight_MJ;
					}
				}
				
				report.write ("\t"+areaSum);
				report.write ("\t"+light_Sum);
				
				float area = ((MeshGeometry)leaf.getGeometry()).getMesh().getArea();
				leaf.set("Area", area);
				// Unlike the leaflet sums, a missing value here is not skipped and prints as null.
				Double interceptedLight_MJ = (Double) leaf.get("interceptedLight_MJ");
				report.write ("\t"+area);
				report.write ("\t"+interceptedLight_MJ);
				
				
				report.newLine ();
		}
			// The eight zeros fill Xc to AngleC so that the snag sums line up under LeafArea and
			// interceptedLight_MJ; two more zeros close the nervure columns.
			report.write ("Stipe");
			report.write ("\t0");
			report.write ("\t0");
			report.write ("\t0");
			report.write ("\t0");
			report.write ("\t0");
			report.write ("\t0");
			report.write ("\t0");
			report.write ("\t0");
			
			
			// Snags are summed the same way as leaflets: each area is stored as Area and missing
			// light is skipped.
			Collection<ArchiNode> snags = tree.getNodes (new ArchiType ("Snag", 2));
			float areaSum=0;
			double light_Sum=0;
			for (ArchiNode snag : snags){
				float area = ((MeshGeometry)snag.getGeometry()).getMesh().getArea();
				snag.set("Area", area);
				areaSum +=area;
				Double interceptedLight_MJ = (Double) snag.get("interceptedLight_MJ");
				if (interceptedLight_MJ != null) {
					light_Sum += interceptedLight_MJ;
				}
			}
			
			report.write ("\t"+areaSum);
			report.write ("\t"+light_Sum);
			report.write ("\t0");
			report.write ("\t0");
			
			report.newLine ();
		report.close ();
		
	}

}

package jeeb.simeo.module.edito.scriptsSunR;

import capsis.kernel.GScene;
import capsis.kernel.Step;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.List;

import javax.vecmath.Point3f;

import jeeb.lib.formats.GWALoader;
import jeeb.lib.formats.OPSLoader;
import jeeb.lib.formats.OPSPlantRecord;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.iterators.ArchiTreePrefixIterator;
import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;
import jeeb.simeo.app.SimeoScript;
import jeeb.simeo.extension.export.archimed1.Archimed1ExportScriptStarter;
import jeeb.simeo.module.edito.model.EditoInitialParameters;
import jeeb.simeo.module.edito.model.EditoScene;
import jeeb.workspace.archimedes.tests.SceneAgri2;

/** Builds a PV panel scene in an OPS file, runs an Archimed1 export for a range
 * of panel angles and reports the irradiance received by each plant file.
 */
public class ScriptSunR1 {

	private String outputDir;
	private String reportFileName;
	private BufferedWriter report;

	private String dataDir;
	private String archimed1ConfigFileName;
	private String opsFileName;
	private static final int START_ANGLE= -50;
	private static final int FINAL_ANGLE=50;
	private static final int STEP_ANGLE= 10;

	public static void main(String[] args) throws Exception {	
		new ScriptSunR1(args);
	}
	private void usage() {
		System.out.println("ScriptSunR1: an Simeo-SunR script");
		System.out.println("  Windows: simeo.bat -p script jeeb.simeo.module.edito.scriptsSunR.ScriptSunR1 outputDir");
		System.out.println("  Linux:   sh simeo.sh -p script jeeb.simeo.module.edito.scriptsSunR.ScriptSunR1 outputDir");
		System.out.println("");
	}
	/** Init a report file, run the loop.
	 * 
	 */
	public ScriptSunR1(String[] args) throws Exception {

		// Exactly two arguments are required. Index 0 is never read, and index 1 is the output
		// directory; any other count only prints the usage.
		if(args==null || args.length!=2) {
			usage();
		} else {
			// 0: mode
			// 1: outputDir

			// OUTPUT DIR FROM SUNR
			System.out.println("> Simeo-SunR ScriptSunR1...");
			outputDir = args[1];

			File f= new File(outputDir);
			f.mkdirs();

			System.out.println("outputDir: "+outputDir);

			// REPORT FILE
			reportFileName=outputDir+"/sunR1.report";
			try {
				report = new BufferedWriter (new FileWriter(reportFileName));
				report.write("aString");
				report.newLine();
			} catch (Exception e) {
				Log.println(Log.ERROR, "ScriptSunR1.c ()", "Could not open report file: "+reportFileName, e);
				throw e;
			}			

			// SCENE AND ARCHIMED CONFIG FILES 
			opsFileName="sceneSunR.ops";
			archimed1ConfigFileName="archimed1.config";
			dataDir = PathManager.getDir("data");
			System.out.println("dataDir: "+dataDir);

			// RUN !
			try {
				run();
			} catch (Exception e) {
				report.close();
				throw e;
			}

			// END REPORT FILE
			try {
				// A failure to close the report is only logged and does not stop the script.
				report.close();				
			} catch (Exception e) {
				Log.println(Log.ERROR, "ScriptSunR1.c ()", "Could not close report file: "+reportFileName, e);
			}				

		}

	}

	/** Main loop: for each panel angle, runs the export and reports the irradiance
	 * 
	 * @throws Exception
	 */
	private void run () throws Exception {

		System.out.println();
		System.out.println("> Running simulation from " + START_ANGLE + " to " + FINAL_ANGLE + " step = "+STEP_ANGLE);

		//Create the ops file
		createScene();
		// This must match the panel file name written by createScene ("longPanel2.gwa"), or the
		// rotation targets a different plant.
		String plantName= "longPanel2";

		// The upper bound is exclusive, so the angles run -50, -40, ..., 40: ten runs, and 50
		// itself is never simulated.
		for(int angle=START_ANGLE; angle< FINAL_ANGLE; angle+=STEP_ANGLE) {
			
			//Changes the PV panel inclination
			SceneAgri2.rotatePV(plantName,angle, outputDir);

			// Paths 
			System.out.println("Preparing Simeo script...");

			// The Archimed1 config is read from the output directory, not from dataDir.
			String archimed1ConfigPath=outputDir+"/"+archimed1ConfigFileName;
			System.out.println("opsFileName            : "+opsFileName);
			System.out.println("archimed1ConfigFileName: "+archimed1ConfigPath);

			// CAPSIS SCRIPT AREA
			
			
			SimeoScript script = new SimeoScript("jeeb.simeo.module.edito");
			// A fresh script and model are built for every angle, so each run reloads the OPS file
			// from disk.
			EditoInitialParameters settings = (EditoInitialParameters) script.getModel().getSettings();

			// DETERMINE INITIAL SCENE
			settings.setEditoOverwriteMode();

			// THE OPS (Open Plant Scene) FILE NAME 
			settings.opsFileName=outputDir+"/"+opsFileName;

			// INITIALIZATION
			System.out.println("Loading scene... ");
			script.init(settings);
			Step root = script.getRoot();
			GScene scene = root.getScene();
			EditoScene es=(EditoScene) scene;

			// RUN EXPORT FROM SCENE (each one with a different panel angle)
			Archimed1ExportScriptStarter starter = new Archimed1ExportScriptStarter(es, archimed1ConfigPath);
			// The export runs on the scene just loaded, after this iteration's rotation.
			starter.execute();

			//Print results of the simulation using the angle
			reportIrradiance(angle);
			// END OF CAPSIS SCRIPT
			

			script.closeProject();
		}

		System.out.println("Simeo script is over");
	}


	
	
	/**
	 * This function creates the scene that will be used by sunR:
	 * it creates the object files, then writes the OPS file with
	 * the panels, their supports and the wires.
	 */
	private void createScene() throws Exception
	{
		SceneAgri2 scene= new SceneAgri2();
		// This is the same path that run() passes to the model as settings.opsFileName.
		String handFileName= outputDir+"/"+opsFileName;

		//Creates the files for the objects that will be used
		scene.createObjects(scene, outputDir);

		FileOutputStream fos = null;
		if (fos == null) {
			try {
				fos = new FileOutputStream(handFileName);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}

		// These are the OPS header comment lines. Each record below follows the column order given
		// at line 193.
		String output="# Simeo OpsFormatExport: Fri Feb 20 16:55:35 CEST 2014"+"\n";
		fos.write(output.getBytes());
		output="# Part 1: one line per plant in the scene"+"\n";
		fos.write(output.getBytes());
		output="#sceneId\tplantId\tplantFileName\tx\ty\tz\tscale\tinclinationAzimuth\tinclinationAngle\tstemTwist"+"\n";
		fos.write(output.getBytes());

		
		
		
		// plantId runs across all loops, starting at 1: panels 1-4, supports 5-20, X wires 21-28,
		// Y wires 29-36, horizontal wires 37-60.
		int numObject=1;
		String name= "longPanel2";
		//Writes the PV panels.
		for(int p=0; p<4; p++)
		{
			Point3f position=  new Point3f(3.5f, 11.1f, 4.0f);
			// The panels sit at x = 3.5, 9.9, 16.3 and 22.7, with y = 11.1 and z = 4.0. Every
			// record uses scale 1.0 and zero rotation.
			position.x= (float) (position.x+ p* 6.4);
			output="1\t"+numObject+"\t"+name+".gwa\t"+position.x+"\t"+position.y+"\t"+position.z+"\t1.0\t0.0\t0.0\t0.0\n";
			fos.write(output.getBytes());
			numObject++;
		}
		

		//Writes the supports for the PV.
		name= "verticalSupport";
		for(int i=0;i<4;i++)
		{
			// The supports form a 4x4 grid with 6.4 spacing: x from 3.5 to 22.7, y from 1.5 to
			// 20.7, on the ground.
			float y=1.5f + (i * 6.4f);
			for(int j=0;j<4;j++)
		{
			float x=3.5f + (j * 6.4f);
			Point3f position= new Point3f(x,y,0);
			output="1\t"+numObject+"\t"+name+".gwa\t"+position.x+"\t"+position.y+"\t"+position.z+"\t1.0\t0.0\t0.0\t0.0\n";
			fos.write(output.getBytes());
			numObject++;
			position.y= position.y + 6.4f;
		}
			
		}


		name="wireLeftX";
		String name2= "wireRightX";


		//Writes the ground wires along X, left and right ends.
		for(int k=0;k<4;k++){
			float x=0;
			float y=1.5f + (k*6.4f);
			// The right-end X wires sit at x = 26.2, which is 3.5 past the last support column at
			// 22.7.
			float xx= 26.2f;
			float yy=1.5f + (k* 6.4f);
			Point3f wireLeftPosition= new Point3f(x,y,0);
			Point3f wireRightPosition= new Point3f(xx,yy,0);

			output="1\t"+numObject+"\t"+name+".gwa\t"+wireLeftPosition.x+"\t"+wireLeftPosition.y+"\t"+wireLeftPosition.z+"\t1.0\t0.0\t0.0\t0.0\n"; 
			fos.write(output.getBytes());		
			numObject++;			
			output="1\t"+numObject+"\t"+name2+".gwa\t"+wireRightPosition.x+"\t"+wireRightPosition.y+"\t"+wireRightPosition.z+"\t1.0\t0.0\t0.0\t0.0\n";
			fos.write(output.getBytes());		
			numObject++;		
		}

		name="wireLeftY";
		name2= "wireRightY";

		//Writes the ground wires along Y, left and right ends.
		for(int k=0;k<4;k++){
			float x=3.5f + (k * 6.4f);
			float y=0;
			float xx= 3.5f + (k * 6.4f) ;
			// The right-end Y wires sit at y = 22.2, which is 1.5 past the last support row at
			// 20.7.
			float yy=22.2f;
			Point3f wireLeftPosition= new Point3f(x,y,0);
			Point3f wireRightPosition= new Point3f(xx,yy,0);

			output="1\t"+numObject+"\t"+name+".gwa\t"+wireLeftPosition.x+"\t"+wireLeftPosition.y+"\t"+wireLeftPosition.z+"\t1.0\t0.0\t0.0\t0.0\n"; 
			fos.write(output.getBytes());		
			numObject++;			
			output="1\t"+numObject+"\t"+name2+".gwa\t"+wireRightPosition.x+"\t"+wireRightPosition.y+"\t"+wireRightPosition.z+"\t1.0\t0.0\t0.0\t0.0\n";
			fos.write(output.getBytes());		
			numObject++;		
		}


		name="horizontalWire";
		name2="horizontalWire2";
		//Writes the wires that support the PV panels
		for(int i=0;i<3;i++){
			float x=3.5f + (i * 6.4f);
			float yy=1.5f + (6.4f * (i+1)) ;
			for(int k=0;k<4;k++){
				float y=1.5f + (6.4f*k);
				float xx= 3.5f + (k* 6.4f);
				Point3f horizontalWirePosition= new Point3f(x,y,3.5f);
				Point3f horizontalWirePosition2=new Point3f(xx,yy,3.5f);				
				output="1\t"+numObject+"\t"+name+".gwa\t"+horizontalWirePosition.x+"\t"+horizontalWirePosition.y+"\t"+horizontalWirePosition.z+"\t1.0\t0.0\t0.0\t0.0\n"; 
				fos.write(output.getBytes());		
				numObject++;
				
				output="1\t"+numObject+"\t"+name2+".gwa\t"+horizontalWirePosition2.x+"\t"+horizontalWirePosition2.y+"\t"+horizontalWirePosition2.z+"\t1.0\t0.0\t0.0\t0.0\n"; 
				fos.write(output.getBytes());
				numObject++;		
			}
		}
		fos.close();


	}
	
	
	/** Read all plant GWA files from a scene and report their summed irradiance
	 * 
	 * @throws Exception
	 */
	private void reportIrradiance(float angle) throws Exception {

		// Load the ops file
		OPSLoader loader = new OPSLoader (outputDir+"/"+opsFileName);
		List<OPSPlantRecord> records = loader.getPlantRecords ();

		String lightString ="";
		// There is one line per OPS record, not per file. The four panels share longPanel2.gwa, so
		// that file is loaded and reported four times.
		for (OPSPlantRecord r : records) {
			
			// gwa object
			GWALoader gwaLoader = new GWALoader (outputDir+"/"+r.plantFileName);
			ArchiTree tree=gwaLoader.load();
			// Parse the gwa file to get light values
			ArchiTreePrefixIterator it= new ArchiTreePrefixIterator(tree.getRoot());
			double sum=0;
			while(it.hasNext())	{
				ArchiNode node=it.next();
				Number vi = (Number) node.get("irradiance_MJ_m2");
				// Nodes without the attribute are skipped, so a file with none of them reports
				// 0.0.
				if (vi==null) {continue;}
				sum=sum+vi.doubleValue();
			}

			lightString += "\t" + r.plantFileName + " : \t" + sum + "\n";
		}


		// Report the angle, then the light per plant file
		report.write("Angle = "+angle);
		report.newLine();
		report.write(lightString);
		report.newLine();
		report.newLine();

	}


}

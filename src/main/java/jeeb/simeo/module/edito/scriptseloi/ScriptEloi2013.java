package jeeb.simeo.module.edito.scriptseloi;

import capsis.kernel.GScene;
import capsis.kernel.Step;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

import jeeb.lib.formats.GWAWriter;
import jeeb.lib.formats.GeometryWithAttribute;
import jeeb.lib.formats.ObjMeshLoader;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.util.Vertex2d;
import jeeb.simeo.app.SimeoScript;
import jeeb.simeo.extension.export.archimed2.LidarExportScriptStarter;
import jeeb.simeo.gui.command.PaveGround;
import jeeb.simeo.module.edito.model.EditoInitialParameters;
import jeeb.simeo.module.edito.model.EditoMockup;
import jeeb.simeo.module.edito.model.EditoScene;

/** Useless script showing which scene elements can be accessed.
 */
public class ScriptEloi2013 {

	private static void usage() {		
		System.out.println("Simeo-Edito: ScriptEloi2013");
		System.out.println("  Windows: simeo -p script jeeb.simeo.module.edito.scriptseloi.ScriptEloi2013 opsFileName lidarConfigFileName");
		System.out.println("  Linux:   sh simeo.sh -p script jeeb.simeo.module.edito.scriptseloi.ScriptEloi2013 opsFileName lidarConfigFileName");
		System.out.println("  -> needs two parameters: opsFileName and lidarConfigFileName");
	}

	public static void main(String[] args) throws Exception {	
		// Exactly three arguments are required. Index 0 is not read, index 1 is the OPS file and
		// index 2 is the lidar config.
		if(args==null || args.length!=3) {
			// needs two parameters : args[1]=opsFileName, args[2]=lidarConfigFileName

			usage();
		} else {

			System.out.println("ScriptEloi2013...");

			String opsFileName=args[1];
			String lidarConfigFileName=args[2];
			System.out.println("opsFileName        : "+opsFileName);
			System.out.println("lidarConfigFileName: "+lidarConfigFileName);

			// CAPSIS SCRIPT COMPULSORY STUFF:

			// NEW SCRIPT, MODEL CODE UNIVOCALLY IDENTIFYING THE MODEL, WHICH MUST BE LOADED BEFORE RUNNING THE SCRIPT
			SimeoScript script = new SimeoScript("jeeb.simeo.module.edito");
			EditoInitialParameters settings = (EditoInitialParameters) script.getModel().getSettings();

			// DETERMINE INITIAL SCENE
			settings.setEditoOverwriteMode();

			// THE OPS (Open Plant Scene) FILE NAME 
			settings.opsFileName=opsFileName;

			// INITIALIZATION
			System.out.println("Loading scene... ");
			script.init(settings);
			Step root = script.getRoot();
			GScene scene = root.getScene();
			// THE SCENE
			EditoScene es=(EditoScene) scene;



			// OTHER MANOEUVRINGS (see mockup class and Edito Script for other ways of creating mockups (e.g. with .obj file)
			// ADD SIMPLE MOCKUP (GROUND)
			double cobblestoneSize_cm=100;
			double cobblestoneThickness_cm=1;
			Vertex2d absMin_m=new Vertex2d(0,0);
			// The pavement spans the whole scene, from the origin to its size in metres. The
			// cobblestone size is given in centimetres.
			Vertex2d absMax_m=new Vertex2d(es.getXSize(),es.getYSize());
			EditoMockup pavement= PaveGround.makePavement(es, absMin_m, absMax_m, cobblestoneSize_cm, cobblestoneSize_cm, Color.BLACK);
			// The id is set before the pavement is added to the scene.
			pavement.setId(-1);
			es.addMockup(pavement,  null,  null);
			
			
			// LOAD A CITRUS TREE OBJ, AS AN EXAMPLE
			String cheminCitrus="/media/DATA/dart_local/database/databaseRAMI/3DObjects/Tree/Citrus_Reduit/cisi4.obj";
			new ObjMeshLoader (cheminCitrus).load ();
			
			


			String filePath = "/tmp/gwaTest.gwa";

			// CREATE AND SAVE TEST GWA
			GeometryWithAttribute gwa = new GeometryWithAttribute();
			ArchiTree gwatree = gwa.getArchiTree();
			GWAWriter gwawriter = new GWAWriter(filePath);
			// The empty GWA must be saved before createMockup reads it back from the same path.
			gwawriter.save(gwatree);
	
			// CREATE MOCKUP
			EditoMockup objMockup = EditoMockup.createMockup(filePath);
			double x=0.0, y=0.0, z=0.0;
			objMockup.setXYZ(x, y, z);
			
			
			List<EditoMockup> mockups = es.getElements();
			Iterator iterator = mockups.iterator();
			// Only the first element is inspected. If the list is empty, nothing is printed.
			if(iterator.hasNext()) {
				EditoMockup m=(EditoMockup) iterator.next();
				System.out.println("Checking first mockup...");
				System.out.println("  Mockup id: "+m.getId());
				System.out.println("  Mockup a_filePath_0: "+m.getSourcePath());
				System.out.println("  Mockup a_filePath_1: "+m.getBackupAbsPath());
				System.out.println("  Mockup   fileName_1: "+m.getBackupFileName());
				System.out.println("  Mockup opf: "+m.getFile("opf"));

				// CAPSIS LOOP ON THE MOCKUP'S FILES
				for(String f : m.getFiles()) {
					System.out.println("  Mockup file: "+f);
				}
			}
			
			// LIDAR
			LidarExportScriptStarter starter = new LidarExportScriptStarter (es, lidarConfigFileName);
			// GO GO GO
			starter.execute ();

			
			
			// END OF CAPSIS SCRIPT
			script.closeProject();

			System.out.println("ScriptEloi2013 is over");
		}
	}
}

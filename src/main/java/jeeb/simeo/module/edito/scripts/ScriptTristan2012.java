/*
 * Command-line entry point that loads an Edito scene from an ops file, prints diagnostic details
 * of its first mockup, and runs an Archimed1 export with the upper hit option set. Everything
 * happens in main in a fixed order: the settings are adjusted before init loads the scene, the
 * export needs the loaded scene, and the project is closed last.
 */
package jeeb.simeo.module.edito.scripts;

import capsis.kernel.GScene;
import capsis.kernel.Step;

import java.util.Iterator;
import java.util.List;

import jeeb.simeo.app.SimeoScript;
import jeeb.simeo.extension.export.archimed1.Archimed1ExportScriptStarter;
import jeeb.simeo.module.edito.model.EditoInitialParameters;
import jeeb.simeo.module.edito.model.EditoMockup;
import jeeb.simeo.module.edito.model.EditoScene;

/**
* Loads an Edito scene, checks its first mockup and runs an Archimed1 export.
*/
public class ScriptTristan2012 {

	private static void usage () {
		System.out.println ("Simeo-Edito: ScriptTristan2012");
		System.out.println ("  Windows: simeo -p script jeeb.simeo.module.edito.scripts.ScriptTristan2012 opsFileName archimed1ConfigFileName");
		System.out.println ("  Linux:   sh simeo.sh -p script jeeb.simeo.module.edito.scripts.ScriptTristan2012 opsFileName archimed1ConfigFileName");
		System.out.println ("  -> needs two parameters: opsFileName and archimed1ConfigFileName");
	}


	public static void main (String[] args) throws Exception {
		
		// Exactly three arguments are required, but only args[1] and args[2] are read.
		if (args == null || args.length != 3) {
			usage ();
			return;
		}
		
		System.out.println ("ScriptTristan2012...");

		String opsFileName = args[1];
		String archimed1ConfigFileName = args[2];
		
		System.out.println ("opsFileName            : "+opsFileName);
		System.out.println ("archimed1ConfigFileName: "+archimed1ConfigFileName);

		SimeoScript script = new SimeoScript ("jeeb.simeo.module.edito");

		EditoInitialParameters p = (EditoInitialParameters) script.getModel ().getSettings ();
		// The model's own settings object is changed in place and passed to init, which loads the
		// scene from opsFileName.
		p.setEditoOverwriteMode ();
		p.opsFileName = opsFileName;
		
		System.out.println ("Loading scene... ");
		
		script.init (p);
		
		Step root = script.getRoot ();
		GScene scene = root.getScene ();
		EditoScene editoScene = (EditoScene) scene;
		
		List<EditoMockup> mockups = editoScene.getElements ();
		// The body ends with break, so only the first mockup is printed; with no mockups nothing
		// is printed and the export still runs.
		for (Iterator it = mockups.iterator (); it.hasNext ();) {
			EditoMockup m = (EditoMockup) it.next ();
			System.out.println ("Checking first mockup...");
			
			System.out.println ("  Mockup id: "+m.getId ());
			
			System.out.println ("  Mockup a_filePath_0: "+m.getSourcePath ());
			System.out.println ("  Mockup a_filePath_1: "+m.getBackupAbsPath ());
			System.out.println ("  Mockup   fileName_1: "+m.getBackupFileName ());
			System.out.println ("  Mockup opf: "+m.getFile ("opf"));
			for (String file : m.getFiles ()) {
				System.out.println ("  Mockup file: "+file);
			}
			
			// Only the first mockup is checked
			break;
		}

			
		//===============
		// Archimed export
		//===============
			
		Archimed1ExportScriptStarter ies = new Archimed1ExportScriptStarter (editoScene, archimed1ConfigFileName);
		// The option is set before execute so that it applies to this export.
		ies.setUpperHitOption ();
		ies.execute ();
	

		script.closeProject ();
		
		System.out.println ("ScriptTristan2012 is over");
	}
	

}

package jeeb.simeo.module.edito.scripts;

import capsis.kernel.GScene;
import capsis.kernel.Step;

import java.io.File;

import jeeb.simeo.app.SimeoScript;
import jeeb.simeo.extension.export.objformat.ObjFormatExport;
import jeeb.simeo.module.edito.model.EditoInitialParameters;
import jeeb.simeo.module.edito.model.EditoScene;

/**
 * Load a scene, export it to .obj format
 */
public class Ops2Obj {
	
	private static void usage() {
		System.out.println("Ops2Obj - a Simeo-Edito script to convert an .ops file into .obj");
		System.out.println("  Windows: simeo -p script jeeb.simeo.module.edito.scripts.Ops2Obj opsFileName");
		System.out.println("  Linux:   sh simeo.sh -p script jeeb.simeo.module.edito.scripts.Ops2Obj opsFileName");
		System.out.println("  -> needs one single parameter: opsFileName");
	}

	public static void main (String[] args) throws Exception {
		// Exactly two arguments are expected, and only args[1], the .ops file name, is used.
		if (args == null || args.length != 2) {usage(); return;}

		System.out.println ("Ops2Obj...");
		
		String opsFileName = args[1];
		System.out.println ("opsFileName: "+opsFileName);
		
		SimeoScript script = new SimeoScript ("jeeb.simeo.module.edito");
		
		// Usual way to initialize a script with simeo-edito module
		EditoInitialParameters initialParameters = (EditoInitialParameters) script.getModel ().getSettings ();
		// Settings must be filled in before init, which loads the scene from opsFileName.
		initialParameters.setEditoOverwriteMode ();
		initialParameters.opsFileName = opsFileName;
		System.out.println ("Loading scene... ");
		script.init (initialParameters);
		
		// Retrieve the scene freshly loaded
		Step root = script.getRoot ();
		GScene scene = root.getScene ();
		
		System.out.println ("Exporting to .obj... ");
		// The cast relies on the edito module's root scene being an EditoScene.
		EditoScene es = (EditoScene) scene;
		// Export parameters
		boolean exportTerrain = true;
		// .obj files should be in the same directory
		String directory = new File (opsFileName).getParent();
		// Create and call the export extension
		new ObjFormatExport (es, exportTerrain, directory).execute ();
				
		System.out.println ("Closing project... ");
		script.closeProject ();

		System.out.println ("Ops2Obj succeeded, wrote in "+directory);
	
	}

}

/*
 * Reads every .lig and .obj file in a directory as a plant-editor scene, runs the Groovy script
 * data/groovy/dbh.groovy on each one, and writes a tab-separated table of file name and the value
 * the script returns. For each file, main puts that single file in the settings, initializes the
 * project, and builds the static attribute cache that createClosures reads. runScript then makes a
 * fresh GroovyShell holding the scene and one closure per attribute key, and runs the script in
 * it. All rows are buffered in memory and written once after the loop.
 */
package jeeb.xplo.module.planteditor.scripts;

import capsis.kernel.Step;

import groovy.lang.GroovyObject;
import groovy.lang.GroovyShell;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiTreeCache;
import jeeb.lib.util.PathManager;
import jeeb.xplo.kernel.XploScene;
import jeeb.xplo.kernel.XploScript;
import jeeb.xplo.module.planteditor.model.PEInitialParameters;

import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.runtime.MethodClosure;

/**
 * Example of initiation of a GroovyShell with
 * a view to running a script on a LIG tree.
 */
public class DBHScript {

	/** print usage */
	private static void usage() {
		System.out.println("Xplo-Editor: DBHScript");
		System.out.println(
				"  Windows: xplo -p script jeeb.xplo.module.planteditor.scripts.DBHScript treeFileDirectory outputDBHFile ");
		System.out.println(
				"  Linux:   sh xplo.sh -p script jeeb.xplo.module.planteditor.scripts.DBHScript treeFileDirectory outputDBHFile");
		System.out.println("  -> needs two parameter: treeFileDirectory outputDBHFile");

	}

	public static String currentFileName = "";

	public static void main(String[] args) throws Exception {

		// Exactly three arguments are required; args[0] is not read, the tree directory is args[1]
		// and the output file is args[2].
		if (args == null || args.length != 3) {
			usage();
			return;
		}
		System.out.println("DBHScript...");

		String treeFileDirectory = args[1];
		String outputDBHFile = args[2];

		System.out.println("treeFileDirectory            : " + treeFileDirectory);

		XploScript script = new XploScript("jeeb.xplo.module.planteditor");
		PEInitialParameters settings = (PEInitialParameters) script.getModel().getSettings();
		File outputFile = new File(outputDBHFile);
		// The writer is opened before any tree is loaded, so the output file is created or
		// truncated even if loading fails, and the finally block closes it in every case.
		FileWriter fileWriter = new FileWriter(outputFile);
		try {

		Step root;
		File treeFileDir = new File(treeFileDirectory);
		File[] files = treeFileDir.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				// The match is case-sensitive on the end of the name, so a file named "tree.LIG"
				// is skipped.
				if(pathname.getName().endsWith(".lig") || pathname.getName().endsWith(".obj")) 
					return true;
				
				return false;
			}
		});
		
		String result = "FileName\tDBH\n";
		
		for(File file : files) {
			settings.files = new File[1];
			settings.files[0] = file;
			// Drops the last four characters, the extension, so "/data/t1.lig" becomes "/data/t1",
			// which is used as the row label.
			currentFileName = file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - 4);
			
			System.out.println("Loading scene... ");
			script.init(settings);
			
			root = script.getRoot();

			XploScene scene = (XploScene) root.getScene();

			// This must be assigned before runScript, because createClosures takes its attribute
			// keys from this static field, not from its scene parameter.
			sceneCache = new ArchiTreeCache(scene.getScene());
			
			Object res_dbh = runScript("./data/groovy/dbh.groovy", scene);


			// One row is added per file, in the order listFiles returned them, which is not
			// sorted.
			result+=currentFileName+"\t"+res_dbh.toString()+"\n";
			
			script.closeProject();
		}
		fileWriter.write(result);
		} finally {
			fileWriter.close();
		}
		System.out.println("DBHScript is over");
	}

	private static ArchiTreeCache sceneCache;

	/**
	 * 
	 * @param scriptToRun : the script to run
	 * @param scene : the current scene
	 * @throws CompilationFailedException
	 * @throws IOException
	 */
	public static Object runScript(final String scriptToRun, final XploScene<ArchiTree> scene) throws CompilationFailedException, IOException {

		// A new shell per call means that closures and variables set while running one file are
		// not seen when the next file runs.
		GroovyShell shell = new GroovyShell();

		shell = (GroovyShell) createClosures(shell, scene.getScene());
		// populating shell context
		shell.setProperty("scene", scene.getScene());

		// Setting Groovy Script
		File scriptFile = new File(scriptToRun);

		// Parsing script
		shell.setProperty("run", shell.parse(scriptFile));

		// Executing script: calling the run method with an empty args param
		final Object[] args = {};
		// The parsed Script object is stored under "run" and invoked, and its result is the value
		// of the script's last evaluated expression.
		return ((GroovyObject) shell.getProperty("run")).invokeMethod("run", args);
	}

	/**
	 * Creates closures (known functions in Groovy) for every known attribute of the
	 * sceneCache. Lines of sceneCache will be treated as closures' parameters.
	 * 
	 * @param shell
	 * @param scene
	 * @return
	 */
	public static GroovyObject createClosures(GroovyShell shell, final ArchiTree scene) {
		try {
			// Runs the shared etc/xplo.groovy in this shell first, so its definitions are
			// available to the script; compile or read errors are printed and the closures are
			// still installed.
			shell.evaluate(new File(PathManager.getDir("etc") + File.separator + "xplo.groovy"));
		} catch (CompilationFailedException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		for (final String keys : sceneCache.getAttributeKeys()) {
			// Each attribute key becomes a Groovy function of the same name: called with a node it
			// returns that node's value for the key, and called with null it returns an empty
			// string.
			MethodClosure mc = new MethodClosure(shell, keys) {
				@Override
				public Object doCall(Object arguments) {
					if (arguments != null) {
						return ((ArchiNode) arguments).get(keys);
					} else {
						return "";
					}
				}
			};
			shell.setProperty(keys, mc);
		}
		return shell;
	}

}

package jeeb.xplo.module.planteditor.scripts;

import capsis.kernel.Step;

import groovy.lang.GroovyObject;
import groovy.lang.GroovyShell;

import java.io.File;
import java.io.FileFilter;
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
public class PlastEcoScript {

	/** print usage */
	private static void usage() {
		System.out.println("Xplo-Editor: PlastEcoScript");
		System.out.println(
				"  Windows: xplo -p script jeeb.xplo.module.planteditor.scripts.PlastEcoScript opsDirectoryPath");
		System.out.println(
				"  Linux:   sh xplo.sh -p script jeeb.xplo.module.planteditor.scripts.PlastEcoScript opsDirectoryPath");
		System.out.println("  -> needs one parameter: opsDirectoryPath");

	}

	public static String currentOPSName = "";

	/**
	 * Expects exactly two arguments. args[0] is not read, and args[1] is the .ops directory.
	 */
	public static void main(String[] args) throws Exception {

		if (args == null || args.length != 2) {
			usage();
			return;
		}
		System.out.println("PlastEcoScript...");

		String opsDirectoryPath = args[1];

		System.out.println("opsDirectoryPath            : " + opsDirectoryPath);

		XploScript script = new XploScript("jeeb.xplo.module.planteditor");
		PEInitialParameters settings = (PEInitialParameters) script.getModel().getSettings();

		Step root;
		File opsDir = new File(opsDirectoryPath);
		// opsDirectoryPath must name an existing directory. Only names ending in ".ops" are kept,
		// and matching is case-sensitive.
		File[] files = opsDir.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				if (pathname.getName().endsWith(".ops"))
					return true;

				return false;
			}
		});

		for (File file : files) {
			// Any name with this ending is skipped, for example "tmpOpsFile.ops" or
			// "xtmpOpsFile.ops".
			if (file.getName().endsWith("tmpOpsFile.ops")) {
				continue;
			}
			settings.files = new File[1];
			settings.files[0] = file;
			// Strips the four-character ".ops": "/ops/a.ops" becomes "/ops/a". runScript hands
			// this to Groovy as OUTPUT_BASE_FILE_NAME, so it must be set before the call.
			currentOPSName=file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - 4);

			System.out.println("Loading scene... ");
			script.init(settings);

			root = script.getRoot();

			XploScene scene = (XploScene) root.getScene();

			// Must precede runScript, because createClosures reads this static cache rather than
			// its scene argument.
			sceneCache = new ArchiTreeCache(scene.getScene());

			runScript("./samples/groovy/plasteco.groovy", scene);

			// The project is closed before the next init reuses settings. Files are processed in
			// listFiles order, which is unspecified.
			script.closeProject();
		}

		System.out.println("PlastEcoScript is over");
	}

	private static ArchiTreeCache sceneCache;

	/**
	 * 
	 * @param scriptToRun : the script to run
	 * @param scene       : the current scene
	 * @throws CompilationFailedException
	 * @throws IOException
	 */
	public static void runScript(final String scriptToRun, final XploScene<ArchiTree> scene)
			throws CompilationFailedException, IOException {

		// A fresh shell per file, so no binding from an earlier file survives.
		GroovyShell shell = new GroovyShell();

		// Closures go in first. "scene", "OUTPUT_BASE_FILE_NAME" and "run" are set afterwards, so
		// they replace any closure with the same key.
		shell = (GroovyShell) createClosures(shell, scene.getScene());
		// populating shell context
		shell.setProperty("scene", scene.getScene());
		shell.setProperty("OUTPUT_BASE_FILE_NAME", currentOPSName);

		// Setting Groovy Script
		File scriptFile = new File(scriptToRun);

		// Parsing script
		shell.setProperty("run", shell.parse(scriptFile));

		// Executing script: calling the run method with an empty args param
		final Object[] args = {};
		((GroovyObject) shell.getProperty("run")).invokeMethod("run", args);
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
			// Errors in xplo.groovy are only printed, and the closures are still installed.
			shell.evaluate(new File(PathManager.getDir("etc") + File.separator + "xplo.groovy"));
		} catch (CompilationFailedException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		for (final String keys : sceneCache.getAttributeKeys()) {
			MethodClosure mc = new MethodClosure(shell, keys) {
				@Override
				public Object doCall(Object arguments) {
					// A null node yields an empty string. A non-ArchiNode argument throws
					// ClassCastException.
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

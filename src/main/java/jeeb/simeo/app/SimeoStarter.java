/*
 * Starts Simeo in a fixed order. The options come first and set the directory properties, then the
 * extension manager, then the Engine with the chosen pilot and the models file under etc. main
 * then starts that pilot. Setup failures exit with status 1 and pilot start failures with status
 * 2.
 */
package jeeb.simeo.app;

import capsis.kernel.Engine;

import java.util.ArrayList;
import java.util.List;

import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.extensionmanager.ExtensionManager;

/**
 * Simeo starter: options, extension manager, then the Engine and its pilot (gui by default: the
 * main frame; "-p script &lt;class&gt; args" runs a script).
 */
public class SimeoStarter {

	public static String SIMEO_VERSION = "1.0";

	private static boolean wasCalled;

	private SimeoOptions simeoOptions;

	public SimeoStarter(String[] args) {
		// Only the first construction in a process does anything; later ones return at once.
		if (wasCalled) {
			return;
		}
		wasCalled = true;

		try {
			String optionsFileName = PathManager.getDir("etc") + "/simeo.options";
			simeoOptions = new SimeoOptions("Simeo", SIMEO_VERSION, optionsFileName, null, args);

			ExtensionManager extMan = SimeoExtensionManager.getInstance();
			Log.println(extMan.toString());

			// In search mode, new extensions under the jeeb package are written to the extension
			// list file, and the process exits with status 0 without building the Engine.
			if (simeoOptions.isSearchExtension()) {
				List<String> packages = new ArrayList<String>();
				packages.add("jeeb");
				extMan.findNewExtensions(packages, SimeoExtensionManager.getExtensionListFileName());
				System.exit(0);
			}

			new Engine("Simeo", "jeeb.simeo", simeoOptions.getPilotName(), simeoOptions.getPilotArguments(),
					PathManager.getDir("etc") + "/simeo.models", extMan, SIMEO_VERSION);

		} catch (Exception e) {
			Log.println(Log.ERROR, "SimeoStarter.c ()", "Exception in SimeoStarter", e);
			System.out.println("SimeoStarter.c (): could not start, details may be found in var/simeo.log");
			System.exit(1);
		}
	}

	/** Starts the pilot. */
	public void start() {
		try {
			Engine.getInstance().getPilot().start();
		} catch (Exception e) {
			Log.println(Log.ERROR, "SimeoStarter.start ()", "Exception in SimeoStarter", e);
			System.out.println("SimeoStarter.start (): could not start, see var/simeo.log");
			System.exit(2);
		}
	}

	public static void main(String[] args) {
		new SimeoStarter(args).start();
	}

}

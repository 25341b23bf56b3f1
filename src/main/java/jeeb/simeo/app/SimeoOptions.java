/*
 * Extends the platform options with a -c flag and records the Simeo install layout as Settings
 * properties once the superclass has the arguments. interpret prints credits and exits when -c is
 * set. Otherwise it requires the install root, bin, ext, etc and etc/simeo.models, exiting with
 * status 1 at the first one missing. It creates tmp and var if they are absent, and tmp also
 * serves as simeo.simulation.files.
 */
package jeeb.simeo.app;

import capsis.kernel.Options;

import java.io.File;

import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.Settings;

import org.kohsuke.args4j.Option;

/**
 * Command-line options of Simeo (with the platform's -p pilot, -l, -s): -c prints credits and
 * exits. Sets the Simeo directory properties.
 */
public class SimeoOptions extends Options {

	@Option(name = "-c", usage = "authors information")
	public boolean credits;

	public static SimeoOptions getInstance() {
		// Casts the shared platform Options instance, so it only works after a SimeoOptions has
		// been built.
		return (SimeoOptions) Options.getInstance();
	}

	public SimeoOptions(String applicationName, String applicationVersion, String optionsFileName,
			String propertiesFileName, String[] args) throws Exception {
		super(applicationName, applicationVersion, optionsFileName, propertiesFileName, args);
		interpret();
	}

	/**
	 * Sets simeo.root, simeo.bin, simeo.ext, simeo.etc, simeo.tmp, simeo.var, simeo.models and
	 * simeo.simulation.files; exits if the root, bin/, ext/, etc/ or the models file is missing.
	 */
	public void interpret() {
		try {
			if (credits) {
				credits();
				System.exit(0);
			}

			String rootDir = PathManager.getInstallDir();
			Settings.setProperty("simeo.root", rootDir);
			if (!(new File(rootDir)).exists()) {
				Log.println(Log.ERROR, "SimeoOptions.interpret ()", "Cannot set Simeo root directory");
				System.exit(1);
			}
			System.out.println("Simeo root directory: " + rootDir);

			// Every required path is checked before tmp and var are created, so a broken install
			// exits without creating any directory.
			String bin = check(rootDir + File.separator + "bin");
			String ext = check(rootDir + File.separator + "ext");
			String etc = check(rootDir + File.separator + "etc");
			String models = check(etc + File.separator + "simeo.models");
			String tmp = make(rootDir + File.separator + "tmp");
			String var = make(rootDir + File.separator + "var");

			Settings.setProperty("simeo.bin", bin);
			Settings.setProperty("simeo.ext", ext);
			Settings.setProperty("simeo.etc", etc);
			Settings.setProperty("simeo.tmp", tmp);
			Settings.setProperty("simeo.var", var);
			Settings.setProperty("simeo.models", models);
			Settings.setProperty("simeo.simulation.files", tmp);

		} catch (Exception e) {
			// Other exceptions are logged and swallowed, keeping the properties set so far;
			// System.exit above ends the process and is not caught here.
			Log.println(Log.ERROR, "SimeoOptions.interpret ()", "Error during SimeoOptions interpretation", e);
		}
	}

	private String check(String fileName) {
		if (!new File(fileName).exists()) {
			Log.println(Log.ERROR, "SimeoOptions.interpret ()", "missing " + fileName + ", aborting");
			System.out.println("SimeoOptions: missing " + fileName + ", aborting");
			System.exit(1);
		}
		return fileName;
	}

	private String make(String dirName) {
		if (!new File(dirName).exists()) {
			// mkdir creates one level only; its parent, the root, was checked above.
			new File(dirName).mkdir();
			Log.println("file was created: " + dirName);
		}
		return dirName;
	}

	@Override
	protected void usage() {
		System.out.println("Options:");
		parser.printUsage(System.out);
		System.out.println("e.g. to run a script: simeo -p script <script class> [arguments]");
	}

	protected void credits() {
		System.out.println("Simeo by A. Author (Org-One) et al.");
	}

}

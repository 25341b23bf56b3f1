/*
 * Holds the SunRApp command-line options, declared as args4j-annotated fields, and checks the
 * install layout once the base Options constructor has the arguments. In interpret, -c prints
 * credits and exits with 0. Otherwise the install root is stored as sunrapp.root, and bin, ext,
 * app/sunrapp/etc and etc/sunrapp.models are required, with the process exiting with 1 if any is
 * missing. tmp and var are created when absent, and all paths are then published as sunrapp.*
 * settings. Any exception inside interpret is logged and swallowed.
 */
package jeeb.workspace.sunrapp.kernel;

import capsis.kernel.Options;

import java.io.File;

import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.Settings;

import org.kohsuke.args4j.Option;

/**
 * SunR Engine Options.
 *
 */
public class SunRAppOptions extends Options {

	/**
	 * Left null when -f is not given, which getFileName passes on as is.
	 */
	@Option (name = "-f", metaVar = "[filename]", usage = "filename (e.g. -f test.opf, -f test.mtg, ...)")
	public String fileName;
	
	@Option (name = "-c", usage = "authors information")
	public boolean credits;
	
	
	/**
	 * Get the Options instance.
	 */
	static public SunRAppOptions getSunRAppInstance () {
		// Throws ClassCastException if the base singleton is a different Options subclass.
		return (SunRAppOptions) Options.getInstance ();
	}
	
	
	/**
	 * Constructor
	 */
	public SunRAppOptions (String applicationName, String applicationVersion, String optionsFileName, String propertiesFileName, String[] args) throws Exception {
		super (applicationName, applicationVersion, optionsFileName, propertiesFileName, args);
		// interpret reads the credits field, so it has to run after the base constructor has had
		// the arguments.
		interpret ();
	}
	
	
	/**
	 * Interpretation of the detailed options given by the user
	 */
	public void interpret () {
		try {
			
			// Command line only, first do : absolute basis
			if (credits) {
				// Credits take priority over every directory check and end the process right away.
				credits ();
				System.exit (0);
			}			
			
			// Find the installation root directory
			String rootDir = PathManager.getInstallDir ();
			// The root is stored before its existence is checked, and all paths below are built
			// from this property.
			Settings.setProperty ("sunrapp.root", rootDir);
			// If this fails, the process exits with status 1.
			if (!new File (rootDir).exists ()) {
				Log.println (Log.ERROR, "sunrappOptions.interpret ()", "Cannot set SunRApp root directory");
				System.exit (1);
			}
			
			System.out.println ("SunRApp root directory: " + rootDir);
			
			// used to check initial conditions
			String sunrBin = Settings.getProperty("sunrapp.root", "") + File.separator + "bin";
			if (!exists (sunrBin)) {
				Log.println (Log.ERROR, "SunRAppOptions.interpret ()", "missing bin/ directory, aborting "+sunrBin);
				System.exit (1);
			}

			String sunrExt = Settings.getProperty("sunrapp.root", "") + File.separator + "ext";
			if (!exists (sunrExt)) {
				Log.println (Log.ERROR, "SunRAppOptions.interpret ()", "missing ext/ directory, aborting "+sunrExt);
				System.exit (1);
			}
			
			String sunrEtc = Settings.getProperty("sunrapp.root", "") + File.separator + "app/sunrapp/etc";
			if (!exists (sunrEtc)) {
				Log.println (Log.ERROR, "SunRAppOptions.interpret ()", "missing etc/ directory, aborting "+sunrEtc);
				System.exit (1);
			}

			// tmp and var are optional: they are created instead of aborting.
			String sunrTmp = Settings.getProperty("sunrapp.root", "") + File.separator + "tmp";
			if (!exists (sunrTmp)) {
				// mkdir creates only this last level, so it relies on the root existing, as
				// checked above.
				new File (sunrTmp).mkdir ();
				Log.println ("file was created: "+sunrTmp);
			}
			
			String sunrVar = Settings.getProperty("sunrapp.root", "") + File.separator + "var";
			if (!exists (sunrVar)) {
				new File (sunrVar).mkdir ();
				Log.println ("file was created: "+sunrVar);
			}

			// The models file is checked after tmp and var may have been created, so a missing
			// file aborts with those directories already made.
			String sunrModels = sunrEtc + File.separator + "sunrapp.models";
			if (!exists (sunrModels)) {
				Log.println (Log.ERROR, "SunRAppOptions.interpret ()", "missing sunrModels file, aborting "+sunrModels);
				System.exit (1);
			}
			
			// These settings are set only if no check above exited the process.
			Settings.setProperty ("sunrapp.bin", sunrBin);
			Settings.setProperty ("sunrapp.ext", sunrExt);
			Settings.setProperty ("sunrapp.etc", sunrEtc);
			Settings.setProperty ("sunrapp.tmp", sunrTmp);
			Settings.setProperty ("sunrapp.var", sunrVar);
			Settings.setProperty ("sunrapp.models", sunrModels);
			
		} catch (Exception e) {
			// Errors are only logged, so the process carries on with whatever properties were set
			// so far.
			Log.println (Log.ERROR, "SunRAppOptions.interpret ()", "Error during SunRAppOptions interpretation", e);
		}
		
	}

	/**
	 * Return the file name given with the -f parameter
	 */
	public String getFileName () {
		return fileName;
	}
	
	
	@Override
	protected void usage () {
		System.out.println ("Options:");
		parser.printUsage (System.out);
		// With applicationName "SunR", this prints "sunr -l en".
		System.out.println ("e.g. to launch "+applicationName+" in english: "+applicationName.toLowerCase ()+" -l en");
	}
	
	/**
	 * Author informations
	 */
	protected void credits () {

		System.out.println ("Sun'R App by Alex Martin");

	}
	
	
	/*
	 * Check if a directory/file exists
	 */
	private boolean exists (String fileName) {
		return new File (fileName).exists ();
	}

	
	
	/*
	 * Static implementation of abstract method getInstance ()
	 * in Options parent class
	 */
	public static Options getInstance () {
		// Static methods are not overridden: calls on Options.getInstance still reach the base
		// version, and this one only adds the cast.
		return getSunRAppInstance ();
	}

	
}

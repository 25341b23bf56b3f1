/*
 * Adds the -f file and -c credits command-line options to the base Options, then checks the
 * install layout and records its directories as Settings properties. The constructor calls
 * interpret, which works in order. It handles credits and exits, then checks the root, then
 * requires bin, ext and etc, creating tmp and var if they are missing. Last it requires the
 * xplo.models file in etc. A missing required entry ends the process with status 1, and the
 * directory properties are set only once every check has passed.
 */
package jeeb.xplo.kernel;

import capsis.kernel.Options;

import java.io.File;

import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.Settings;

import org.kohsuke.args4j.Option;

public class XploOptions extends Options {

	@Option(name = "-f", metaVar = "[filename]", usage = "filename (e.g. -f test.opf, -f test.mtg, ...)")
	public String fileName;

	@Option(name = "-c", usage = "authors information")
	public boolean credits;

	/**
	 * Returns the singleton instance
	 */
	public static XploOptions getInstance() {
		// The cast succeeds only if the shared Options instance was built as an XploOptions.
		return (XploOptions) Options.getInstance();
	}

	/**
	 * Builds the options from the arguments and interprets them.
	 */
	public XploOptions(String applicationName, String applicationVersion,
			String optionsFileName, String propertiesFileName, String[] args)
			throws Exception {
		super(applicationName, applicationVersion, optionsFileName,
				propertiesFileName, args);
		// Runs inside construction, so the directory properties are in place as soon as the object
		// exists.
		interpret();

	}

	/**
	 * Interprets the options and sets the Xplo directory properties.
	 */
	public void interpret() {

		try {
			// 1) Static options
			// -c
			if (credits) {
				credits();
				// Exits before any directory check, so -c works even where the layout is
				// incomplete.
				System.exit(0);
			}

			// 2) Set this system properties
			String rootDir = PathManager.getInstallDir();
			// Stored before the existence check because each subdirectory path below is built from
			// this property: a root R gives R/bin, R/ext and so on.
			Settings.setProperty("xplo.root", rootDir);

			if (!(new File(rootDir)).exists()) {
				Log.println(Log.ERROR, "XploOptions.interpret ()",
						"Cannot set Xplo root directory");
				System.exit(1);
			}
			System.out.println("Xplo root directory: " + rootDir);

			// 3) Set other system properties and check their existence
			// bin
			String xploBin = Settings.getProperty("xplo.root", "")
					+ File.separator + "bin";
			if (!exists(xploBin)) {
				Log.println(Log.ERROR, "XploOptions.interpret ()",
						"missing bin/ directory, aborting " + xploBin);
				System.exit(1);
			}

			// ext
			String xploExt = Settings.getProperty("xplo.root", "")
					+ File.separator + "ext";
			if (!exists(xploExt)) {
				Log.println(Log.ERROR, "XploOptions.interpret ()",
						"missing ext/ directory, aborting " + xploExt);
				System.exit(1);
			}
			

			// etc
			String xploEtc = Settings.getProperty("xplo.root", "")
					+ File.separator + "etc";
			if (!exists(xploEtc)) {
				Log.println(Log.ERROR, "XploOptions.interpret ()",
						"missing etc/ directory, aborting " + xploEtc);
				System.exit(1);
			}

			// tmp
			String xploTmp = Settings.getProperty("xplo.root", "")
					+ File.separator + "tmp";
			if (!exists(xploTmp)) {
				// Unlike bin, ext and etc, tmp and var are created when absent rather than
				// required.
				new File(xploTmp).mkdir();
				Log.println("file was created: " + xploTmp);
			}

			// var
			String xploVar = Settings.getProperty("xplo.root", "")
					+ File.separator + "var";
			if (!exists(xploVar)) {
				new File(xploVar).mkdir();
				Log.println("file was created: " + xploVar);
			}

			// xploModels
			String xploModels = xploEtc + File.separator + "xplo.models";
			// xplo.models is looked up inside etc, so it is checked only after etc is known to
			// exist.
			if (!exists(xploModels)) {
				Log.println(Log.ERROR, "XploOptions.interpret ()",
						"missing xploModels file, aborting " + xploModels);
				System.exit(1);
			}

			// Now set all the system settings
			Settings.setProperty("xplo.bin", xploBin);
			Settings.setProperty("xplo.ext", xploExt);
			Settings.setProperty("xplo.etc", xploEtc);
			Settings.setProperty("xplo.tmp", xploTmp);
			Settings.setProperty("xplo.var", xploVar);
			Settings.setProperty("xplo.models", xploModels);

		} catch (Exception e) {
			// Failures are only logged, so a failed run can return with some properties unset.
			Log.println(Log.ERROR, "XploOptions.interpret ()",
					"Error during XploOptions interpretation", e);
		}
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Overriding usage.
	 */
	@Override
	protected void usage() {
		System.out.println("Options:");
		// parser comes from the base Options and lists every declared option, including -f and -c.
		parser.printUsage(System.out);

		// Information on how to launch application in english
		System.out.println("e.g. to launch " + applicationName + " in english: "
				+ applicationName.toLowerCase() + " -l en");
	}

	/**
	 * Show Xplo credits...
	 */
	protected void credits() {

		// Prints only, and interpret exits right after calling it.
		System.out.println("Xplo by Alex Martin (Example Lab)");

	}

	/**
	 * True for a directory as well as a file, so the xplo.models check also passes if a directory
	 * has that name.
	 */
	private boolean exists(String fileName) {
		return (new File(fileName)).exists();
	}

}

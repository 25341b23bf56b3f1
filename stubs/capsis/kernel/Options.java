// A small replacement of the platform's Options class, written for this project.
package capsis.kernel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.Settings;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;
import org.kohsuke.args4j.spi.RestOfArgumentsHandler;

/**
 * The start options of an application, parsed by args4j from the options file then from the
 * command line (which comes last, so it prevails). Subclasses add their own @Option fields.
 * The main log of the application is named after it, in the var directory.
 */
public class Options {

	private static Options instance;

	@Option(name = "-p", metaVar = "pilot [arguments]", handler = RestOfArgumentsHandler.class, usage = "pilot name and its arguments, e.g. -p script a.b.MyScript arg1 (default: gui)")
	protected List<String> pilot = new ArrayList<String>();

	@Option(name = "-l", metaVar = "language", usage = "language of the labels, e.g. -l en")
	protected String language;

	@Option(name = "-s", usage = "search the extensions and write the extension list file")
	protected boolean searchExtension;

	@Option(name = "-h", usage = "print this help")
	protected boolean help;

	protected CmdLineParser parser;
	protected String applicationName;
	protected String applicationVersion;

	/**
	 * Reads the options file (arguments separated by blanks, '#' starts a comment), then args.
	 * The properties file, if any, is loaded into the Settings.
	 */
	public Options(String applicationName, String applicationVersion, String optionsFileName,
			String propertiesFileName, String[] args) throws Exception {
		instance = this;
		this.applicationName = applicationName;
		this.applicationVersion = applicationVersion;

		// The main log is var/<application name>.log, e.g. var/xplo.log
		try {
			Log.initLogger(new File(PathManager.getDir("var")), applicationName.toLowerCase());
		} catch (Exception e) {
			System.out.println("Options: could not init the log in var/, passed: " + e);
		}

		if (propertiesFileName != null) {
			Settings.loadPropertyFile(propertiesFileName);
		}

		List<String> all = new ArrayList<String>();
		if (optionsFileName != null && new File(optionsFileName).exists()) {
			try (BufferedReader in = new BufferedReader(new FileReader(optionsFileName))) {
				String line;
				while ((line = in.readLine()) != null) {
					int comment = line.indexOf('#');
					if (comment >= 0) {
						line = line.substring(0, comment);
					}
					line = line.trim();
					if (line.length() > 0) {
						all.addAll(Arrays.asList(line.split("\\s+")));
					}
				}
			}
		}
		if (args != null) {
			all.addAll(Arrays.asList(args));
		}

		parser = new CmdLineParser(this);
		try {
			parser.parseArgument(all);
		} catch (CmdLineException e) {
			System.out.println(e.getMessage());
			usage();
			System.exit(1);
		}
		if (help) {
			usage();
			System.exit(0);
		}
		if (language != null) {
			Locale.setDefault(new Locale(language));
		}
		Log.println(applicationName + " " + applicationVersion + " options: " + all);
	}

	/** The last Options built. */
	public static Options getInstance() {
		return instance;
	}

	/** The pilot name given with -p, "gui" by default. */
	public String getPilotName() {
		return pilot.isEmpty() ? "gui" : pilot.get(0);
	}

	/** The arguments following the pilot name after -p. */
	public String[] getPilotArguments() {
		return pilot.isEmpty() ? new String[0] : pilot.subList(1, pilot.size()).toArray(new String[0]);
	}

	public boolean isSearchExtension() {
		return searchExtension;
	}

	protected void usage() {
		System.out.println(applicationName + " " + applicationVersion + ", options:");
		parser.printUsage(System.out);
	}

}

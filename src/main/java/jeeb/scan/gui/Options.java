package jeeb.scan.gui;

/**
 * The start options of Scan (from etc/scan.options, then the command line).
 */
public class Options extends capsis.kernel.Options {

	public Options(String applicationName, String applicationVersion, String optionsFileName,
			String propertiesFileName, String[] args) throws Exception {
		super(applicationName, applicationVersion, optionsFileName, propertiesFileName, args);
	}

	public String getVersionAndRevision() {
		return applicationVersion;
	}

}

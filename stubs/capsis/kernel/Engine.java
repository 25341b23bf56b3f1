// A small replacement of the platform's Engine class, written for this project.
package capsis.kernel;

import jeeb.lib.util.Log;
import jeeb.lib.util.extensionmanager.ExtensionManager;

/**
 * The application kernel: its name, root package and version, its pilot, its models (through the
 * ModelManager) and its extension manager.
 */
public class Engine {

	private static Engine instance;

	private String pilotName;
	private ExtensionManager extensionManager;
	private String version;
	private AbstractPilot pilot;

	/**
	 * Builds the ModelManager on the models file, then the pilot: the class
	 * rootPackage.pilotName.Pilot, built with the pilot arguments.
	 */
	public Engine(String applicationName, String rootPackage, String pilotName, String[] pilotArguments,
			String modelsFileName, ExtensionManager extensionManager, String version) throws Exception {
		instance = this;
		this.pilotName = pilotName;
		this.extensionManager = extensionManager;
		this.version = version;

		new ModelManager(modelsFileName);

		String className = rootPackage + "." + pilotName + ".Pilot";
		try {
			pilot = (AbstractPilot) Class.forName(className).getConstructor(String[].class)
					.newInstance((Object) pilotArguments);
		} catch (Throwable t) {
			Log.println(Log.ERROR, "Engine.c ()", "Could not create the pilot " + className, t);
			throw new Exception("Could not create the pilot " + className, t);
		}
		Log.println(applicationName + " " + version + ", pilot: " + className);
	}

	/** The Engine, null if none was built. */
	public static Engine getInstance() {
		return instance;
	}

	/** The application version, empty if no Engine was built. */
	public static String getVersion() {
		return instance == null ? "" : instance.version;
	}

	public AbstractPilot getPilot() {
		return pilot;
	}

	public String getPilotName() {
		return pilotName;
	}

	public ExtensionManager getExtensionManager() {
		return extensionManager;
	}

}

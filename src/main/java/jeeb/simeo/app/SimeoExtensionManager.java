/*
 * Lazily builds the single Simeo extension manager. The constructor hands the settings file under
 * etc to the superclass and registers the manager with SketchExtensionManager. It then declares
 * the Intervener and RenderTool extension types and reads the extension list file under etc. A
 * failure to read that list is logged, and the manager is still built.
 */
package jeeb.simeo.app;

import capsis.kernel.extensiontype.Intervener;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import jeeb.lib.sketch.extension.RenderTool;
import jeeb.lib.sketch.kernel.SketchExtensionManager;
import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.extensionmanager.ExtensionManager;

/**
 * Simeo's extension manager singleton: reads etc/simeo.extension.settings and the extension
 * list etc/simeo.extension.list.
 */
public class SimeoExtensionManager extends ExtensionManager {

	static public final String INTERVENER = "Intervener";
	static public final String RENDER_TOOL = "RenderTool";

	static public final String EXTENSION_LIST_FILE_NAME = "simeo.extension.list";
	static public final String EXTENSION_SETTINGS_FILE_NAME = "simeo.extension.settings";

	/**
	 * Synchronized so that concurrent first calls build only one instance in the shared instance
	 * field.
	 */
	synchronized static public ExtensionManager getInstance() {
		if (instance == null) {
			instance = new SimeoExtensionManager();
		}
		return instance;
	}

	protected SimeoExtensionManager() {
		super(PathManager.getDir("etc") + "/" + EXTENSION_SETTINGS_FILE_NAME);
		SketchExtensionManager.init(this);
		declareType(INTERVENER, Intervener.class);
		declareType(RENDER_TOOL, RenderTool.class);
		try {
			readExtensionListFile(getExtensionListFileName());
		} catch (Exception e) {
			Log.println(Log.ERROR, "SimeoExtensionManager.c ()", "Error while reading extension list file", e);
		}
	}

	static public String getExtensionListFileName() {
		return PathManager.getDir("etc") + "/" + EXTENSION_LIST_FILE_NAME;
	}

	@Override
	public String toString() {
		// A TreeSet sorts the enabled extension names alphabetically and drops duplicates before
		// they are listed one per line.
		SortedSet<String> sorted = new TreeSet<String>(getEnabledExtensions());
		StringBuffer b = new StringBuffer("SimeoExtensionManager knows " + sorted.size() + " active extensions:\n");
		for (String e : sorted) {
			b.append("   " + e + "\n");
		}
		return b.toString();
	}

}

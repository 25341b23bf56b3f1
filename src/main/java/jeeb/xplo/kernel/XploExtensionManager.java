package jeeb.xplo.kernel;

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
 * Xplo's extension manager singleton. It reads its settings file and extension list from the etc
 * directory.
 */
public class XploExtensionManager extends ExtensionManager {

	static public final String INTERVENER = "Intervener";
	static public final String RENDER_TOOL = "RenderTool";

	static public final String EXTENSION_LIST_FILE_NAME = "extension.xplo.list";
	static public final String EXTENSION_SETTINGS_FILE_NAME = "extension.settings";

	protected static boolean initOk = false;

	/**
	 * Singleton pattern
	 */
	synchronized static public ExtensionManager getInstance() {

		// The method is synchronized, so two first calls made at the same time build only one
		// manager.
		if (instance == null) {
			instance = new XploExtensionManager();
		}
		return instance;
	}

	/**
	 * Protected constructor (singleton pattern). Call the extension files init.
	 */
	protected XploExtensionManager() {
		super(PathManager.getDir("etc") + "/" + EXTENSION_SETTINGS_FILE_NAME);
		init(this);
	}

	/**
	 * Normally called in the constructor.
	 */
	static protected void init(ExtensionManager e) {

		// initOk is static, so init does its work once per JVM even when it is called with a
		// different manager.
		if (initOk) {
			// Can only be called once, insuring multiple inits do not
			// crash
			return;
		}

		// The flag is set before the work starts. If SketchExtensionManager.init or initTypes
		// throws, init is still never retried.
		initOk = true;

		// send init order to jeeb's ExtensionManager subclasses
		SketchExtensionManager.init(e);

		// Initialise list of types
		initTypes(e);

		// reading of the extensions list file
		String extFile = XploExtensionManager.getExtensionListFileName();
		// The list file is read only after the types are declared. A read failure is only logged,
		// and construction still completes.
		try {
			e.readExtensionListFile(extFile);

		} catch (Exception ex) {
			Log.println(Log.ERROR, "XploExtensionManager.init ()",
					"Error while reading extension list file", ex);
		}
	}

	/**
	 * File extension.xplo.list in the etc directory.
	 */
	static public String getExtensionListFileName() {
		return PathManager.getDir("etc") + "/" + EXTENSION_LIST_FILE_NAME;
	}

	/**
	 * Class-types that can be defined in extension files. These definitions
	 * are kept in the Extension manager.
	 */
	static public void initTypes(ExtensionManager em) {
		em.declareType(INTERVENER, Intervener.class);
		em.declareType(RENDER_TOOL, RenderTool.class);
	}

	/**
	 * Lists the enabled extensions, sorted.
	 */
	@Override
	public String toString() {
		Set<String> extensions = getEnabledExtensions();
		// Copying into a TreeSet orders the names alphabetically for the listing.
		SortedSet<String> sorted = new TreeSet<String>(extensions);
		StringBuffer b = new StringBuffer();
		b.append("XploExtensionManager knows ");
		b.append(sorted.size() + " active extensions:\n");
		for (String e : sorted) {
			b.append("   " + e + "\n");
		}
		return b.toString();
	}

}

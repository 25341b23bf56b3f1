/*
 * Builds the SunRApp extension registry as a lazily created singleton. The constructor hands the
 * base class the settings file path under app/sunrapp/etc, then runs a one-time static init. That
 * init declares the shared sketch extension types, then this kernel's Intervener and RenderTool
 * types, and last reads the extension list file. A read failure is logged, not thrown, so
 * construction still succeeds with only the declared types.
 */
package jeeb.workspace.sunrapp.kernel;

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
 * ExtensionManager singleton for the SunRApp Engine.
 */
public class SunRAppExtensionManager extends ExtensionManager {


	/**
	 * Type keys passed to declareType in initTypes.
	 */
	public static final String RENDER_TOOL = "RenderTool";
	public static final String INTERVENER = "Intervener";
	
	/**
	 * Both file names are resolved under app/sunrapp/etc, the settings one by the constructor and
	 * the list one by getExtensionListFileName.
	 */
	public static final String EXTENSION_SETTINGS_FILE_NAME = "sunrapp.extension.settings";
	public static final String EXTENSION_LIST_FILE_NAME = "sunrapp.extension.list";
	
	/*
	 * Get the instance. Lazy initialization.
	 */
	public static synchronized ExtensionManager getInstance() {
		// The method is synchronized, so concurrent first calls cannot create two managers.
		if (instance==null) instance = new SunRAppExtensionManager ();
		return instance;
	}
	
	/*
	 * Constructor.
	 */
	protected SunRAppExtensionManager () {
		super (PathManager.getDir("app/sunrapp/etc") + "/" + EXTENSION_SETTINGS_FILE_NAME);
		// init is static and acts on the manager it is given, here this new instance.
		this.init (this);
	}
	
	
	/*
	 * Initialization.
	 */
	protected static boolean initOk = false;
	protected static void init (ExtensionManager em) {
		// The flag is set before any work, so if a step below throws, init is still not run again.
		if (initOk) return;
		initOk = true;

		// Common Extension types
		//
		SketchExtensionManager.init(em);

		// Kernel Extension types
		//
		SunRAppExtensionManager.initTypes (em);

		// Types must be declared before the list is read, which is why this step comes last.
		String extFile = getExtensionListFileName ();
		try {
			em.readExtensionListFile (extFile);
		} catch (Exception ex) {
			Log.println (Log.ERROR, "ExtensionManager.init ()", "Error while reading extension list file", ex);
		}

	}



	public static String getExtensionListFileName () {
		return PathManager.getDir("app/sunrapp/etc") + "/" + EXTENSION_LIST_FILE_NAME;
	}

	
	
	

	/* Constant TYPES *****************************************************/
	public static void initTypes (ExtensionManager em) {
		em.declareType (INTERVENER, Intervener.class);
		em.declareType (RENDER_TOOL, RenderTool.class);
	}



	/**
	 * Information about ExtensionManager's state
	 */
	public String toString () {
		Set<String> extensions = getEnabledExtensions ();
		// A TreeSet copy orders the names alphabetically, e.g. "b.X" and "a.Y" print as a.Y then
		// b.X.
		SortedSet<String> sorted = new TreeSet<String> (extensions);	// sort them
		StringBuffer b = new StringBuffer ();
		b.append ("ExtensionManager knows ").append (sorted.size ()).append (" active extensions:\n");
		for (String extension : sorted) {
			b.append ("   ").append (extension).append ("\n");
		}
		return b.toString ();
	}


}

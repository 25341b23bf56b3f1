package jeeb.lib.sketch.kernel;

import jeeb.lib.sketch.extension.Export;
import jeeb.lib.sketch.extension.Import;
import jeeb.lib.sketch.extension.ItemChooser;
import jeeb.lib.sketch.extension.Sketcher;
import jeeb.lib.util.extensionmanager.ExtensionManager;

/**
 * Declares the extension types of the sketch library to an application's ExtensionManager, and
 * keeps it for the library to find its extensions (e.g. the sketchers of the SketcherManager).
 */
public class SketchExtensionManager {

	public static final String SKETCHER = "Sketcher";
	public static final String IMPORT = "Import";
	public static final String EXPORT = "Export";
	public static final String ITEM_CHOOSER = "ItemChooser";

	/** The application's extension manager, known from init (). */
	private static ExtensionManager extensionManager;

	public static void init(ExtensionManager em) {
		extensionManager = em;
		em.declareType(SKETCHER, Sketcher.class);
		em.declareType(IMPORT, Import.class);
		em.declareType(EXPORT, Export.class);
		em.declareType(ITEM_CHOOSER, ItemChooser.class);
	}

	/** The extension manager given to init (), null before. */
	public static ExtensionManager getExtensionManager() {
		return extensionManager;
	}

}

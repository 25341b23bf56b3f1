/*
 * Scan's extension manager singleton: the first getInstance call builds it, pointing the base
 * manager at the settings file in the etc directory, letting the sketch library register its
 * extension types, then reading the list file from that same directory. Its text form names the
 * enabled extensions in alphabetical order.
 */
package jeeb.scan.gui;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import jeeb.lib.sketch.kernel.SketchExtensionManager;
import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.extensionmanager.ExtensionManager;

/**
 * ExtensionManager singleton for Scan: the extension types of the sketch library (Scan's
 * sketchers), listed in etc/scan.extension.list, disabled in etc/scan.extension.settings.
 */
public class ScanExtensionManager extends ExtensionManager {

	public static final String EXTENSION_SETTINGS_FILE_NAME = "scan.extension.settings";
	public static final String EXTENSION_LIST_FILE_NAME = "scan.extension.list";

	/**
	 * Synchronized so that two threads calling it at once cannot build two managers; later calls
	 * return the one already built.
	 */
	public static synchronized ExtensionManager getInstance() {
		if (instance == null) instance = new ScanExtensionManager();
		return instance;
	}

	protected ScanExtensionManager() {
		super(PathManager.getDir("etc") + "/" + EXTENSION_SETTINGS_FILE_NAME);
		SketchExtensionManager.init(this);
		// A missing or unreadable list file is only logged, so the manager is still built and
		// returned.
		try {
			readExtensionListFile(getExtensionListFileName());
		} catch (Exception ex) {
			Log.println(Log.ERROR, "ScanExtensionManager.c ()", "Error while reading extension list file", ex);
		}
	}

	public static String getExtensionListFileName() {
		return PathManager.getDir("etc") + "/" + EXTENSION_LIST_FILE_NAME;
	}

	@Override
	public String toString() {
		Set<String> extensions = getEnabledExtensions();
		// The TreeSet copy sorts the names alphabetically; nothing is dropped, since the source is
		// already a set.
		SortedSet<String> sorted = new TreeSet<String>(extensions);
		StringBuffer b = new StringBuffer();
		b.append("ExtensionManager knows ").append(sorted.size()).append(" active extensions:\n");
		for (String extension : sorted) {
			b.append("   ").append(extension).append("\n");
		}
		return b.toString();
	}

}

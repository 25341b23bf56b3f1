package jeeb.lib.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translates label keys into labels of the active language. Label bundles (property files)
 * are added by base name, e.g. addBundle ("jeeb.simeo.Labels") for jeeb/simeo/Labels.properties
 * or Labels_fr.properties. swap (key) returns the label of the first bundle holding the key, or
 * the key itself when no bundle holds it.
 */
public class Translator {

	private static Locale activeLocale = Locale.getDefault();

	private static List<String> bundleNames = new ArrayList<String>();
	private static List<String> systemBundleNames = new ArrayList<String>();
	private static List<ResourceBundle> bundles = new ArrayList<ResourceBundle>();

	/**
	 * Sets the language of the labels. The bundles already added are loaded again in this
	 * language.
	 */
	public static synchronized void initActiveLexicon(Locale locale) {
		activeLocale = locale;
		reload();
	}

	/**
	 * Adds a label bundle, e.g. "jeeb.xplo.gui.Labels". A bundle that is already added or that
	 * can not be found is passed.
	 */
	public static synchronized void addBundle(String baseName) {
		if (bundleNames.contains(baseName) || systemBundleNames.contains(baseName))
			return;
		bundleNames.add(baseName);
		reload();
	}

	/**
	 * Adds a bundle of the application labels. System bundles are searched after the other
	 * bundles.
	 */
	public static synchronized void addSystemBundle(String baseName) {
		if (bundleNames.contains(baseName) || systemBundleNames.contains(baseName))
			return;
		systemBundleNames.add(baseName);
		reload();
	}

	/**
	 * Returns the label for the given key, or the key itself if no bundle holds it.
	 */
	public static synchronized String swap(String key) {
		if (key == null)
			return null;
		for (ResourceBundle b : bundles) {
			if (b.containsKey(key))
				return b.getString(key);
		}
		return key;
	}

	private static void reload() {
		bundles.clear();
		List<String> names = new ArrayList<String>(bundleNames);
		names.addAll(systemBundleNames);
		for (String name : names) {
			try {
				bundles.add(ResourceBundle.getBundle(name, activeLocale));
			} catch (MissingResourceException e) {
				Log.println(Log.MISSING, "Translator.addBundle ()", "Could not find label bundle: " + name);
			}
		}
	}

}

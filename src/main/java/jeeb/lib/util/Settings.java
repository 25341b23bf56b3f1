package jeeb.lib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Typed properties shared by the whole application, saved in and loaded from property files.
 * getProperty (key, default) returns the stored value in the type of the default, or the
 * default when the key is absent or its value can not be read in this type. The default
 * property file is var/settings.properties, read on first use; loadPropertyFile and
 * savePropertyFile with a file name make that file the current one.
 */
public class Settings {

	private static Properties properties;
	private static String propertyFileName;

	public Settings() {}

	private static synchronized Properties properties() {
		if (properties == null) {
			properties = new Properties();
			propertyFileName = PathManager.getDir("var") + File.separator + "settings.properties";
			if (new File(propertyFileName).exists())
				loadPropertyFile(propertyFileName);
		}
		return properties;
	}

	/**
	 * Loads the properties of the given file, which becomes the current property file. Loaded
	 * values replace the values of the same keys.
	 */
	public static synchronized void loadPropertyFile(String fileName) {
		properties();
		propertyFileName = fileName;
		try (InputStream in = new FileInputStream(fileName)) {
			properties.load(in);
		} catch (Exception e) {
			Log.println(Log.WARNING, "Settings.loadPropertyFile ()", "Could not load property file: " + fileName, e);
		}
	}

	/**
	 * Saves all the properties in the current property file.
	 */
	public static synchronized void savePropertyFile() {
		properties();
		savePropertyFile(propertyFileName);
	}

	/**
	 * Saves all the properties in the given file, which becomes the current property file.
	 */
	public static synchronized void savePropertyFile(String fileName) {
		properties();
		propertyFileName = fileName;
		File f = new File(fileName);
		if (f.getAbsoluteFile().getParentFile() != null)
			f.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			properties.store(out, "jeeb settings");
		} catch (Exception e) {
			Log.println(Log.WARNING, "Settings.savePropertyFile ()", "Could not save property file: " + fileName, e);
		}
	}

	public static String getProperty(String key, String defaultValue) {
		return properties().getProperty(key, defaultValue);
	}

	public static int getProperty(String key, int defaultValue) {
		String v = properties().getProperty(key);
		return Check.isInt(v) ? Check.intValue(v) : defaultValue;
	}

	public static double getProperty(String key, double defaultValue) {
		String v = properties().getProperty(key);
		return Check.isDouble(v) ? Check.doubleValue(v) : defaultValue;
	}

	public static float getProperty(String key, float defaultValue) {
		String v = properties().getProperty(key);
		return Check.isDouble(v) ? (float) Check.doubleValue(v) : defaultValue;
	}

	public static boolean getProperty(String key, boolean defaultValue) {
		String v = properties().getProperty(key);
		if (v == null)
			return defaultValue;
		v = v.trim();
		if (v.equalsIgnoreCase("true"))
			return true;
		if (v.equalsIgnoreCase("false"))
			return false;
		return defaultValue;
	}

	/**
	 * Colors are stored as "r g b a", 0 to 255 each.
	 */
	public static SmartColor getProperty(String key, SmartColor defaultValue) {
		String v = properties().getProperty(key);
		if (v == null)
			return defaultValue;
		try {
			StringTokenizer st = new StringTokenizer(v, " ,;\t");
			int r = Integer.parseInt(st.nextToken());
			int g = Integer.parseInt(st.nextToken());
			int b = Integer.parseInt(st.nextToken());
			int a = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : 255;
			return new SmartColor(r, g, b, a);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static void setProperty(String key, String value) {
		properties().setProperty(key, value);
	}

	public static void setProperty(String key, int value) {
		properties().setProperty(key, String.valueOf(value));
	}

	public static void setProperty(String key, double value) {
		properties().setProperty(key, String.valueOf(value));
	}

	public static void setProperty(String key, float value) {
		properties().setProperty(key, String.valueOf(value));
	}

	public static void setProperty(String key, boolean value) {
		properties().setProperty(key, String.valueOf(value));
	}

	public static void setProperty(String key, SmartColor value) {
		properties().setProperty(key,
				value.getRed() + " " + value.getGreen() + " " + value.getBlue() + " " + value.getAlpha());
	}

}

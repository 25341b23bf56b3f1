package jeeb.workspace.sunrapp.kernel;

import capsis.kernel.AbstractSettings;

import java.util.HashMap;

import jeeb.lib.util.SmartColor;

/**
 * Base of the settings of SunRApp's modules. Besides the module's own fields, it keeps named
 * properties (e.g. the options of a sketcher per item type), saved with the project.
 */
public abstract class SunRAppSettings extends AbstractSettings {

	private static final long serialVersionUID = 1L;

	private HashMap<String, Object> properties;

	public void setProperty(String key, Object value) {
		if (properties == null) {
			properties = new HashMap<String, Object>();
		}
		properties.put(key, value);
	}

	private Object get(String key) {
		return properties == null ? null : properties.get(key);
	}

	public SmartColor getProperty(String key, SmartColor defaultValue) {
		Object v = get(key);
		return v instanceof SmartColor ? (SmartColor) v : defaultValue;
	}

	public float getProperty(String key, float defaultValue) {
		Object v = get(key);
		return v instanceof Number ? ((Number) v).floatValue() : defaultValue;
	}

	public boolean getProperty(String key, boolean defaultValue) {
		Object v = get(key);
		return v instanceof Boolean ? (Boolean) v : defaultValue;
	}

	/** The name of the stored constant, else the name of defaultValue. */
	public String getProperty(String key, Enum<?> defaultValue) {
		Object v = get(key);
		return v instanceof Enum ? ((Enum<?>) v).name() : defaultValue.name();
	}

}

/*
 * Keeps attributes by key in insertion order. Setting an existing key replaces its Attribute but
 * keeps its place, and reading an absent key gives null.
 */
package jeeb.workspace.archimede.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attributes of an Attributable, by key.
 */
public class Attributes {

	private Map<String, Attribute<?>> map = new LinkedHashMap<String, Attribute<?>>();

	public Attribute<?> getAttribute(String key) {
		return map.get(key);
	}

	public <T> void set(String key, T value) {
		map.put(key, new Attribute<T>(key, value));
	}

	/**
	 * The cast is unchecked, so a wrong T fails only where the caller uses the result.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getValue(String key) {
		Attribute<?> a = map.get(key);
		return a == null ? null : (T) a.getValue();
	}

	@SuppressWarnings("rawtypes")
	public Map<String, Class> getAttributeKeys() {
		Map<String, Class> keys = new LinkedHashMap<String, Class>();
		for (Attribute<?> a : map.values()) {
			// A null value has no class of its own, so it is reported as Object.class.
			keys.put(a.getKey(), a.getValue() == null ? Object.class : a.getValue().getClass());
		}
		return keys;
	}

	public void removeAttribute(String key) {
		map.remove(key);
	}

}

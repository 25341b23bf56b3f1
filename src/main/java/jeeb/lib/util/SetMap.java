package jeeb.lib.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A map from keys to sets of objects.
 */
public class SetMap<K, V> {

	private Map<K, Set<V>> map = new HashMap<K, Set<V>>();

	/**
	 * If true, keys are kept sorted (keySet () iterates in ascending order).
	 */
	public void setKeySorted(boolean sorted) {
		Map<K, Set<V>> m = sorted ? new TreeMap<K, Set<V>>() : new HashMap<K, Set<V>>();
		m.putAll(map);
		map = m;
	}

	public void addObject(K key, V object) {
		Set<V> s = map.get(key);
		if (s == null) {
			s = new HashSet<V>();
			map.put(key, s);
		}
		s.add(object);
	}

	public void addObjects(K key, Collection<? extends V> objects) {
		for (V o : objects)
			addObject(key, o);
	}

	/**
	 * The set of the key, empty if the key is absent.
	 */
	public Set<V> getObjects(K key) {
		Set<V> s = map.get(key);
		return s == null ? new HashSet<V>() : s;
	}

	/**
	 * The set of the key, null if the key is absent.
	 */
	public Set<V> get(K key) {
		return map.get(key);
	}

	public Set<K> keySet() {
		return map.keySet();
	}

	public Set<K> getKeys() {
		return map.keySet();
	}

	public Collection<Set<V>> values() {
		return map.values();
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	/**
	 * The number of keys.
	 */
	public int size() {
		return map.size();
	}

	public String toString() {
		return "SetMap" + map;
	}

}

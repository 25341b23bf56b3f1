package jeeb.lib.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map from keys to lists of objects.
 */
public class ListMap<K, V> {

	private Map<K, List<V>> map = new HashMap<K, List<V>>();

	public void addObject(K key, V object) {
		List<V> l = map.get(key);
		if (l == null) {
			l = new ArrayList<V>();
			map.put(key, l);
		}
		l.add(object);
	}

	/**
	 * The list of the key, empty if the key is absent.
	 */
	public List<V> getObjects(K key) {
		List<V> l = map.get(key);
		return l == null ? new ArrayList<V>() : l;
	}

	public Set<K> getKeys() {
		return map.keySet();
	}

	/**
	 * All the objects of all the keys.
	 */
	public Collection<V> allValues() {
		List<V> all = new ArrayList<V>();
		for (List<V> l : map.values())
			all.addAll(l);
		return all;
	}

}

/*
 * Stand-in for the maker's wfc.service.util.OrderedHashMap, which no registry serves: a map that
 * keeps insertion order and reads by position; putting an existing key keeps its place.
 */
package wfc.service.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class OrderedHashMap implements Serializable {
	private HashMap map = new HashMap();
	private ArrayList keys = new ArrayList();

	public Object put(Object key, Object value) {
		if (!map.containsKey(key)) {
			keys.add(key);
		}
		return map.put(key, value);
	}

	public Object get(Object key) {
		return map.get(key);
	}

	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	public int size() {
		return keys.size();
	}

	public Object getKey(int index) {
		return keys.get(index);
	}

	public Object getValue(int index) {
		return map.get(keys.get(index));
	}
}

/*
 * A key-value map that keeps the order in which keys were first inserted. A Hashtable stores the
 * values, and a parallel Vector records the key order. Every change updates both.
 */
package fre;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class OrderedHashtable
{
	private Hashtable hashtable;
	private Vector keys;

	public OrderedHashtable() {
		hashtable = new Hashtable();
		keys = new Vector();
	}
	
	public int size() {
		return hashtable.size();
	}
	
	public boolean isEmpty() {
		return hashtable.isEmpty();
	}
	
	public boolean containsKey(Object key) {
		return hashtable.containsKey(key);
	}
	
	public boolean containsValue(Object value) {
		return hashtable.containsValue(value);
	}
	
	public Object get(Object key) {
		return hashtable.get(key);
	}
	
	/**
	 * Putting a key again only replaces its value and does not move it in the order.
	 */
	public Object put(Object key, Object value) {
		if (!keys.contains(key)) {
			keys.add(key);
		}
		return hashtable.put(key, value);
	}
	
	/**
	 * For keys [a,b,c], replaceKey(a,c) removes c, leaving [a,b], then puts c where a was, giving
	 * [c,b]. a's value then replaces c's, unless a had no entry.
	 */
	public void replaceKey(Object oldKey, Object newKey) {
		// newKey takes oldKey's place, so an entry it already had leaves the order list.
		if (keys.contains(oldKey) && !oldKey.equals(newKey)) {
			keys.remove(newKey);
		}
		boolean bFound = false;
		for (int idx=0; !bFound && idx < keys.size(); idx++) {
			bFound = keys.elementAt(idx).equals(oldKey);
			if (bFound) {
				keys.setElementAt(newKey, idx);
			}
		}
		Object value = hashtable.remove(oldKey);
		if (value != null) {
			hashtable.put(newKey, value);
		}
	}

	public Object remove(Object key) {
		keys.remove(key);
		return hashtable.remove(key);
	}
	
	public void clear() {
		hashtable.clear();
		keys.clear();
	}
	
	/**
	 * keySet() and values() follow the hashtable's order. Only keys() gives insertion order.
	 */
	public Set keySet() {
		return hashtable.keySet();
	}
	
	public Collection values() {
		return hashtable.values();
	}
	
	public Enumeration elements() {
		return Collections.enumeration(values());
	}
	
	public Enumeration keys() {
		return keys.elements();
	}
}

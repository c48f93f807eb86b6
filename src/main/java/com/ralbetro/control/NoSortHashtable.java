/*
 * Hashtable that also records each key in a list the first time it is put. get(int) and getIndex
 * can then address entries by insertion position. Putting an existing key replaces its value
 * without moving it, and remove drops the key from both the list and the table.
 */
package com.ralbetro.control;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Hashtable that also keeps its keys in insertion order, so entries can be read by index.
 */
public class NoSortHashtable extends Hashtable<Object, Object> {
	private ArrayList<Object> keys = new ArrayList<Object>();

	@Override
	public synchronized Object put(Object key, Object value) {
		if (!containsKey(key))
			keys.add(key);
		return super.put(key, value);
	}

	@Override
	public synchronized Object remove(Object key) {
		keys.remove(key);
		return super.remove(key);
	}

	/**
	 * Throws IndexOutOfBoundsException outside 0..size()-1. A call with an int argument binds
	 * here, not to get(Object), so an Integer key is read only with an explicit Integer.
	 */
	public synchronized Object get(int index) {
		return super.get(keys.get(index));
	}

	public synchronized int getIndex(Object key) {
		return keys.indexOf(key);
	}
}

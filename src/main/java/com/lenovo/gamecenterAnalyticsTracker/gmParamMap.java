package com.lenovo.gamecenterAnalyticsTracker;

import java.util.ArrayList;

/**
 * The event parameters of one tracker event: each key/value pair sits at the index it was put at;
 * size() is one past the highest index, and an index never put gives null key and value.
 */
public class gmParamMap {
	private ArrayList<String[]> params = new ArrayList<String[]>();

	public void put(int index, String key, String value) {
		// Pads with null slots so a put past the end grows the list: put(3, ...) on an empty map
		// gives size 4, with slots 0 to 2 empty.
		while (params.size() <= index) {
			params.add(null);
		}
		params.set(index, new String[] { key, value });
	}

	public int size() {
		return params.size();
	}

	public String getKey(int index) {
		String[] pair = params.get(index);
		return pair == null ? null : pair[0];
	}

	public String getValue(int index) {
		String[] pair = params.get(index);
		return pair == null ? null : pair[1];
	}

	@Override
	public gmParamMap clone() {
		gmParamMap copy = new gmParamMap();
		// The pairs are shared, but put always stores a new array, so a later put on either map
		// never shows in the other.
		copy.params = new ArrayList<String[]>(params);
		return copy;
	}
}

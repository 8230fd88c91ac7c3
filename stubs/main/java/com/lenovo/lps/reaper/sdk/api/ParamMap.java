/*
 * Stand-in for the outside analytics library's parameter map (no registry serves that library).
 * Holds the indexed parameters and the extra parameters of one event.
 */
package com.lenovo.lps.reaper.sdk.api;

import java.util.Map;
import java.util.TreeMap;

public class ParamMap {

    private final Map<Integer, String[]> params = new TreeMap<Integer, String[]>();

    private final Map<String, String> extras = new TreeMap<String, String>();

    public void put(int index, String key, String value) {
        params.put(index, new String[] {key, value});
    }

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<Integer, String[]> e : params.entrySet()) {
            sb.append(e.getKey()).append(':').append(e.getValue()[0]).append('=').append(e.getValue()[1]).append(", ");
        }
        for (Map.Entry<String, String> e : extras.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append(", ");
        }
        return sb.append('}').toString();
    }
}

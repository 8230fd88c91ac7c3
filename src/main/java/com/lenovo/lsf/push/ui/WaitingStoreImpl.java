/*
 * Each id becomes a decimal string key in "push_waiting" with the message body as its value, and
 * load parses every body back with MessageParser.parse. Each write commits synchronously, so the
 * store survives a restart.
 */
package com.lenovo.lsf.push.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.lenovo.lsf.push.msg.Message2;
import com.lenovo.lsf.push.msg.MessageParser;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

/** Keeps each waiting message's body in shared preferences under its id. */
final class WaitingStoreImpl implements WaitingStore {
	private final SharedPreferences prefs;

	WaitingStoreImpl(Context context) {
		prefs = context.getSharedPreferences("push_waiting", Context.MODE_PRIVATE);
	}

	@Override
	public void save(int id, Message2 msg) {
		// Saving again under the same id overwrites the earlier body, so each id keeps one body.
		prefs.edit().putString(String.valueOf(id), msg.body).commit();
	}

	@Override
	public void delete(int id) {
		prefs.edit().remove(String.valueOf(id)).commit();
	}

	@Override
	public SparseArray<ArrayList<Message2>> load() {
		SparseArray<ArrayList<Message2>> msgs = new SparseArray<ArrayList<Message2>>();
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			try {
				// The key is turned back into the int id, for example "-12345" gives -12345. A
				// body that fails to parse is dropped from the result but left in the preferences.
				msgs.put(Integer.parseInt(entry.getKey()), MessageParser.parse((String) entry.getValue()));
			} catch (JSONException e) {
				// the store holds only bodies that parsed once
			}
		}
		return msgs;
	}
}

/*
 * Holds every task in one HashMap that the constructor reads once, by Java serialization, from the
 * private file "push_downloads". add and changes to task fields stay in memory until save writes
 * the whole map, so callers save after a change. There is one instance per process, and its
 * methods are synchronized.
 */
package com.lenovo.lsf.push.ui.download;

import android.content.Context;

import com.lenovo.lsf.push.log.Log2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/** The download tasks by fbid, kept in a private file across restarts. */
public final class DownloadRegistry {
	private static final String FILE = "push_downloads";
	private static DownloadRegistry instance = null;
	private final Context context;
	private HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

	@SuppressWarnings("unchecked")
	private DownloadRegistry(Context context) {
		this.context = context.getApplicationContext();
		// Any failure, whether there is no file yet or the content cannot be read, leaves the map
		// empty.
		try (ObjectInputStream in = new ObjectInputStream(this.context.openFileInput(FILE))) {
			tasks = (HashMap<String, DownloadTask>) in.readObject();
		} catch (Exception e) {
			// no tasks saved yet
		}
	}

	public static synchronized DownloadRegistry getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadRegistry(context);
		}
		return instance;
	}

	public synchronized DownloadTask getTask(String fbid) {
		return tasks.get(fbid);
	}

	public synchronized void add(DownloadTask task) {
		// A task with the same fbid replaces the earlier one.
		tasks.put(task.fbid, task);
	}

	public synchronized void save() {
		// MODE_PRIVATE replaces the file each time. On failure only a log line is written, and the
		// tasks in memory are kept.
		try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(FILE, Context.MODE_PRIVATE))) {
			out.writeObject(tasks);
		} catch (IOException e) {
			Log2.error(context, "DownloadRegistry", "save : " + e);
		}
	}
}

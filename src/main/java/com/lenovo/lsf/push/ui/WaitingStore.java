package com.lenovo.lsf.push.ui;

import android.util.SparseArray;

import com.lenovo.lsf.push.msg.Message2;

import java.util.ArrayList;

/** The messages waiting to be shown, kept across restarts, by id. */
interface WaitingStore {
	/**
	 * id is the message's fbid hashCode; saving the same id again replaces the message.
	 */
	void save(int id, Message2 msg);

	void delete(int id);

	SparseArray<ArrayList<Message2>> load();
}

package com.lenovo.lsf.push.ui;

import android.util.SparseArray;

import com.lenovo.lsf.push.msg.Message2;
import com.lenovo.lsf.push.ui.download.DownloadRegistry;

import java.util.ArrayList;

/** Ends the running messages that are due and re-checks the waiting ones. */
final class RefreshTask implements Runnable {
	final DisplayTrigger trigger;

	RefreshTask(DisplayTrigger trigger) {
		this.trigger = trigger;
	}

	@Override
	public final void run() {
		DownloadRegistry registry = DownloadRegistry.getInstance(trigger.appContext);
		trigger.checkRunningMsgs(registry);
		registry.save();
		// A copy is walked, because recheck removes ids from waitingMsgs and check may add them
		// back.
		SparseArray<ArrayList<Message2>> waiting = trigger.waitingMsgs.clone();
		for (int i = 0; i < waiting.size(); i++) {
			recheck(trigger, waiting.keyAt(i), registry);
		}
		trigger.updateTrigger();
	}

	/** Takes the waiting messages of the id out and checks them again. */
	static void recheck(DisplayTrigger trigger, int id, DownloadRegistry registry) {
		ArrayList<Message2> msgs = trigger.waitingMsgs.get(id);
		// The id is removed first so that check can hold the message again under the same id.
		trigger.removeWaitingMsg(id);
		for (Message2 msg : msgs) {
			SetMsgTask.check(trigger, msg, registry);
		}
	}
}

package com.lenovo.lsf.push.ui;

import com.lenovo.lsf.push.msg.Message2;
import com.lenovo.lsf.push.ui.download.DownloadRegistry;

import java.util.ArrayList;

/** Takes a pushed text: each message to show here is pre-downloaded if due, then shown, held or ended. */
final class SetMsgTask implements Runnable {
	final DisplayTrigger trigger;
	final String msg;

	SetMsgTask(DisplayTrigger trigger, String msg) {
		this.trigger = trigger;
		this.msg = msg;
	}

	@Override
	public final void run() {
		ArrayList<Message2> msgs = trigger.parseMsgs(msg);
		trigger.validate(msgs);
		msgs = trigger.passToAppIfNeeded(msgs);
		// Null from passToAppIfNeeded ends the text here: nothing is downloaded or shown.
		if (msgs == null) {
			return;
		}
		DownloadRegistry registry = DownloadRegistry.getInstance(trigger.appContext);
		for (Message2 m : msgs) {
			trigger.preDownloadIfNeed(m, registry);
			check(trigger, m, registry);
		}
		// The alarm is set once, after all the messages.
		trigger.updateTrigger();
	}

	/** Shows the message, holds it as waiting, or ends it with the error status that canDo gives. */
	static void check(DisplayTrigger trigger, Message2 msg, DownloadRegistry registry) {
		String status = trigger.canDo(msg);
		if ("TO_RUN".equals(status)) {
			trigger.showMsg(msg);
		} else if ("TO_WAIT".equals(status)) {
			ArrayList<Message2> waiting = new ArrayList<Message2>();
			waiting.add(msg);
			// The id is the fbid's hashCode; holding the message again replaces what the id held,
			// both in memory and in the store.
			trigger.waitingMsgs.put(msg.fbid.hashCode(), waiting);
			trigger.waitingStore.save(msg.fbid.hashCode(), msg);
		} else {
			// Any other status ends the message and is recorded through the registry.
			msg.status = status;
			trigger.recordStatus(registry, msg);
			registry.save();
		}
	}
}

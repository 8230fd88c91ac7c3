package com.lenovo.lsf.push.ui;

/** Reloads the waiting messages kept across restarts and sets the alarm for them. */
final class InitTask implements Runnable {
	final DisplayTrigger trigger;

	InitTask(DisplayTrigger trigger) {
		this.trigger = trigger;
	}

	@Override
	public final void run() {
		// The saved messages replace the ones in memory before the alarm is set from them.
		trigger.waitingMsgs = trigger.waitingStore.load();
		DisplayTrigger.logDisplay(trigger.appContext, "init : waiting msgs=" + trigger.waitingMsgs.size());
		trigger.updateTrigger();
	}
}

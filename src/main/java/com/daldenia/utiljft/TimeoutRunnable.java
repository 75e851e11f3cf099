package com.daldenia.utiljft;

import com.daldenia.utiljft.media.Logger;
import com.daldenia.utiljft.h.ResponseCallback;

class TimeoutRunnable implements Runnable {
	TimeoutRunnable(FL activity,
			ResponseCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void run() {
		Logger.error(FL.TAG, "timeout - command request");
		// -1 means the request is still pending, so report the timeout
		if (this.activity.commandState == -1) {
			this.activity.commandState = 1;
			Logger.error(FL.TAG, "run delayed action");
			this.callback.onTimeout();
		} else {
			this.activity.commandState = 0;
		}
	}

	final FL activity;
	private final ResponseCallback callback;
}

package com.daldenia.utiljft;

import com.daldenia.utiljft.media.DailyScheduler;

class DismissRunnable implements Runnable {
	final FA activity;

	DismissRunnable(FA activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		DailyScheduler.schedule(this.activity.context);
	}
}

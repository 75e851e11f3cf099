package com.daldenia.utiljft;

class RetryRunnable implements Runnable {
	final FM manager;

	RetryRunnable(FM manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		this.manager.startRegist();
	}
}

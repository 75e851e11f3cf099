package com.daldenia.utiljft;

class RetryRunnable implements Runnable {
	final FM manager;

	RetryRunnable(FM paramAppInfo) {
		this.manager = paramAppInfo;
	}

	@Override
	public void run() {
		this.manager.startRegist();
	}
}

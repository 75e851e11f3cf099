package com.daldenia.utiljft;

import com.daldenia.utiljft.ads.AppInfo;

class ServiceRestoreThread extends Thread {
	final FS service;

	ServiceRestoreThread(FS service) {
		this.service = service;
	}

	@Override
	public void run() {
		AppInfo.cleanExpired(this.service.context);
	}
}

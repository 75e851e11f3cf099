package com.daldenia.utiljft;

import com.daldenia.utiljft.ads.AppInfo;
import com.daldenia.utiljft.listener.DownloadListener;
import com.daldenia.utiljft.media.ImageCache;

class DownloadResultListener implements DownloadListener {
	DownloadResultListener(FS service,
			AppInfo app) {
		this.service = service;
		this.app = app;
	}

	@Override
	public void onDownloadFailed(int paramInt, String paramString) {
	}

	@Override
	public void onResult(int paramInt, String paramString) {
		this.service.showAdNotification(app, ImageCache.getIcon(app.adId, app.iconUrl));
	}

	final FS service;
	private final AppInfo app;
}

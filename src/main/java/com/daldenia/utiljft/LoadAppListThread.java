package com.daldenia.utiljft;

import com.daldenia.utiljft.ads.AppInfo;
import com.daldenia.utiljft.media.StringUtils;
import com.daldenia.utiljft.h.AdRequests;

import java.util.ArrayList;

class LoadAppListThread extends Thread {
	final FA activity;

	LoadAppListThread(FA activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String text = AdRequests.requestAdPage(this.activity.context,
				this.activity.appInfo.adId, FA.instanceCount);
		if (StringUtils.isEmpty(text)) {
			return;
		}
		ArrayList localArrayList = AppInfo.parseAds(text, true);
		this.activity.handleRecommendList(localArrayList, true);
	}
}

package com.daldenia.utiljft;

import com.daldenia.utiljft.ads.AppInfo;
import com.daldenia.utiljft.g.AppConfig;

import java.util.ArrayList;

class LoadIdsThread extends Thread {
	LoadIdsThread(FA activity, int[] ids) {
		this.activity = activity;
		this.ids = ids;
	}

	@Override
	public void run() {
		ArrayList localArrayList = new ArrayList();
		int[] arrayOfInt = this.ids;
		for (int i = 0; i < arrayOfInt.length; i++) {
			String text = AppConfig.getString(
					String.valueOf(Integer.valueOf(arrayOfInt[i])), "");
			AppInfo localAppInfo = AppInfo.parse(text);
			if (localAppInfo != null) {
				localArrayList.add(localAppInfo);
			}
		}
		this.activity.handleRecommendList(localArrayList, false);
	}

	final FA activity;
	private final int[] ids;
}

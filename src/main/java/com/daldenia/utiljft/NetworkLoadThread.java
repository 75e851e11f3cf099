package com.daldenia.utiljft;

import android.os.Message;

import com.daldenia.utiljft.ads.AppInfo;
import com.daldenia.utiljft.media.StringUtils;
import com.daldenia.utiljft.h.AdRequests;

import java.util.ArrayList;

import org.json.JSONObject;

class NetworkLoadThread extends Thread {
	NetworkLoadThread(FL activity, int pageIndex,
			int requestCode) {
		this.activity = activity;
		this.pageIndex = pageIndex;
		this.requestCode = requestCode;
	}

	@Override
	public void run() {
		Message localMessage1 = new Message();
		try {
			this.activity.scheduleTimeout(0, new LoadTimeoutCallback(this,
					this.requestCode));
			String str = AdRequests.requestPageConfig(this.activity
					.getApplicationContext(), pageIndex);
			if (!StringUtils.isEmpty(str)) {
				JSONObject localJSONObject = new JSONObject(str);
				int i = localJSONObject.optInt("res_code");
				if (i == 1) {
					Message localMessage2 = new Message();
					localMessage2.what = 10006;
					localMessage2.arg1 = this.requestCode;
					localMessage2.obj = "网络请求失败，请稍后重试";
					this.activity.errorHandler.sendMessage(localMessage2);
				} else {
					ArrayList localObject = AppInfo.parseRecommends(str, true);
					localMessage1.what = ((ArrayList) localObject).size();
					localMessage1.obj = localObject;
				}
			}
		} catch (Exception localException) {
			localException.printStackTrace();
			localMessage1.what = -1;
			localMessage1.obj = localException;
		}
		localMessage1.arg1 = this.requestCode;
		this.activity.refreshHandler.sendMessage(localMessage1);
		this.activity.cancelTimeout();
	}

	final FL activity;
	private final int pageIndex;
	private final int requestCode;
}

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
		Message result = new Message();
		try {
			this.activity.scheduleTimeout(0, new LoadTimeoutCallback(this,
					this.requestCode));
			String text = AdRequests.requestPageConfig(this.activity
					.getApplicationContext(), pageIndex);
			if (!StringUtils.isEmpty(text)) {
				JSONObject localJSONObject = new JSONObject(text);
				int i = localJSONObject.optInt("res_code");
				if (i == 1) {
					Message error = new Message();
					error.what = 10006;
					error.arg1 = this.requestCode;
					error.obj = "网络请求失败，请稍后重试";
					this.activity.errorHandler.sendMessage(error);
				} else {
					ArrayList apps = AppInfo.parseRecommends(text, true);
					result.what = apps.size();
					result.obj = apps;
				}
			}
		} catch (Exception localException) {
			localException.printStackTrace();
			result.what = -1;
			result.obj = localException;
		}
		result.arg1 = this.requestCode;
		this.activity.refreshHandler.sendMessage(result);
		this.activity.cancelTimeout();
	}

	final FL activity;
	private final int pageIndex;
	private final int requestCode;
}

package com.daldenia.utiljft;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.daldenia.utiljft.g.AppConfig;
import com.daldenia.utiljft.media.Toaster;

class ToastHandler extends Handler {
	final FL activity;

	ToastHandler(FL activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
		case 10033:
		case 10006:
			String text = (String) paramMessage.obj;
			Toaster.showToast(this.activity.context, text, Toast.LENGTH_SHORT);
			this.activity.setLastUpdateTime(AppConfig.getApplistFetchTime());
			break;
		default:
			break;
		}
	}
}

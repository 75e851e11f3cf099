package com.daldenia.utiljft;

import android.os.Handler;
import android.os.Message;

import com.daldenia.utiljft.media.Logger;
import com.daldenia.utiljft.h.AdRequests;

class RegistHandler extends Handler {
	final FM manager;

	RegistHandler(FM manager) {
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message paramMessage) {
		super.handleMessage(paramMessage);
		if (paramMessage.what == 1001) {
			this.manager.retryCount += 1;
			if (this.manager.retryCount < 8) {
				this.manager.dealNotRegist();
			} else {
				Logger.warn(FM.TAG,
						"netWork is unreachable,regist fail");
				this.manager.retryCount = 0;
			}
		} else if (paramMessage.what == 1002) {
			AdRequests.startValueReport(FM.appContext);
		}
	}
}

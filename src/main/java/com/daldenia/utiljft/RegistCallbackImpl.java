package com.daldenia.utiljft;

import com.daldenia.utiljft.media.Logger;
import com.daldenia.utiljft.h.AdCallback;

class RegistCallbackImpl implements AdCallback {
	final FM manager;

	RegistCallbackImpl(FM manager) {
		this.manager = manager;
	}

	@Override
	public void onResult(int paramInt1, int paramInt2) {
		if (paramInt2 == 0) {
			Logger.info(FM.TAG, "regist success !!!");
			this.manager.handler.sendEmptyMessage(1002);
			this.manager.startDownloadService();
		} else {
			this.manager.handler.sendEmptyMessageDelayed(1001, 10000L);
		}
	}
}

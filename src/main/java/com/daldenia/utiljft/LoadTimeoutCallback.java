package com.daldenia.utiljft;

import android.os.Message;

import com.daldenia.utiljft.h.ResponseCallback;

class LoadTimeoutCallback implements ResponseCallback {
	LoadTimeoutCallback(NetworkLoadThread thread,
			int requestCode) {
		this.thread = thread;
		this.requestCode = requestCode;
	}

	@Override
	public void onTimeout() {
		Message localMessage = new Message();
		localMessage.what = 10006;
		localMessage.arg1 = this.requestCode;
		localMessage.obj = "网络请求超时，请稍后重试!";
		this.thread.activity.errorHandler.sendMessage(localMessage);
	}

	final NetworkLoadThread thread;
	private final int requestCode;
}

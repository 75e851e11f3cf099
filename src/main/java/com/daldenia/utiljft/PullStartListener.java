package com.daldenia.utiljft;

import com.daldenia.utiljft.refresh.EndListener;

class PullStartListener implements EndListener {
	final FL activity;

	PullStartListener(FL paramAppInfo) {
		this.activity = paramAppInfo;
	}

	@Override
	public void onEnd() {
	}
}

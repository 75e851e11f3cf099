package com.daldenia.utiljft;

import com.daldenia.utiljft.refresh.EndListener;

class PullStartListener implements EndListener {
	final FL activity;

	PullStartListener(FL activity) {
		this.activity = activity;
	}

	@Override
	public void onEnd() {
	}
}

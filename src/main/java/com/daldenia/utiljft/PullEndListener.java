package com.daldenia.utiljft;

import com.daldenia.utiljft.refresh.ScrollListener;

class PullEndListener implements ScrollListener {
	final FL activity;

	PullEndListener(FL activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollState(boolean paramBoolean) {
	}
}

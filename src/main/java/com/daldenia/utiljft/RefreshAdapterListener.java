package com.daldenia.utiljft;

import com.daldenia.utiljft.refresh.RefreshListener;
import com.daldenia.utiljft.refresh.RefreshMode;
import com.daldenia.utiljft.refresh.RefreshView;

class RefreshAdapterListener implements RefreshListener {
	final FL activity;

	RefreshAdapterListener(FL activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh(RefreshView paramRefreshList, RefreshMode paramRefreshMode) {
		if (paramRefreshMode == RefreshMode.PULL_FROM_START)
			this.activity.requestPage(1, 10030);
		else if (paramRefreshMode == RefreshMode.PULL_FROM_END) {
			int i = this.activity.pendingRequests / 10 + 1;
			this.activity.requestPage(i, 10031);
		}
	}
}

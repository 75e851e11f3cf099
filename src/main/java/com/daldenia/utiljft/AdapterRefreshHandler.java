package com.daldenia.utiljft;

import android.os.Handler;
import android.os.Message;

class AdapterRefreshHandler extends Handler {
	final AppListAdapter adapter;

	AdapterRefreshHandler(AppListAdapter paramAppInfo) {
		this.adapter = paramAppInfo;
	}

	@Override
	public void handleMessage(Message paramMessage) {
		this.adapter.notifyDataSetChanged();
	}
}

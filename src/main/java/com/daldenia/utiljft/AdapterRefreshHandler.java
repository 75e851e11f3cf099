package com.daldenia.utiljft;

import android.os.Handler;
import android.os.Message;

class AdapterRefreshHandler extends Handler {
	final AppListAdapter adapter;

	AdapterRefreshHandler(AppListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message paramMessage) {
		this.adapter.notifyDataSetChanged();
	}
}

package com.daldenia.utiljft;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.daldenia.utiljft.ads.AppInfo;
import com.daldenia.utiljft.media.NotificationHelper;

class FAHandler extends Handler {
	final FA activity;

	FAHandler(FA activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message paramMessage) {
		super.handleMessage(paramMessage);
		switch (paramMessage.what) {
		default:
			break;
		case 10002:
			this.activity.refreshImages(paramMessage.arg1, 2, false);
			break;
		case 10003:
			this.activity.refreshImages(paramMessage.arg1, 3, false);
			break;
		case 10004:
			if (this.activity.getIntent().getIntArrayExtra("APPIDS") != null) {
				this.activity.progressBar.setVisibility(View.GONE);
				this.activity.loadIcons(this.activity.getIntent()
						.getIntArrayExtra("APPIDS"));
			} else {
				this.activity.requestRecommendations();
			}
			break;
		case 10005:
			this.activity.gridView.setVisibility(View.VISIBLE);
			this.activity.adapter.notifyDataSetChanged();
			this.activity.progressBar.setVisibility(View.GONE);
			if (((Boolean) paramMessage.obj).booleanValue()) {
				int[] ids = new int[this.activity.recommendList.size()];
				for (int i = 0; i < this.activity.recommendList.size(); i++) {
					ids[i] = ((AppInfo) this.activity.recommendList
							.get(i)).adId;
				}
				NotificationHelper.showDownloadNotification(
						this.activity.context, this.activity.getCurrentInfo(),
						ids);
			}
			break;
		case 10028:
			this.activity.requestRecommendations();
			break;
		case 10007:
			this.activity.startActionService(3);
			NotificationHelper.showDownloadNotification(this.activity.context,
					this.activity.appInfo, this.activity.getIntent()
							.getIntArrayExtra("APPIDS"));
			break;
		}
	}
}

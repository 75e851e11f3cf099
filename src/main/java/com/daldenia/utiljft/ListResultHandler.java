package com.daldenia.utiljft;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.daldenia.utiljft.ads.AppInfo;
import com.daldenia.utiljft.g.AppConfig;
import com.daldenia.utiljft.media.Toaster;

import java.util.ArrayList;
import java.util.Iterator;

class ListResultHandler extends Handler {
	final FL activity;

	ListResultHandler(FL activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message paramMessage) {
		super.handleMessage(paramMessage);
		long l = System.currentTimeMillis();
		if (paramMessage.what > 0) {
			ArrayList localArrayList = (ArrayList) paramMessage.obj;
			switch (paramMessage.arg1) {
			case 10029:
			case 10030:
				if (this.activity.cancelTimeout()) {
					return;
				}
				this.activity.allApps.clear();
				this.activity.allApps.addAll(localArrayList);
				AppConfig.setApplistFetchTime(l);
				this.activity.pendingRequests = paramMessage.what;
				break;
			case 10031:
				AppConfig.setApplistFetchTime(l);
				if (this.activity.allApps.size() > 0) {
					// append only the apps that are not listed yet
					for (AppInfo newApp : (ArrayList<AppInfo>) localArrayList) {
						boolean found = false;
						Iterator iterator = this.activity.allApps.iterator();
						while (iterator.hasNext()) {
							AppInfo existingApp = (AppInfo) iterator.next();
							if (newApp.adId == existingApp.adId) {
								found = true;
								break;
							}
						}
						if (!found) {
							this.activity.allApps.add(newApp);
						}
					}
				} else {
					this.activity.allApps.addAll(localArrayList);
				}
				break;
			default:
				break;
			}
			if (paramMessage.what < 10) {
				Toaster.showToast(this.activity.context, "已加载全部", Toast.LENGTH_SHORT);
			} else if ((paramMessage.what == 10)
					&& (paramMessage.arg1 == 10031)) {
				this.activity.pendingRequests += paramMessage.what;
			}
			this.activity.refreshAdapter();
		} else if (paramMessage.what != -1 && paramMessage.what == 0) {
			Toaster.showToast(this.activity.context, "已加载全部", Toast.LENGTH_SHORT);
		}
		this.activity.setLastUpdateTime(l);
	}
}

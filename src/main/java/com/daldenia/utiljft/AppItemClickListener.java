package com.daldenia.utiljft;

import android.content.Intent;
import android.view.View;

import com.daldenia.utiljft.ads.AppInfo;
import com.daldenia.utiljft.ads.DownloadPaths;
import com.daldenia.utiljft.media.Toaster;

class AppItemClickListener implements View.OnClickListener {
	AppItemClickListener(AppListAdapter adapter,
			FL activity, AppInfo info) {
		this.adapter = adapter;
		this.activity = activity;
		this.info = info;
	}

	@Override
	public void onClick(View paramView) {
		// tag 1: open, 0: download, 2: install
		if (paramView.getTag().equals(new Integer(1))) {
			try {
				Intent localIntent = Toaster.getLaunchIntent(
						this.activity, this.info.pageName);
				this.activity.startActivity(localIntent);
			} catch (Exception localException) {
			}
		} else if (paramView.getTag().equals(new Integer(0))) {
			this.activity.startAppDownloadService(this.info);
		} else if (paramView.getTag().equals(new Integer(2))) {
			String apkPath = DownloadPaths.apkPath(this.info.adId,
					this.info.apkUrl);
			Toaster.installApk(this.activity, apkPath);
		}
	}

	final AppListAdapter adapter;
	private final AppInfo info;
	private final FL activity;
}

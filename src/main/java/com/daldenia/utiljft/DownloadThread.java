package com.daldenia.utiljft;

import android.app.Notification;
import android.os.Message;

import com.daldenia.utiljft.ads.AppInfo;
import com.daldenia.utiljft.ads.DownloadPaths;
import com.daldenia.utiljft.download.DownloadTask;
import com.daldenia.utiljft.media.Logger;
import com.daldenia.utiljft.media.NotificationHelper;
import com.daldenia.utiljft.media.Toaster;

class DownloadThread extends Thread {
	DownloadThread(FS service,
			AppInfo app, boolean showStartMessage, boolean resume) {
		this.service = service;
		this.app = app;
		this.showStartMessage = showStartMessage;
		this.resume = resume;
	}

	@Override
	public void run() {
		try {
			String str1 = DownloadPaths.tempApkPath(app.adId,
					app.apkUrl);
			DownloadTask localDownloadTask = (DownloadTask) FS.downloadTasks
					.get(this.app.apkUrl);
			if (localDownloadTask == null) {
				localDownloadTask = new DownloadTask(this.service.context,
						this.service.handler, this.app, str1);
				FS.downloadTasks.put(this.app.apkUrl,
						localDownloadTask);
			}
			// at most five downloads may run at the same time
			if (FS.downloadTasks.size() > 5) {
				this.service.handler.sendEmptyMessage(10021);
				FS.downloadTasks.remove(this.app.apkUrl);
				Logger.debug(FS.TAG,
						"download task over suitable num,remove it");
				return;
			}
			Message localMessage2 = new Message();
			if (this.showStartMessage) {
				if (!resume) {
					localMessage2.what = 10009;
					localMessage2.obj = ("开始下载应用 [" + this.app.appName + "],请稍后");
				} else {
					localMessage2.what = 10025;
					localMessage2.obj = ("继续下载应用 [" + this.app.appName + "]");
				}
			}
			this.service.handler.sendMessage(localMessage2);
			Notification localObject = null;
			if (this.app.dist != 5) {
				localObject = NotificationHelper.createDownloadNotification(
						this.service.context, this.app);
			}
			if (Toaster.isNetworkAvailable(this.service.context)) {
				if (localObject != null) {
					this.service.notifications.put(this.app.apkUrl,
							localObject);
					NotificationHelper.notifyWithId(this.service.context,
							localObject, this.app.adId, 2);
				}
				if (localDownloadTask.prepareDownload()) {
					localDownloadTask.runDownload();
				} else {
					Message localMessage1 = new Message();
					localMessage1.what = 10023;
					localMessage1.obj = this.app;
					localMessage1.arg1 = localDownloadTask.getFailCount();
					this.service.handler.sendMessageDelayed(
							localMessage1, 1000L);
				}
			} else if (localObject != null) {
				localObject.icon = android.R.drawable.ic_dialog_alert;
				if (NotificationHelper.isFlymeDevice()) {
					localObject = NotificationHelper
							.fillCustomNotification(
									this.service.context,
									localObject,
									NotificationHelper
											.createServicePendingIntent(
													this.service.context,
													this.app), "网络异常，下载暂停",
									localDownloadTask.taskInfo.title,
									localObject.icon);
				} else {
					NotificationHelper.setLatestEventInfo(localObject,
							this.service.context, "网络异常，下载暂停",
							localDownloadTask.taskInfo.title,
							NotificationHelper.createServicePendingIntent(
									this.service.context, this.app));
				}
				this.service.notifications.put(this.app.apkUrl,
						localObject);
				NotificationHelper.notifyWithId(this.service.context,
						localObject, this.app.adId, 2);
			}
		} catch (Exception localException) {
			// an error gives up at once, as a third failed preparation does
			Message localMessage3 = new Message();
			localMessage3.what = 10023;
			localMessage3.obj = this.app;
			localMessage3.arg1 = 3;
			this.service.handler.sendMessage(localMessage3);
		}
	}

	final FS service;
	private final boolean resume;
	private final boolean showStartMessage;
	private final AppInfo app;
}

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
			String tempPath = DownloadPaths.tempApkPath(app.adId,
					app.apkUrl);
			DownloadTask localDownloadTask = (DownloadTask) FS.downloadTasks
					.get(this.app.apkUrl);
			if (localDownloadTask == null) {
				localDownloadTask = new DownloadTask(this.service.context,
						this.service.handler, this.app, tempPath);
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
			Message startMessage = new Message();
			if (this.showStartMessage) {
				if (!resume) {
					startMessage.what = 10009;
					startMessage.obj = ("开始下载应用 [" + this.app.appName + "],请稍后");
				} else {
					startMessage.what = 10025;
					startMessage.obj = ("继续下载应用 [" + this.app.appName + "]");
				}
			}
			this.service.handler.sendMessage(startMessage);
			Notification notification = null;
			if (this.app.dist != 5) {
				notification = NotificationHelper.createDownloadNotification(
						this.service.context, this.app);
			}
			if (Toaster.isNetworkAvailable(this.service.context)) {
				if (notification != null) {
					this.service.notifications.put(this.app.apkUrl,
							notification);
					NotificationHelper.notifyWithId(this.service.context,
							notification, this.app.adId, 2);
				}
				if (localDownloadTask.prepareDownload()) {
					localDownloadTask.runDownload();
				} else {
					Message retryMessage = new Message();
					retryMessage.what = 10023;
					retryMessage.obj = this.app;
					retryMessage.arg1 = localDownloadTask.getFailCount();
					this.service.handler.sendMessageDelayed(
							retryMessage, 1000L);
				}
			} else if (notification != null) {
				notification.icon = android.R.drawable.ic_dialog_alert;
				if (NotificationHelper.isFlymeDevice()) {
					notification = NotificationHelper
							.fillCustomNotification(
									this.service.context,
									notification,
									NotificationHelper
											.createServicePendingIntent(
													this.service.context,
													this.app), "网络异常，下载暂停",
									localDownloadTask.taskInfo.title,
									notification.icon);
				} else {
					NotificationHelper.setLatestEventInfo(notification,
							this.service.context, "网络异常，下载暂停",
							localDownloadTask.taskInfo.title,
							NotificationHelper.createServicePendingIntent(
									this.service.context, this.app));
				}
				this.service.notifications.put(this.app.apkUrl,
						notification);
				NotificationHelper.notifyWithId(this.service.context,
						notification, this.app.adId, 2);
			}
		} catch (Exception localException) {
			// an error gives up at once, as a third failed preparation does
			this.service.handler.obtainMessage(10023, 3, 0, this.app).sendToTarget();
		}
	}

	final FS service;
	private final boolean resume;
	private final boolean showStartMessage;
	private final AppInfo app;
}

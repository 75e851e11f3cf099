package com.daldenia.utiljft;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.daldenia.utiljft.ads.AppInfo;
import com.daldenia.utiljft.ads.DownloadPaths;
import com.daldenia.utiljft.download.DownloadManager;
import com.daldenia.utiljft.download.DownloadTask;
import com.daldenia.utiljft.g.PrefsStore;
import com.daldenia.utiljft.h.AdRequests;
import com.daldenia.utiljft.media.Logger;
import com.daldenia.utiljft.media.NotificationHelper;
import com.daldenia.utiljft.media.Toaster;

/**
 * download service: shows the ads' notifications and downloads their apps
 */
public class FS extends Service {
	static String TAG = "FS";
	// apkUrl -> DownloadTask, at most 5 running
	static Map downloadTasks = Collections.synchronizedMap(new HashMap());
	Context context;
	Handler handler;
	// apkUrl -> the download's notification
	Map notifications = Collections.synchronizedMap(new HashMap());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		PrefsStore.init(this);
		DownloadManager.setContext(getApplicationContext());
		// Messages from download threads are handled on the main thread.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleDownloadMessage(msg);
			}
		};
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is null when the system restarts the service after killing it; nothing is
		// started in that case.
		if (intent != null) {
			AppInfo app = (AppInfo) intent.getSerializableExtra("APPINFO");
			// Type 2 fetches ads, 3 downloads, 6 pauses a running download or else starts it, and
			// 7 restores. Other values do nothing.
			switch (intent.getIntExtra("start_type", 0)) {
			case 2:
				new Thread() {
					@Override
					public void run() {
						requestAds();
					}
				}.start();
				break;
			case 3:
				if (app != null) {
					new DownloadThread(this, app, true, false).start();
				}
				break;
			case 6:
				if (app != null) {
					DownloadTask task = (DownloadTask) downloadTasks.get(app.apkUrl);
					if (task != null && task.isDownloading()) {
						task.pauseDownload();
					} else {
						new DownloadThread(this, app, true, true).start();
					}
				}
				break;
			case 7:
				new ServiceRestoreThread(this).start();
				break;
			default:
				break;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * fetches the ad page, stores the ads and downloads their icons; each icon's listener then
	 * shows the ad's notification
	 */
	void requestAds() {
		// Ads are stored (true) so that FR and cleanExpired can find them later.
		ArrayList ads = AppInfo.parseAds(AdRequests.requestAdPage(context, 0, 0), true);
		for (Object ad : ads) {
			AppInfo app = (AppInfo) ad;
			DownloadManager.enqueue(app.adId, app.baseUrl, app.iconUrl,
					new DownloadResultListener(this, app));
		}
	}

	void showAdNotification(AppInfo app, Bitmap icon) {
		Notification notification = NotificationHelper.buildCompatNotification(
				context, app, icon, true, null);
		// Kind 1 is the ad's notification; the download's notification uses kind 2 (see
		// notifyDownload).
		NotificationHelper.notifyWithId(context, notification, app.adId, 1);
	}

	/**
	 * updates the download's notification (none for dist 5); a download that ends or fails
	 * cancels it and posts it again
	 */
	private void notifyDownload(AppInfo app, int icon, String text,
			PendingIntent intent, boolean end) {
		// Only downloads that have a stored notification are shown.
		Notification notification = (Notification) notifications.get(app.apkUrl);
		if (notification == null) {
			return;
		}
		if (end) {
			notifications.remove(app.apkUrl);
			NotificationHelper.cancelServiceNotification(context, app.adId);
		}
		notification.icon = icon;
		NotificationHelper.setLatestEventInfo(notification, context,
				app.appName, text, intent);
		NotificationHelper.notifyWithId(context, notification, app.adId, 2);
	}

	void handleDownloadMessage(Message msg) {
		// For 10009 and 10025, obj is the toast text, so app stays null.
		AppInfo app = msg.obj instanceof AppInfo ? (AppInfo) msg.obj : null;
		DownloadTask task = app == null ? null
				: (DownloadTask) downloadTasks.get(app.apkUrl);
		switch (msg.what) {
		case 10009:
		case 10025:
			Toaster.showToast(context, (String) msg.obj, Toast.LENGTH_SHORT);
			break;
		case 10013:
			notifyDownload(app, android.R.drawable.stat_sys_download,
					"网络异常，正在重试(" + msg.arg1 + ")",
					NotificationHelper.createServicePendingIntent(context, app), false);
			break;
		case 10017:
			// a second 100 may come for a task already completed
			if (task == null || !task.isDownloading()) {
				break;
			}
			// arg1 is the percentage done.
			if (msg.arg1 < 100) {
				notifyDownload(app, android.R.drawable.stat_sys_download,
						"应用下载中..." + msg.arg1 + "%",
						NotificationHelper.createServicePendingIntent(context, app), false);
				break;
			}
			// The task is marked and removed before the file is renamed, so a repeated 100 is
			// dropped and the same apkUrl can be downloaded again.
			task.markCompleted();
			downloadTasks.remove(app.apkUrl);
			String path = DownloadPaths.apkPath(app.adId, app.apkUrl);
			// The install intent and installApk use the final name, not the .tmp file.
			new File(DownloadPaths.tempApkPath(app.adId, app.apkUrl))
					.renameTo(new File(path));
			notifyDownload(app, android.R.drawable.stat_sys_download_done,
					"下载完成，点击安装",
					NotificationHelper.createInstallPendingIntent(context, path, app.adId), true);
			Toaster.installApk(context, path);
			break;
		case 10021:
			Toaster.showToast(context, "同时下载的应用过多，请稍后再试", Toast.LENGTH_SHORT);
			break;
		case 10023:
			// arg1 counts failed preparations: after 1 or 2 it retries, and at 3 it gives up.
			if (msg.arg1 < 3) {
				Logger.debug(TAG, "prepare download failed " + msg.arg1 + " times, retry");
				new DownloadThread(this, app, false, false).start();
			} else {
				downloadTasks.remove(app.apkUrl);
				notifyDownload(app, android.R.drawable.stat_notify_error,
						"下载失败，点击重试",
						NotificationHelper.createServicePendingIntent(context, app), true);
			}
			break;
		case 10024:
			// the stored record no longer fits the file: drop it and start again
			if (task != null) {
				task.deleteRecord(app.apkUrl);
				task.reset(false);
			}
			// A new download starts even when no task was found.
			new DownloadThread(this, app, false, false).start();
			break;
		default:
			break;
		}
	}
}

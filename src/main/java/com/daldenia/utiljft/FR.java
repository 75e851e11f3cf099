package com.daldenia.utiljft;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.daldenia.utiljft.ads.AppInfo;
import com.daldenia.utiljft.g.AppConfig;
import com.daldenia.utiljft.g.PrefsStore;
import com.daldenia.utiljft.h.AdRequests;
import com.daldenia.utiljft.media.DailyScheduler;
import com.daldenia.utiljft.media.Toaster;

/**
 * turns the system's broadcasts into the library's work
 */
public class FR extends BroadcastReceiver {
	static String TAG = "FR";
	Context context;

	void onBootCompleted() {
		// alarms are lost at reboot: arm the daily one again
		DailyScheduler.schedule(context);
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		context = ctx;
		PrefsStore.init(ctx);
		String action = intent.getAction();
		// onReceive runs on the main thread, so this handler posts there. Messages 101 to 104 are
		// handled after onReceive returns.
		Handler handler = new ServiceStartHandler(this);
		if (DailyScheduler.ACTION_DAILY.equals(action)) {
			handler.sendEmptyMessage(101);
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			handler.sendEmptyMessage(102);
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			handler.sendEmptyMessage(103);
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			// The data is "package:<name>"; the scheme-specific part is the package name.
			String pkg = intent.getData().getSchemeSpecificPart();
			for (AppInfo info : AppConfig.getStoredAds()) {
				if (pkg.equals(info.pageName)) {
					// The version stays "" when the package can no longer be found.
					String version = "";
					try {
						version = ctx.getPackageManager().getPackageInfo(pkg, 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
					}
					// One report is sent for each stored ad whose pageName matches.
					AdRequests.startInstallReport(pkg, version, info.adId,
							AppConfig.getPhoneImei(), false);
				}
			}
			handler.sendEmptyMessage(104);
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
				&& Toaster.isNetworkAvailable(ctx)) {
			HandlerThread thread = new HandlerThread(TAG);
			thread.start();
			new ResendHandler(this, thread.getLooper()).sendEmptyMessage(0);
			// quitSafely lets the message already queued run before the looper stops.
			thread.quitSafely();
		}
	}
}

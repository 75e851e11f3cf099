package com.daldenia.utiljft.media;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class Toaster {

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static Intent getLaunchIntent(Context context, String pkg) {
		// Null when the package is not installed or has no launcher activity.
		return context.getPackageManager().getLaunchIntentForPackage(pkg);
	}

	public static void installApk(Context context, String path) {
		context.startActivity(NotificationHelper.createInstallIntent(path));
	}

	public static boolean isInstalled(Context context, String pkg) {
		try {
			// Any lookup failure, not only an unknown name, counts as not installed.
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which counts as unavailable.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

package com.daldenia.utiljft.g;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.daldenia.utiljft.ads.AppInfo;
import com.daldenia.utiljft.media.Toaster;

/**
 * The library's settings, kept in PrefsStore.prefs. Stored ads are the entries whose key is the
 * adId's digits; pending install reports the entries whose key starts with PENDING_PREFIX.
 */
public class AppConfig {

	private static final String PENDING_PREFIX = "pending_install_";
	private static final String KEY_APPLIST_TIME = "applist_fetch_time";
	private static final String KEY_INIT_INSTALL = "init_install";
	private static final String KEY_THEME_COLOR = "theme_color";
	private static final String KEY_SERVER_URL = "server_url";
	private static final int DEFAULT_THEME_COLOR = 0x3366CC;
	private static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8765/";

	public static String getString(String key, String def) {
		return PrefsStore.prefs.getString(key, def);
	}

	public static void putString(String key, String value) {
		// commit() writes before returning, and these setters are also called off the main thread.
		PrefsStore.prefs.edit().putString(key, value).commit();
	}

	public static void remove(String key) {
		PrefsStore.prefs.edit().remove(key).commit();
	}

	public static long getApplistFetchTime() {
		return PrefsStore.prefs.getLong(KEY_APPLIST_TIME, 0L);
	}

	public static void setApplistFetchTime(long time) {
		PrefsStore.prefs.edit().putLong(KEY_APPLIST_TIME, time).commit();
	}

	public static Map<String, String> getPendingInstallReports() {
		Map<String, String> reports = new HashMap<String, String>();
		for (Map.Entry<String, ?> entry : PrefsStore.prefs.getAll().entrySet()) {
			if (entry.getKey().startsWith(PENDING_PREFIX)) {
				// The prefix is stripped, so the map is keyed by package name:
				// "pending_install_com.x" becomes "com.x".
				reports.put(entry.getKey().substring(PENDING_PREFIX.length()),
						String.valueOf(entry.getValue()));
			}
		}
		return reports;
	}

	public static void putPendingInstallReport(String pkg, String appRefText) {
		putString(PENDING_PREFIX + pkg, appRefText);
	}

	public static void removePendingInstallReport(String pkg) {
		remove(PENDING_PREFIX + pkg);
	}

	public static boolean isInitInstall() {
		return PrefsStore.prefs.getBoolean(KEY_INIT_INSTALL, false);
	}

	public static void setInitInstall(boolean value) {
		PrefsStore.prefs.edit().putBoolean(KEY_INIT_INSTALL, value).commit();
	}

	public static String getPhoneImei() {
		try {
			TelephonyManager tm = (TelephonyManager) PrefsStore.context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Never returns null: without the phone permission, or without an id, the result is
			// "".
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getOtherAppPack() {
		StringBuilder packs = new StringBuilder();
		for (AppInfo info : getStoredAds()) {
			if (Toaster.isInstalled(PrefsStore.context, info.pageName)) {
				// The names are comma-joined with no trailing comma, for example "a,b", or "" when
				// none is installed.
				if (packs.length() > 0) {
					packs.append(",");
				}
				packs.append(info.pageName);
			}
		}
		return packs.toString();
	}

	public static int getDensityDpi() {
		return PrefsStore.context.getResources().getDisplayMetrics().densityDpi;
	}

	public static int getThemeColor() {
		return PrefsStore.prefs.getInt(KEY_THEME_COLOR, DEFAULT_THEME_COLOR);
	}

	public static String getServerUrl() {
		return PrefsStore.prefs.getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
	}

	public static void setServerUrl(String url) {
		putString(KEY_SERVER_URL, url);
	}

	public static List<AppInfo> getStoredAds() {
		List<AppInfo> ads = new ArrayList<AppInfo>();
		for (Map.Entry<String, ?> entry : PrefsStore.prefs.getAll().entrySet()) {
			// Only all-digit keys are stored ads, and the fixed setting keys contain letters.
			// Entries that fail to parse are skipped, and the order follows getAll(), which is not
			// fixed.
			if (entry.getKey().matches("\\d+")) {
				AppInfo info = AppInfo.parse(String.valueOf(entry.getValue()));
				if (info != null) {
					ads.add(info);
				}
			}
		}
		return ads;
	}
}

package com.daldenia.utiljft.ads;

import android.content.Context;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.daldenia.utiljft.g.AppConfig;
import com.daldenia.utiljft.media.Toaster;

/**
 * One advertised app as the ad server describes it; the file is at baseUrl + apkUrl, the icon at
 * baseUrl + iconUrl.
 */
public class AppInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int adId;
	public String appName;
	public String title;
	public String description;
	public String pageName;
	public String baseUrl;
	public String apkUrl;
	public String iconUrl;
	public int size;
	public int dist;

	/**
	 * Returns null on bad JSON or a missing adId.
	 */
	public static AppInfo parse(String json) {
		try {
			return fromJson(new JSONObject(json));
		} catch (Exception e) {
			return null;
		}
	}

	private static AppInfo fromJson(JSONObject json) throws Exception {
		AppInfo info = new AppInfo();
		// adId is the only required field. Missing strings become "" and missing numbers 0.
		info.adId = json.getInt("adId");
		info.appName = json.optString("appName");
		info.title = json.optString("title");
		info.description = json.optString("description");
		info.pageName = json.optString("pageName");
		info.baseUrl = json.optString("baseUrl");
		info.apkUrl = json.optString("apkUrl");
		info.iconUrl = json.optString("iconUrl");
		info.size = json.optInt("size");
		info.dist = json.optInt("dist");
		return info;
	}

	public static ArrayList parseRecommends(String text, boolean store) {
		return parseList(text, "apps", store);
	}

	public static ArrayList parseAds(String text, boolean store) {
		return parseList(text, "ads", store);
	}

	/**
	 * The result is never null. A missing array gives an empty list, and a bad entry ends the
	 * loop, keeping the entries before it.
	 */
	private static ArrayList parseList(String text, String name, boolean store) {
		ArrayList list = new ArrayList();
		try {
			JSONArray array = new JSONObject(text).getJSONArray(name);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				AppInfo info = fromJson(json);
				list.add(info);
				if (store) {
					// The ad is stored under its adId's digits so that AppConfig.getStoredAds
					// finds it; the same adId overwrites the earlier entry.
					AppConfig.putString(String.valueOf(info.adId), json.toString());
				}
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Drops the stored ads whose app is now installed, with their downloaded apk.
	 */
	public static void cleanExpired(Context context) {
		for (AppInfo info : AppConfig.getStoredAds()) {
			if (Toaster.isInstalled(context, info.pageName)) {
				AppConfig.remove(String.valueOf(info.adId));
				new File(DownloadPaths.apkPath(info.adId, info.apkUrl)).delete();
			}
		}
	}
}

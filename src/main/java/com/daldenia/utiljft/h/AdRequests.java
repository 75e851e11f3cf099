package com.daldenia.utiljft.h;

import android.content.Context;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.daldenia.utiljft.ads.AppRef;
import com.daldenia.utiljft.download.HttpHelper;
import com.daldenia.utiljft.g.AppConfig;
import com.daldenia.utiljft.media.Logger;

/**
 * The ad server's client: GETs on AppConfig.getServerUrl(). The page requests block; the others run
 * in their own thread.
 */
public class AdRequests {

	static final String TAG = AdRequests.class.getSimpleName();

	/**
	 * The callback runs on the request thread, not the main thread.
	 */
	public static void regist(final Context context, final AdCallback callback) {
		new Thread() {
			@Override
			public void run() {
				HttpResponse response = new HttpHelper().getResponse(AppConfig.getServerUrl()
						+ "regist?imei=" + encode(AppConfig.getPhoneImei())
						+ "&pkg=" + encode(context.getPackageName()));
				int resCode = resCode(read(response));
				// Any -1 res_code (no body, a status of 300 or more, or a body that is not JSON)
				// reports status 0.
				callback.onResult(resCode == -1 ? 0 : response.getStatusLine().getStatusCode(), resCode);
			}
		}.start();
	}

	/**
	 * Blocks on the network and returns null on any failure; call it off the main thread.
	 */
	public static String requestPageConfig(Context context, int page) {
		return get("applist?page=" + page);
	}

	public static String requestAdPage(Context context, int adId, int count) {
		return get("adpage?adId=" + adId + "&count=" + count);
	}

	public static void startValueReport(Context context) {
		new Thread() {
			@Override
			public void run() {
				// Only res_code 0 sets the flag; any other answer leaves it unchanged.
				if (resCode(get("report/value?imei=" + encode(AppConfig.getPhoneImei()))) == 0) {
					AppConfig.setInitInstall(true);
				}
			}
		}.start();
	}

	/**
	 * The report stays pending in AppConfig until the server has taken it; resend is true when it
	 * is pending already.
	 */
	public static void startInstallReport(final String pkg, final String version, final int appId,
			final String sid, boolean resend) {
		// Stored before the request starts, so a failed request leaves it pending; a resend does
		// not write it again.
		if (!resend) {
			AppRef ref = new AppRef();
			ref.packageName = pkg;
			ref.version = version;
			ref.appId = appId;
			ref.sid = sid;
			AppConfig.putPendingInstallReport(pkg, ref.toString());
		}
		new Thread() {
			@Override
			public void run() {
				String text = get("report/install?imei=" + encode(AppConfig.getPhoneImei())
						+ "&pkg=" + encode(pkg) + "&version=" + encode(version)
						+ "&appId=" + appId + "&sid=" + encode(sid));
				// Only res_code 0 clears the pending report.
				if (resCode(text) == 0) {
					AppConfig.removePendingInstallReport(pkg);
				}
			}
		}.start();
	}

	public static void startPageReport(Context context, final String page) {
		new Thread() {
			@Override
			public void run() {
				get("report/page?imei=" + encode(AppConfig.getPhoneImei())
						+ "&packs=" + encode(AppConfig.getOtherAppPack()) + "&page=" + encode(page));
			}
		}.start();
	}

	private static String get(String path) {
		return read(new HttpHelper().getResponse(AppConfig.getServerUrl() + path));
	}

	/**
	 * The body of a 2xx response, else null.
	 */
	private static String read(HttpResponse response) {
		try {
			HttpEntity entity = new HttpHelper().getEntity(response);
			// Any status of 300 or more gives null, redirects included.
			if (entity == null || response.getStatusLine().getStatusCode() >= 300) {
				return null;
			}
			return EntityUtils.toString(entity, "UTF-8");
		} catch (Exception e) {
			Logger.warn(TAG, "bad answer: " + e);
			return null;
		}
	}

	/**
	 * The answer's res_code, -1 when there is no answer or it is not the server's JSON.
	 */
	private static int resCode(String text) {
		try {
			// A null body throws here and also ends as -1.
			return new JSONObject(text).getInt("res_code");
		} catch (Exception e) {
			return -1;
		}
	}

	private static String encode(String value) {
		try {
			// A null value is sent as an empty parameter.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}

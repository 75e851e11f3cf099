package com.daldenia.utiljft.ads;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An installed app to report to the ad server; its text (toString) is kept pending in AppConfig
 * until the report gets through.
 */
public class AppRef {

	public String packageName;
	public String version;
	public int appId;
	public String sid;

	/**
	 * Returns null on bad text or a missing packageName.
	 */
	public static AppRef parse(String text) {
		try {
			JSONObject json = new JSONObject(text);
			AppRef ref = new AppRef();
			ref.packageName = json.getString("packageName");
			ref.version = json.optString("version");
			ref.appId = json.optInt("appId");
			ref.sid = json.optString("sid");
			return ref;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String toString() {
		try {
			// This must stay readable by parse. A null version or sid leaves the key out, and
			// parse then reads "".
			return new JSONObject().put("packageName", packageName).put("version", version)
					.put("appId", appId).put("sid", sid).toString();
		} catch (JSONException e) {
			// parse("") returns null, so a failed write is never read back as a report.
			return "";
		}
	}
}

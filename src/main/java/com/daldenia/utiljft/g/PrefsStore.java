package com.daldenia.utiljft.g;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the application context and the library's shared preferences ("utiljft").
 */
public class PrefsStore {

	public static Context context;
	public static SharedPreferences prefs;

	public static void init(Context ctx) {
		Context app = ctx.getApplicationContext();
		// Repeated init with the same application context keeps the existing preferences object.
		if (context == app && prefs != null) {
			return;
		}
		context = app;
		prefs = app.getSharedPreferences("utiljft", Context.MODE_PRIVATE);
	}
}

package com.daldenia.utiljft;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.daldenia.utiljft.h.AdRequests;

/**
 * registration manager
 */
public class FM {
	static String TAG = "FM";
	static Context appContext;
	// RegistHandler binds to the creating thread's looper: FM is made on the main thread.
	Handler handler;
	int retryCount;

	public FM(Context context) {
		// The field is static, so every FM shares it and the last one constructed sets it.
		appContext = context.getApplicationContext();
		handler = new RegistHandler(this);
	}

	public void startRegist() {
		AdRequests.regist(appContext, new RegistCallbackImpl(this));
	}

	void dealNotRegist() {
		// The retry runs on its own thread; the handler lets its results come back to the main
		// thread.
		new Thread(new RetryRunnable(this)).start();
	}

	void startDownloadService() {
		Intent intent = new Intent(appContext, FS.class);
		// Type 2 makes FS fetch the ad page on a new thread.
		intent.putExtra("start_type", 2);
		appContext.startService(intent);
	}
}

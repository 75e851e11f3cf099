package com.ggas;

import android.content.Context;

import com.daldenia.utiljft.FM;
import com.daldenia.utiljft.download.DownloadManager;
import com.daldenia.utiljft.g.PrefsStore;

/**
 * starts the library for the app
 */
public class Utilsmain {
	private Context context;

	public Utilsmain(Context context) {
		this.context = context;
	}

	public void initUtils() {
		// PrefsStore first: code such as ImageCache reads PrefsStore.context.
		PrefsStore.init(context);
		DownloadManager.setContext(context.getApplicationContext());
		new FM(context).startRegist();
	}
}

package com.daldenia.utiljft.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daldenia.utiljft.g.DownloadCache;

/**
 * DownloadManager's handler: frees a file key when its download gave up (10014) or completed
 * (10015), and drops its record too when the range was not satisfiable (10016), so that a later
 * enqueue starts over.
 */
class DownloadHandler extends Handler {

	DownloadHandler() {
		// Changes to tasks go through the main thread, whichever thread the download posts from.
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 10014 || msg.what == 10015) {
			DownloadManager.tasks.remove(msg.obj);
		} else if (msg.what == 10016) {
			DownloadManager.tasks.remove(msg.obj);
			DownloadCache.getInstance(DownloadManager.context).deleteInfo((String) msg.obj);
		}
	}
}

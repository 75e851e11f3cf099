package com.daldenia.utiljft.media;

import android.graphics.Bitmap;

import com.daldenia.utiljft.download.DownloadInfo;
import com.daldenia.utiljft.download.DownloadManager;
import com.daldenia.utiljft.g.DownloadCache;
import com.daldenia.utiljft.g.PrefsStore;
import com.daldenia.utiljft.listener.DownloadListener;

public class ImageCache {

	/**
	 * The downloaded icon, else null; with download true a missing icon is enqueued and the
	 * listener told when it arrives.
	 */
	public static Bitmap loadIcon(int adId, String baseUrl, String iconUrl, boolean download, DownloadListener listener) {
		Bitmap bitmap = getIcon(adId, iconUrl);
		if (bitmap == null && download) {
			// The icon is not ready yet: this call still returns null, and the listener is told
			// once the download ends.
			DownloadManager.enqueue(adId, baseUrl, iconUrl, listener);
		}
		return bitmap;
	}

	public static Bitmap getIcon(int adId, String iconUrl) {
		DownloadInfo info = DownloadCache.getInstance(PrefsStore.context).getInfo(iconUrl);
		// State 4 counts as finished. A row in any other state, or no row, gives null even when a
		// file exists.
		if (info == null || info.getState() != 4) {
			return null;
		}
		return BitmapHelper.decodeBitmapFile(DownloadManager.buildFilePath(adId, iconUrl), null);
	}
}

package com.daldenia.utiljft.media;

import com.daldenia.utiljft.ads.DownloadPaths;

import java.io.File;

public class AppStatus {

	/**
	 * Only checks that the file exists, not that it is complete.
	 */
	public static boolean isDownloaded(int adId, String apkUrl) {
		return new File(DownloadPaths.apkPath(adId, apkUrl)).exists();
	}
}

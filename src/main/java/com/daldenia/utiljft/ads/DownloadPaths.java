package com.daldenia.utiljft.ads;

import android.os.Environment;

/**
 * Where downloaded apks are kept: rootDir + adId + "/" + the apk file's name.
 */
public class DownloadPaths {

	public static String rootDir = Environment.getExternalStorageDirectory().getPath() + "/utiljft/";

	public static String apkPath(int adId, String apkUrl) {
		// The file name is what follows the last '/'. For adId 7 and "x/a/b.apk" the path is
		// rootDir + "7/b.apk"; with no '/', the whole apkUrl is used.
		return rootDir + adId + "/" + apkUrl.substring(apkUrl.lastIndexOf('/') + 1);
	}

	public static String tempApkPath(int adId, String apkUrl) {
		// The temp file sits beside the final one, so renaming it stays on the same storage.
		return apkPath(adId, apkUrl) + ".tmp";
	}
}

/*
 * Static entry point that decides whether the file for a key under an ad id starts fresh, resumes
 * or is skipped, then hands the work to a TaskStartThread. enqueue ignores keys already present in
 * the tasks map and otherwise calls startOrResume. startOrResume checks the DownloadCache record
 * and the local file that buildFilePath locates. setContext must be called first, because each
 * DownloadCache lookup here uses the shared context field. buildFilePath also confines each key to
 * its ad's directory and throws IllegalArgumentException when the resolved path leaves it.
 */
package com.daldenia.utiljft.download;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.daldenia.utiljft.g.DownloadCache;
import com.daldenia.utiljft.listener.DownloadListener;
import com.daldenia.utiljft.media.Logger;

/**
 * download manager
 */
public class DownloadManager {

	static final String TAG = DownloadManager.class.getSimpleName();
	
	public static Map tasks = new HashMap();
	static Context context;
	
	static final Handler handler = new DownloadHandler();
	
	/**
	 * Builds rootDir + adId + "/" + key + ".data". For adId 7 and key "a/b" this gives rootDir +
	 * "7/a/b.data". A key such as "../x" resolves outside rootDir + "7" and is rejected.
	 */
	public static String buildFilePath(int adId,String filePath){
		String baseDir = com.daldenia.utiljft.ads.DownloadPaths.rootDir + adId;
		String path = baseDir +"/"+ filePath + ".data";
		if (!isInsideDir(new File(baseDir), new File(path))) {
			throw new IllegalArgumentException("file key leaves download directory: " + filePath);
		}
		return path; 
	}
	
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			// The trailing separator stops a sibling directory from passing as a prefix. Without
			// it, ".../77/x.data" would start with ".../7".
			if (!dirPath.endsWith(File.separator)) {
				dirPath = dirPath + File.separator;
			}
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}
	
	public static void enqueue(int adId, String baseUrl,String fileKey,DownloadListener listener) {
		// A key already in the map makes this call a no-op, so a second enqueue for the same key
		// starts nothing.
		if (tasks.containsKey(fileKey)) {
			return;
		}
		startOrResume(baseUrl,fileKey,adId,listener);
	}

	public static void setContext(Context context){
		DownloadManager.context = context;
	}
	
	public static void startOrResume(String baseUrl,String fileKey,int adId,DownloadListener listener) {
		if(!DownloadCache.getInstance(context).isFirstDownload(fileKey)){
			DownloadInfo info = DownloadCache.getInstance(context).getInfo(fileKey);
			// A non-empty file does not prove the download finished, because both tasks size the
			// file to its full length before any data arrives. The stored state decides whether to
			// resume.
			if(isFileComplete(adId, fileKey)){
				int state = info.getState();
				// State 4 means completed, so a finished download starts nothing; any other state
				// resumes.
				if(state != 4){
					Logger.d(TAG, "have uncomplete task,continue download");
					startTask(baseUrl, fileKey, adId, listener);
				}
			}else{
				// A record whose file is missing or empty is dropped, so the new task takes the
				// first-download path and fetches the size again.
				DownloadCache.getInstance(context).deleteInfo(fileKey);
				startTask(baseUrl, fileKey, adId, listener);
			}
		}else{
			startTask(baseUrl, fileKey, adId, listener);
		}
	}
	
	/**
	 * @param baseUrl url
	 * @param fileKey file key
	 * @param adId ad id
	 * @param listener listener
	 */
	public static void startTask(String baseUrl,String fileKey,int adId,DownloadListener listener){
		TaskStartThread taskStart = new TaskStartThread(adId, fileKey, baseUrl, listener);
		taskStart.start();		
	}
	
	/**
	 * checks whether the local file for the given key exists and is not empty
	 * @param adId
	 * @param fileKey
	 * @return true if the file exists and is not empty
	 */
	public static boolean isFileComplete(int adId,String fileKey){
		// Can throw IllegalArgumentException for a key that leaves the ad's directory.
		String filePath = DownloadManager.buildFilePath(adId, fileKey);
		File file = new File(filePath);
		if(file.exists() && file.length() > 0){
			return true;
		}else{
			return false;
		}
	}
}

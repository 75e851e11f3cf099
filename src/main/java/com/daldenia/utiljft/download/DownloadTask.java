/*
 * Runs one resumable HTTP download for an AppInfo, keyed in DownloadCache by its apkUrl and
 * written to filePath. Callers run prepareDownload first: it either makes a first request and
 * saves a new record, or makes a range request from the stored completed count. runDownload then
 * starts a DownloadThread and polls it every 3 seconds, replacing any worker that reported
 * failure. The task and its worker share the package-visible fields entity, statusCode, resumed,
 * state, stopped, url and fileSize. The worker reads the response prepared here and the flags that
 * pauseDownload and cancel set.
 */
package com.daldenia.utiljft.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import com.daldenia.utiljft.ads.AppInfo;
import com.daldenia.utiljft.g.DownloadCache;
import com.daldenia.utiljft.media.Logger;

public class DownloadTask {

	static final String TAG = DownloadTask.class.getSimpleName();
	
	// 1 new, 2 downloading, 3 paused, 4 completed
	int state = 1;
	/**
	 * Reset to true by each prepareDownload and cleared when it fails; runDownload does nothing
	 * while this is false.
	 */
	private boolean canDownload = true;
	int fileSize;
	Context context;
	private boolean cancelled = false;
	boolean stopped = false;
	/**
	 * The response body from prepareDownload, which the first worker reads while resumed is true.
	 */
	HttpEntity entity = null;
	int statusCode = 0;
	private int failCount = 0;
	HttpHelper httpHelper = new HttpHelper();
	/**
	 * True means the next worker reuses entity instead of making its own range request.
	 */
	boolean resumed = false;
	private DownloadInfo info;
	String url;
	Handler handler;
	private DownloadThread thread;
	String filePath;
	public AppInfo taskInfo;

	public DownloadTask(Context context, Handler handler,AppInfo taskInfo,String filePath) {
		this.context = context;
		this.handler = handler;
		this.taskInfo = taskInfo;
		this.filePath = filePath;
	}

	private void updateStatus(int state) {
		// The record is keyed by apkUrl alone, not the full url.
		DownloadCache.getInstance(context).updateState(taskInfo.apkUrl, state);
	}

	private void createLocalFile() {
		try {
			File file = new File(filePath);
			// Parent directories are created only when the file and its parent are both missing.
			if (!file.exists() && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			RandomAccessFile tmp = new RandomAccessFile(file, "rwd");
			// Sizes the file to its full length up front, so each worker can seek to its offset
			// and write there. Any failure is only printed.
			tmp.setLength(fileSize);
			tmp.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void reset(boolean resetUi) {
		state = 1;
		if (resetUi) {
			updateStatus(1);
		}
	}

	public boolean isDownloading() {
		return state == 2;
	}

	public boolean isFirstDownload(String key) {
		return DownloadCache.getInstance(context).isFirstDownload(key);
	}

	public void pauseDownload() {
		// The worker checks state 3 before each write and stops, and the poll loop then ends once
		// that worker has died.
		state = 3;
		updateStatus(3);
	}

	public void deleteRecord(String key) {
		DownloadCache.getInstance(context).deleteInfo(key);
	}

	public void startDownload() {
		state = 2;
		updateStatus(2);
	}

	public void markCompleted() {
		state = 4;
		updateStatus(4);
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getFailCount() {
		return failCount;
	}

	/**
	 * With no record yet, the first branch fetches the size and saves a
	 * fresh record, while the other branch resumes from the stored completed count with a range
	 * request.
	 */
	public boolean prepareDownload() {
		canDownload = true;
		// The full address is the plain concatenation baseUrl + apkUrl, with no separator added.
		url = new StringBuilder().append(taskInfo.baseUrl).append(taskInfo.apkUrl).toString();
		
		if (isFirstDownload(taskInfo.apkUrl)) {
			HttpResponse response = httpHelper.getResponse(url);
			entity = httpHelper.getEntity(response);
			if (entity == null){
				canDownload = false;
				failCount++;
				return canDownload;
			}
			statusCode = response.getStatusLine().getStatusCode();
			// getContentLength gives -1 when the length is unknown, which fails the check below.
			// The int cast truncates lengths above Integer.MAX_VALUE.
			fileSize = (int) entity.getContentLength();
			if (fileSize > 0) {
				createLocalFile();
				// The fresh record starts at state 1 with 0 bytes completed and a thread count of
				// 2.
				info = new DownloadInfo(taskInfo.adId, taskInfo.appName,
						taskInfo.apkUrl, fileSize, 1,
						0, filePath, 2);
				DownloadCache.getInstance(context).saveInfo(info);
				// Lets the first worker read this response instead of requesting again from offset
				// 0.
				resumed = true;
			} else {
				canDownload = false;
				failCount++;
			}
		} else {
			info = DownloadCache.getInstance(context).getInfo(taskInfo.apkUrl);
			fileSize = info.getSize();
			long completed = info.getCompleted();
			// Asks for bytes from the stored completed count up to fileSize; the worker then acts
			// on the status code saved below.
			HttpResponse response = httpHelper.getRangeResponse(url, completed, fileSize);
			entity = httpHelper.getEntity(response);
			if (entity == null){
				canDownload = false;
				failCount++;
				return canDownload;
			}
			statusCode = response.getStatusLine().getStatusCode();
			resumed = true;
		}
		return canDownload;
	}

	public void refreshProgress() {
		// Copies the completed count from the cache into the local record, so a restarted worker
		// can use it as its fallback offset.
		if (info != null) {
			DownloadInfo info_new = DownloadCache.getInstance(context).getInfo(taskInfo.apkUrl);
			info.setCompleted(info_new.getCompleted());
		}
	}

	public void runDownload() {
		// info stays null when a first download fails before its record is saved, so nothing
		// starts.
		if (info == null) {
			return;
		} else {
			Logger.d(TAG,
					"already download size is: " + info.getCompleted());
		}

		// State 2 is set by startDownload just below, so a second call on a running task returns
		// at once.
		if (state == 2) {
			Logger.d(TAG, "task is downloading ...");
			return;
		}

		if (!canDownload) {
			return;
		}

		if (fileSize <= 0) {
			String logStr = "file size is invalid,over download";
			Logger.d(TAG, logStr);
			return;
		}
		
		startDownload();
		stopped = false;
		// A fresh record starts the worker at offset 0; a resumed one starts at its completed
		// count.
		thread = new DownloadThread(this, info.getState(), info.getCompleted());
		thread.start();
		int retryTimes = 0;
		boolean live = true;
		// Polls every 3 seconds; a worker that reported -1 is replaced by one resuming at its last
		// offset, with no retry limit here, and a worker that ended otherwise ends the loop.
		while (live && !cancelled) {
			try {
				Thread.sleep(3000);
				// Assumes the loop ends unless a live, unfinished worker is found below.
				live = false;
				if (thread != null && !thread.isFinished()) {
					live = true;
					// Read before the result: a worker that has ended has set its last result.
					boolean alive = thread.isAlive();
					long code = thread.getResult();
					if (code == -1l) {
						retryTimes++;
						if (handler != null) {
							Message msg = new Message();
							// connection failed, retrying
							msg.what = 10013;
							msg.arg1 = retryTimes;
							msg.obj = taskInfo;
							handler.sendMessage(msg);
						}
						// A worker that got to byte 40960 restarts there. If it wrote nothing, the
						// fallback is the completed count from the record, for example the count
						// loaded by prepareDownload.
						int offset = thread.getOffset() > 0 ? thread.getOffset() : info.getCompleted();
						thread = new DownloadThread(this, info.getState(), offset);
						thread.start();
						live = true;
					} else if (!alive) {
						// paused, stopped or range not satisfiable: the worker ended unfinished
						live = false;
					}
				}
			} catch (Exception e) {
				// An exception here, such as an interrupt during sleep, interrupts the worker, but
				// the loop goes on while live is true.
				if (thread != null && thread.isAlive()){
					thread.interrupt();
				}
			}
		}
	}

	public void cancel() {
		// Closes the cache even when no worker was ever started.
		DownloadCache.getInstance(context).close();
		if(thread != null){
			// stopped makes the worker break before its next write, and cancelled ends the poll
			// loop after its current sleep.
			cancelled = true;
			stopped = true;
			if (thread != null && thread.isAlive()){
				thread.interrupt();
			}
		}
	}
}

/*
 * Runs one resumable HTTP download of baseUrl + fileKey into filePath, with state kept in
 * DownloadCache under fileKey. prepareDownload either sizes the file and saves a new record, or
 * opens a range request from the stored completed count. runDownload then starts a
 * FileDownloadThread and polls it every 3 seconds. The task and its workers share entity,
 * httpStatus, resumed, state, stopped, fullUrl and fileSize. Completion reaches the
 * DownloadListener through the worker. After more than 15 failed workers, the task calls
 * onDownloadFailed and sends message 10014.
 */
package com.daldenia.utiljft.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import com.daldenia.utiljft.g.DownloadCache;
import com.daldenia.utiljft.listener.DownloadListener;
import com.daldenia.utiljft.media.Logger;

public class FileDownloadTask {

	static final String TAG = FileDownloadTask.class.getSimpleName();
	
	int fileId;
	private String baseUrl;
	String fileKey;
	String filePath;
	/**
	 * 1 new, 2 downloading, 3 paused, 4 completed
	 */
	int state = 1;
	private boolean connected = true;
	Context context;
	/**
	 * file total size
	 */
	int fileSize;
	private boolean cancelled = false;
	boolean stopped = false;
	HttpEntity entity = null;
	int httpStatus;
	private int failCount = 0;
	HttpHelper httpHelper = new HttpHelper();
	/**
	 * True means the next worker reads entity from prepareDownload instead of making its own range
	 * request.
	 */
	boolean resumed = false;
	/**
	 * download info
	 */
	private DownloadInfo info;
	String fullUrl;
	Handler handler;
	DownloadListener listener;
	private FileDownloadThread thread;

	public FileDownloadTask(Context context, Handler handler, int fileId,
			String baseUrl, String fileKey, String filePath,DownloadListener listener) {
		this.context = context;
		this.handler = handler;
		this.fileId = fileId;
		this.baseUrl = baseUrl;
		this.fileKey = fileKey;
		this.filePath = filePath;
		this.listener = listener;
	}

	private void updateStatus(int state) {
		// The record is keyed by fileKey alone, not fullUrl.
		DownloadCache.getInstance(context).updateState(fileKey, state);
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
	
	public void startDownload() {
		state = 2;
		updateStatus(2);
	}
	
	public void deleteRecord(String key) {
		DownloadCache.getInstance(context).deleteInfo(key);
	}
	
	public void markCompleted() {
		state = 4;
		updateStatus(4);
	}

	public int getFailCount() {
		return failCount;
	}

	public boolean prepareDownload() {
		connected = true;
		// The address is the plain concatenation of baseUrl and fileKey.
		fullUrl = new StringBuilder().append(baseUrl).append(fileKey).toString();
		if (isFirstDownload(fileKey)) {
			HttpResponse response = httpHelper.getResponse(fullUrl);
			entity = httpHelper.getEntity(response);
			if (entity != null) {
				httpStatus = response.getStatusLine().getStatusCode();
				// getContentLength gives -1 when the length is unknown; the int cast truncates
				// lengths above Integer.MAX_VALUE.
				fileSize = (int) entity.getContentLength();
			}

			// Covers both a failed request and an unknown or zero length.
			if (fileSize <= 0) {
				Logger.d(TAG, "get file size fail int download init method");
				// Sent even when the request failed.
				if (handler != null) {
					handler.sendEmptyMessage(10022);
				}
			} else {
				File tmp = new File(filePath);
				// Parent directories are created only when the file and its parent are both
				// missing.
				if (!tmp.exists() && !tmp.getParentFile().exists()) {
					tmp.getParentFile().mkdirs();
				}
				try {
					RandomAccessFile fls = new RandomAccessFile(tmp, "rwd");
					// Sizes the file to its full length so a worker can seek to any offset; a
					// failure is only printed.
					fls.setLength(fileSize);
					fls.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fileSize > 0) {
				// The record takes the current state field (1 on a new task), 0 bytes completed
				// and a thread count of 1.
				info = new DownloadInfo(fileId, "", fileKey, fileSize, state,
						0, filePath, 1);
				DownloadCache.getInstance(context).saveInfo(info);
				// Lets the first worker read this response instead of requesting from offset 0
				// again.
				resumed = true;
			} else {
				failCount++;
				return false;
			}
		} else {
			info = DownloadCache.getInstance(context).getInfo(fileKey);
			fileSize = info.getSize();
			// Requests from the stored completed count up to fileSize; the worker then acts on the
			// status saved below.
			HttpResponse response = httpHelper.getRangeResponse(fullUrl, info.getCompleted(),
					fileSize);
			entity = httpHelper.getEntity(response);
			if (entity == null) {
				failCount++;
				return false;
			}
			resumed = true;
			httpStatus = response.getStatusLine().getStatusCode();
		}
		return true;
	}
	
	public void runDownload() {
		// info stays null when the first-download branch failed to learn a size.
		if (info == null) {
			Logger.d(TAG, "Download info is null");
			return;
		}

		if (!connected) {
			Logger.d(TAG, "in download method,cannot connect app");
			return;
		}

		if (fileSize <= 0) {
			Logger.d(TAG, "file size is invalid,over download");
			return;
		}

		startDownload();
		stopped = false;
		// A fresh record starts the worker at 0; a resumed one starts at its completed count.
		thread = new FileDownloadThread(this, info.getState(),
				info.getCompleted());
		thread.start();
		int retryTimes = 0;
		boolean live = true;
		// Polls every 3 seconds and replaces failed workers with ones resuming at the last offset;
		// a worker that ended otherwise ends the loop.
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
						// Each failed worker raises the count by one, and 15 replacements are
						// allowed. The 16th -1 gives up: the listener and handler are told, and
						// live is set false.
						if(retryTimes > 15){
							live = false;
							if(listener != null){
								listener.onDownloadFailed(fileId, fileKey);
							}
							if (handler != null) {
								Message msg = Message.obtain();
								// too many failed retries
								msg.what = 10014;
								msg.obj = fileKey;
								handler.sendMessage(msg);
							}
							// Skips the restart below and returns to the loop test, which exits
							// because live is false.
							continue;
						}
						// Resumes at the byte the failed worker reached, or at the record's
						// completed count if it wrote nothing.
						int offset = thread.getOffset() > 0 ? thread.getOffset() : info.getCompleted();
						thread = new FileDownloadThread(this, info.getState(), offset);
						thread.start();
					} else if (!alive) {
						// paused, stopped or range not satisfiable: the worker ended unfinished
						live = false;
					}
				}
			} catch (Exception e) {
				// An exception such as an interrupt during sleep interrupts the worker, but the
				// loop continues while live is true.
				if (thread != null && thread.isAlive()){
					thread.interrupt();
				}
			}
		}
	}

	public void cancel() {
		// Unlike DownloadTask.cancel, this leaves the cache open and does nothing when no worker
		// has started.
		if(thread != null){
			cancelled = true;
			stopped = true;
			if (thread.isAlive()){
				thread.interrupt();
			}
		}
	}

	/**
	 * True only while the current worker thread is running.
	 */
	public boolean isRunning() {
		return thread != null && thread.isAlive();
	}
}

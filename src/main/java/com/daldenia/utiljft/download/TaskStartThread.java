package com.daldenia.utiljft.download;

import com.daldenia.utiljft.listener.DownloadListener;

/**
 * Makes the FileDownloadTask of a file key, records it in DownloadManager.tasks, then prepares and
 * runs it on this thread; a task that cannot be prepared frees its key.
 */
class TaskStartThread extends Thread {

	private final String fileKey;
	private final FileDownloadTask task;

	TaskStartThread(int adId, String fileKey, String baseUrl, DownloadListener listener) {
		this.fileKey = fileKey;
		task = new FileDownloadTask(DownloadManager.context, DownloadManager.handler, adId,
				baseUrl, fileKey, DownloadManager.buildFilePath(adId, fileKey), listener);
		// The task is recorded on the caller's thread, before start(), so an enqueue right after
		// this sees the key as taken.
		DownloadManager.tasks.put(fileKey, task);
	}

	@Override
	public void run() {
		if (task.prepareDownload()) {
			task.runDownload();
		} else {
			DownloadManager.tasks.remove(fileKey);
		}
	}
}

package com.daldenia.utiljft.listener;

/**
 * Told by a file download when it ends: onResult when the file is complete, onDownloadFailed when
 * it gave up. Both get the file's id and key.
 */
public interface DownloadListener {
	/**
	 * fileKey is the key DownloadCache stores the record under.
	 */
	void onDownloadFailed(int fileId, String fileKey);

	void onResult(int fileId, String fileKey);
}

/*
 * Holds one download record: id, name, the key under which the file is requested, local file path,
 * total size, bytes written so far, a state code and a thread count, all as plain mutable fields.
 * DownloadTask and FileDownloadTask build one when a first request reports the file size and save
 * it through DownloadCache, and on resume they read one back for its size and completed count.
 */
package com.daldenia.utiljft.download;

public class DownloadInfo {
	
	private int id;			//file id
	private int size;		//the file size
	/**
	 * The tasks use 1 for new, 2 for downloading, 3 for paused and 4 for completed.
	 */
	private int state; 		//the download state,pause,downloading,complete
	private int completed;  //how many bytes downloaded
	/**
	 * DownloadTask stores 2 here and FileDownloadTask stores 1.
	 */
	private int threadCount;//thread num
	
	/**
	 * Both tasks pass the apkUrl or file key here, not the full address built from the base URL.
	 */
	private String name;
	private String filePath;
	private String url;
	
	/**
	 * Leaves every number at 0 and every string null until the setters run.
	 */
	public DownloadInfo(){
		
	}

	public DownloadInfo(int id, String name, String url, int size,
			int state, int completed, String filePath,int threadCount) {
		this.id = id;
		this.name = name;
		this.url = url;
		this.size = size;
		this.state = state;
		this.completed = completed;
		this.filePath = filePath;
		this.threadCount = threadCount;
	}

	public String getName() {
		return name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getId() {
		return id;
	}
	
	public void setFilePath(String filePath){
		this.filePath = filePath;
	}
	
	public void setState(int state){
		this.state = state;
	}
	
	public int getSize() {
		return size;
	}

	public void setCompleted(int completed) {
		this.completed = completed;
	}

	public int getState() {
		return state;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public int getCompleted() {
		return completed;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getThreadCount() {
		return threadCount;
	}

	@Override
	public String toString() {
		// Leaves out filePath and threadCount.
		return "DownloadInfo [\t FILE_ID=" + id
				+ ", FILE_NAME=" + name + ", FILE_URL="
				+ url + ", FILE_SIZE=" + size + ", FILE_STATE=" + state
				+ ", FILE_COMPLETED=" + completed + "]";
	}
}

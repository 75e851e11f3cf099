/*
 * One worker pass for a DownloadTask: it streams the response body into the owner's file from a
 * byte offset. After each chunk it saves the completed count to DownloadCache, and it sends a
 * progress message to the owner's handler once the percentage has risen by 3 or more. The worker
 * takes the response prepareDownload left in the owner when resumed is set, and otherwise makes
 * its own range request. The outcome is read by the owner's poll loop through isFinished,
 * getResult and getOffset, where a result of -1 asks for a replacement worker.
 */
package com.daldenia.utiljft.download;

import android.os.Message;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

import com.daldenia.utiljft.g.DownloadCache;
import com.daldenia.utiljft.media.Logger;

public class DownloadThread extends Thread {

	final DownloadTask owner;
	private volatile boolean finished;
	/**
	 * Stays 0 unless a request or stream error sets -1.
	 */
	private volatile int result;
	/**
	 * Advanced by each write; the owner reads it to place a replacement worker.
	 */
	private int offset;
	private int lastPercent;
	
	public DownloadThread(DownloadTask task, int state, int offset) {
		super();
		this.owner = task;
		this.offset = offset;
		// The last percentage sent; for example offset 500000 of a 1000000-byte file gives 50.
		this.lastPercent = (int) ((offset / (double) owner.fileSize) * 100);
	}
	
	public void sendProgress(int progress) {
		if (owner.handler != null) {
			Message msg = Message.obtain();
			// download progress
			msg.what = 10017;
			msg.obj = owner.taskInfo;
			msg.arg1 = progress;
			owner.handler.sendMessage(msg);
		}
	}
	
	public boolean isFinished(){
		return finished;
	}
	
	public long getResult(){
		return result;
	}
	
	public int getOffset(){
		return offset;
	}

	@Override
	public void run() {
		 // A paused task ends here with result 0 and finished false, so the poll loop stops once
		 // it sees the thread dead.
		 if(owner.state == 3){
			Logger.d(DownloadTask.TAG, "pause download task");
			return;
		}
		// Makes a new request from offset unless prepareDownload left a response to reuse.
		if (owner.entity == null || !owner.resumed) {
			HttpResponse response = owner.httpHelper.getRangeResponse(owner.url, offset, owner.fileSize);
			owner.entity = owner.httpHelper.getEntity(response);
			if (owner.entity == null) {
				result = -1;
				return;
			}
			owner.statusCode = response.getStatusLine().getStatusCode();
		 }
		 
		// Sends 10024 and leaves result at 0, which ends the owner's loop instead of retrying.
		if (owner.statusCode == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
			Message msg = new Message();
			// range not satisfiable
			msg.what = 10024;
			msg.obj = owner.taskInfo;
			if (owner.handler != null) {
				owner.handler.sendMessage(msg);
			}
		} else if (owner.statusCode == HttpStatus.SC_OK || owner.statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
			// Cleared so any later worker makes a fresh range request.
			owner.resumed = false;
			RandomAccessFile tmpAccessFile = null;
			InputStream is = null;
			try {
				tmpAccessFile = new RandomAccessFile(owner.filePath,"rwd");
				// The file was already sized to its full length, so seeking past the written bytes
				// is valid.
				tmpAccessFile.seek(offset);
				is = owner.entity.getContent();
				byte[] buffer = new byte[8192];
				int count = 0;
				while ((count = is.read(buffer, 0, buffer.length)) != -1) {
					if(owner.stopped) break;
					if(owner.state == 3){
						Logger.d(DownloadTask.TAG, "pause download task");
						break;
					}
					tmpAccessFile.write(buffer, 0, count);
					offset += count;
					int current = (int) ((offset / (double) owner.fileSize) * 100);
					// With lastPercent 10, reaching 13 percent gives 3, which sends 13 and makes
					// 13 the new baseline.
					int otmp = current - lastPercent;
					if (owner.handler != null && otmp >= 3) {
						lastPercent = current;
						sendProgress(lastPercent);
					}
					// Saving after every chunk lets a later prepareDownload resume from the last
					// byte written.
					DownloadCache.getInstance(owner.context).updateCompleted(owner.taskInfo.apkUrl, offset);
				}
				// Only end of stream counts as finished; a pause or stop leaves finished false and
				// result 0, so the owner stops polling once this worker has ended.
				if(count == -1){
					finished = true;
					sendProgress(100);
				}
			} catch (ConnectException ex) {
				ex.printStackTrace();
				// -1 makes the owner start a new worker at the offset reached so far.
				result = -1;
			} catch (Exception ex) {
				ex.printStackTrace();
				result = -1;
			} finally {
				try {
					if (is != null)
						is.close();
					if (tmpAccessFile != null)
						tmpAccessFile.close();
					// The used body is released and cleared, so the next worker requests again.
					if(owner.entity != null){
						owner.entity.consumeContent();
						owner.entity = null;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else {
			// A retry worker asks again instead of reusing this answer.
			owner.resumed = false;
			result = -1;
		}
	}
}

/*
 * One worker pass for a FileDownloadTask: it streams the response body into the owner's file from
 * a byte offset and saves the completed count after each chunk. It reuses the response prepared by
 * the owner when resumed is set, and otherwise makes its own range request. At end of stream it
 * marks the task completed, then calls the listener's onResult and sends message 10015. The
 * owner's poll loop reads isFinished, getResult and getOffset, and a result of -1 makes it start a
 * replacement worker.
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

/**
 * thread class to download file
 */
public class FileDownloadThread extends Thread {
	
	final FileDownloadTask owner;
	private volatile boolean finished;
	/**
	 * Stays 0 unless a request or stream error sets -1.
	 */
	private volatile int result;
	/**
	 * Advanced by each write and read by the owner to place a replacement worker.
	 */
	private int offset;
	
	public FileDownloadThread(FileDownloadTask task, int state, int offset) {
		super();
		this.owner = task;
		this.offset = offset;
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
	
	public void sendCompleteMessage(){
		if (owner.handler != null) {
			Message msg = Message.obtain();
			// download complete
			msg.what = 10015;
			msg.obj = owner.fileKey;
			owner.handler.sendMessage(msg);
		}
	}
	
	@Override
	public void run() {
		// A paused task ends with result 0 and finished false, so the poll loop stops once the
		// thread is dead.
		if(owner.state == 3)return;
		// Makes a new request from offset unless prepareDownload left a response to reuse.
		if (owner.entity == null || !owner.resumed) {
			HttpResponse response = owner.httpHelper.getRangeResponse(owner.fullUrl, offset, owner.fileSize);
			owner.entity = owner.httpHelper.getEntity(response);
			if (owner.entity == null) {
				result = -1;
				return;
			}
			owner.httpStatus = response.getStatusLine().getStatusCode();
		}

		// Sends 10016 and leaves result at 0, so the owner's loop ends instead of retrying.
		if (owner.httpStatus == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
			Logger.d(FileDownloadTask.TAG, "in download thread apper file range not satisfiable state!!!");
			Message msg = new Message();
			// range not satisfiable
			msg.what = 10016;
			msg.obj = owner.fileKey;
			if (owner.handler != null) {
				owner.handler.sendMessage(msg);
			}
		} else if (owner.httpStatus == HttpStatus.SC_OK || owner.httpStatus == HttpStatus.SC_PARTIAL_CONTENT) {
			// Cleared so any later worker makes a fresh range request.
			owner.resumed = false;
			RandomAccessFile tmpAccessFile = null;
			InputStream is = null;
			try {
				tmpAccessFile = new RandomAccessFile(owner.filePath,"rwd");
				// The file was already sized to full length, so seeking past the written bytes is
				// valid.
				tmpAccessFile.seek(offset);
				is = owner.entity.getContent();
				byte[] buffer = new byte[8192];
				int count = 0;
				while ((count = is.read(buffer, 0, buffer.length)) != -1) {
					if(owner.stopped) break;
					tmpAccessFile.write(buffer, 0, count);
					offset += count;
					DownloadCache.getInstance(owner.context).updateCompleted(owner.fileKey, offset);
					// The pause check comes after the write, so the chunk just read is saved
					// before the loop stops.
					if(owner.state == 3)break;
				}
				// A stop or pause leaves finished false and result 0, so runDownload stops polling
				// once this worker has ended.
				if(count == -1){
					// Only end of stream reaches this point; a stop or pause leaves finished
					// false.
					finished = true;
					// Writes state 4 to the cache before the listener and handler are told.
					owner.markCompleted();
					if(owner.listener != null){
						owner.listener.onResult(owner.fileId, owner.fileKey);
					}
					sendCompleteMessage();
					if(owner.entity != null){
						owner.entity.consumeContent();
					}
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

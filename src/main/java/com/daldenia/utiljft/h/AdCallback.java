package com.daldenia.utiljft.h;

/**
 * Answer of an ad server request: the HTTP status and the server's result code, 0 for success.
 */
public interface AdCallback {
	/**
	 * regist passes status 0 whenever res_code is -1.
	 */
	void onResult(int status, int resCode);
}

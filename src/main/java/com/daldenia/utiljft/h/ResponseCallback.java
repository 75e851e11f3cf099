package com.daldenia.utiljft.h;

/**
 * Told when a request got no answer in time.
 */
public interface ResponseCallback {
	/**
	 * Takes no argument: the callee must know which request it was waiting on.
	 */
	void onTimeout();
}

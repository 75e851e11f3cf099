package com.daldenia.utiljft.refresh;

/**
 * Told when the list starts (true) or stops (false) scrolling.
 */
public interface ScrollListener {
	/**
	 * Any state other than idle counts as scrolling, flinging included.
	 */
	void onScrollState(boolean scrolling);
}

package com.daldenia.utiljft.refresh;

/**
 * Told when the list has been scrolled to its last row.
 */
public interface EndListener {
	/**
	 * Called once when the end is reached, then not again until the list leaves the end.
	 */
	void onEnd();
}

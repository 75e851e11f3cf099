package com.daldenia.utiljft.refresh;

public enum RefreshMode {
	/**
	 * START is a pull down at the top; END is a pull up at the bottom.
	 */
	PULL_FROM_START, PULL_FROM_END
}

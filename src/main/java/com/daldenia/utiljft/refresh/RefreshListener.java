package com.daldenia.utiljft.refresh;

public interface RefreshListener {
	/**
	 * Call view.onRefreshComplete when done; until then further pulls are ignored.
	 */
	void onRefresh(RefreshView view, RefreshMode mode);
}

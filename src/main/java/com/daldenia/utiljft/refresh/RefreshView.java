package com.daldenia.utiljft.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.LinearLayout;

/**
 * Pull-to-refresh list: the last update time over a ListView. A pull down that starts at the top
 * refreshes from the start, a pull up that starts at the bottom from the end.
 */
public class RefreshView extends LinearLayout implements AbsListView.OnScrollListener {
	private final ListView listView;
	private final TextView updateText;
	private RefreshListener refreshListener;
	private EndListener endListener;
	private ScrollListener scrollListener;
	private String lastUpdate = "";
	private boolean refreshing;
	private boolean atEnd;
	/**
	 * Edges are read at ACTION_DOWN: a gesture that starts mid-list never refreshes, even if it
	 * ends at an edge.
	 */
	private boolean downAtTop;
	private boolean downAtBottom;
	private float downY;

	public RefreshView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		updateText = new TextView(context);
		updateText.setGravity(Gravity.CENTER);
		addView(updateText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		listView = new ListView(context);
		listView.setOnScrollListener(this);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public ListView getListView() {
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	public void setEndListener(EndListener listener) {
		endListener = listener;
	}

	public void setScrollListener(ScrollListener listener) {
		scrollListener = listener;
	}

	public void setLastUpdateTime(String text) {
		lastUpdate = text;
		// During a refresh the new time is only stored; onRefreshComplete shows it.
		if (!refreshing) {
			updateText.setText(text);
		}
	}

	public void onRefreshComplete() {
		refreshing = false;
		updateText.setText(lastUpdate);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			downAtTop = isAtTop();
			downAtBottom = isAtBottom();
		} else if (event.getAction() == MotionEvent.ACTION_UP && !refreshing && refreshListener != null) {
			float dy = event.getY() - downY;
			// A pull must travel more than three touch slops; a slop of 8 px needs more than 24
			// px.
			int distance = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3;
			if (dy > distance && downAtTop) {
				startRefresh(RefreshMode.PULL_FROM_START);
			} else if (dy < -distance && downAtBottom) {
				startRefresh(RefreshMode.PULL_FROM_END);
			}
		}
		// Every event still reaches the list, so a pull also scrolls it.
		return super.dispatchTouchEvent(event);
	}

	private void startRefresh(RefreshMode mode) {
		// Set before the listener runs, so an onRefreshComplete called inside the listener is not
		// undone.
		refreshing = true;
		updateText.setText("正在加载...");
		refreshListener.onRefresh(this, mode);
	}

	private boolean isAtTop() {
		// An empty list counts as both top and bottom, so either pull works on it.
		return listView.getChildCount() == 0 || (listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop());
	}

	private boolean isAtBottom() {
		int n = listView.getChildCount();
		return n == 0 || (listView.getLastVisiblePosition() == listView.getCount() - 1
				&& listView.getChildAt(n - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollState(scrollState != SCROLL_STATE_IDLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// An empty list is never at the end. A list shorter than the view is at the end right
		// away.
		boolean end = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (end && !atEnd && endListener != null) {
			endListener.onEnd();
		}
		atEnd = end;
	}
}

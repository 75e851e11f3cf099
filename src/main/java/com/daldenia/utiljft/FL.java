package com.daldenia.utiljft;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldenia.utiljft.ads.AppInfo;
import com.daldenia.utiljft.download.DownloadManager;
import com.daldenia.utiljft.g.PrefsStore;
import com.daldenia.utiljft.h.ResponseCallback;
import com.daldenia.utiljft.media.BitmapHelper;
import com.daldenia.utiljft.refresh.RefreshView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The app list: a pull-to-refresh list of the server's apps, loaded ten a page.
 */
public class FL extends Activity {
	static String TAG = FL.class.getSimpleName();
	Context context;
	ArrayList allApps = new ArrayList();
	int pendingRequests;
	/**
	 * -1 waiting for the answer, 1 timed out, 0 done
	 */
	volatile int commandState = 0;
	Handler errorHandler = new ToastHandler(this);
	Handler refreshHandler = new ListResultHandler(this);
	private TimeoutRunnable timeoutRunnable;
	private RefreshView refreshView;
	private AppListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		PrefsStore.init(this);
		DownloadManager.setContext(getApplicationContext());

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// The density is truncated to an int: 1.5 gives 1, and 0.75 gives 0, which leaves the
		// header with no padding.
		int dp = (int) getResources().getDisplayMetrics().density;
		LinearLayout header = new LinearLayout(this);
		header.setGravity(Gravity.CENTER_VERTICAL);
		header.setPadding(8 * dp, 8 * dp, 8 * dp, 8 * dp);
		header.setBackgroundColor(BitmapHelper.getThemeColor());
		ImageView icon = new ImageView(this);
		icon.setImageDrawable(BitmapHelper.createDrawable(this,
				BitmapFactory.decodeResource(getResources(), getApplicationInfo().icon)));
		header.addView(icon);
		TextView title = new TextView(this);
		title.setText("精品应用");
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setPadding(8 * dp, 0, 0, 0);
		header.addView(title);
		root.addView(header, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		refreshView = new RefreshView(this);
		adapter = new AppListAdapter(this, this, allApps);
		refreshView.setAdapter(adapter);
		refreshView.setRefreshListener(new RefreshAdapterListener(this));
		refreshView.setEndListener(new PullStartListener(this));
		refreshView.setScrollListener(new PullEndListener(this));
		root.addView(refreshView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		// The first page is requested as soon as the screen is built.
		requestPage(1, 10029);
	}

	String formatSize(int size) {
		DecimalFormat format = new DecimalFormat("0.00");
		// Below 1 MiB the size is shown in KB: 512000 gives "500.00KB" and 1572864 gives "1.50MB".
		if (size < 1024 * 1024) {
			return format.format(size / 1024f) + "KB";
		}
		return format.format(size / (1024f * 1024f)) + "MB";
	}

	void startAppDownloadService(AppInfo app) {
		Intent intent = new Intent(this, FS.class);
		// Type 3 always starts a download; type 6 would pause one that is running.
		intent.putExtra("start_type", 3);
		intent.putExtra("APPINFO", app);
		startService(intent);
	}

	/**
	 * Reports a timeout through the callback unless cancelTimeout comes first; 0 seconds means
	 * the default of 10.
	 */
	void scheduleTimeout(int seconds, ResponseCallback callback) {
		// The state is set before the runnable is posted, so an answer that calls cancelTimeout in
		// time returns it to 0.
		commandState = -1;
		timeoutRunnable = new TimeoutRunnable(this, callback);
		// Zero or a negative value gives 10 s (10000 ms); 5 gives 5000 ms. The multiplication is
		// done in long.
		errorHandler.postDelayed(timeoutRunnable, (seconds > 0 ? seconds : 10) * 1000L);
	}

	/**
	 * True when the timeout already fired; the state then stays 1, so the late answer is dropped.
	 */
	boolean cancelTimeout() {
		// Only the most recently scheduled runnable is removed, since each scheduleTimeout
		// replaces it.
		errorHandler.removeCallbacks(timeoutRunnable);
		if (commandState == 1) {
			return true;
		}
		commandState = 0;
		return false;
	}

	void requestPage(int page, int requestCode) {
		new NetworkLoadThread(this, page, requestCode).start();
	}

	void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	void setLastUpdateTime(long time) {
		// The refresh always ends. A time of 0 or less keeps the previous label.
		refreshView.onRefreshComplete();
		if (time > 0) {
			refreshView.setLastUpdateTime("最后更新: "
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)));
		}
	}
}

package com.daldenia.utiljft;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldenia.utiljft.ads.AppInfo;
import com.daldenia.utiljft.download.DownloadManager;
import com.daldenia.utiljft.g.PrefsStore;
import com.daldenia.utiljft.listener.DownloadListener;
import com.daldenia.utiljft.media.BitmapHelper;
import com.daldenia.utiljft.media.ImageCache;
import com.daldenia.utiljft.media.NotificationHelper;

import java.util.ArrayList;

/**
 * the ad detail the ad notification opens (extras APPINFO and APPIDS): a popup with a gallery of
 * the ad's apps (the ad, then its recommended apps), a download control and a grid of the
 * recommended apps
 */
public class FA extends Activity implements DownloadListener, View.OnClickListener,
		DialogInterface.OnDismissListener {
	/**
	 * Each item view gives its icon this id so that refreshImages can find it again. Items are
	 * built one per call, so the id only needs to be unique within one item.
	 */
	private static final int ICON_ID = 1;
	// FA screens opened in this process, sent with the ad page request
	static int instanceCount;
	Context context;
	Dialog popupDialog;
	boolean initialized;
	View progressBar;
	GridView gridView;
	BaseAdapter adapter;
	ArrayList recommendList = new ArrayList();
	AppInfo appInfo;
	Handler handler;
	private Gallery gallery;
	private BaseAdapter galleryAdapter;
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instanceCount++;
		context = this;
		PrefsStore.init(this);
		DownloadManager.setContext(getApplicationContext());
		handler = new FAHandler(this);
		// The extra has to be present, because the header reads appInfo.appName right below.
		appInfo = (AppInfo) getIntent().getSerializableExtra("APPINFO");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout header = new LinearLayout(this);
		header.setBackgroundColor(BitmapHelper.getThemeColor());
		header.setGravity(Gravity.CENTER_VERTICAL);
		TextView name = text(appInfo.appName, 18);
		name.setTextColor(Color.WHITE);
		header.addView(name, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		TextView close = text("×", 22);
		close.setTextColor(Color.WHITE);
		close.setOnClickListener(new DismissClickListener(this));
		header.addView(close);
		root.addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		gallery = new Gallery(this);
		galleryAdapter = new AppsAdapter(true);
		gallery.setAdapter(galleryAdapter);
		radioGroup = new RadioGroup(this);
		radioGroup.setOrientation(LinearLayout.HORIZONTAL);
		// The radio buttons' ids are gallery positions (see addRadioButtons), so a selection can
		// check the matching button.
		gallery.setOnItemSelectedListener(new SpinnerSelectListener(this, radioGroup));
		root.addView(gallery, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams radioParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		radioParams.gravity = Gravity.CENTER_HORIZONTAL;
		root.addView(radioGroup, radioParams);
		// Until the recommendations arrive, the gallery holds only the ad, so this adds one
		// button.
		addRadioButtons();

		Button download = new Button(this);
		download.setText("免费下载");
		download.setOnClickListener(this);
		root.addView(download, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		root.addView(text("相关推荐", 14));
		LinearLayout loading = new LinearLayout(this);
		loading.setGravity(Gravity.CENTER);
		loading.addView(new ProgressBar(this));
		loading.addView(text("正在加载...", 14));
		// The loading row doubles as the retry target; onClick tells it apart by identity.
		loading.setOnClickListener(this);
		progressBar = loading;
		root.addView(progressBar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		gridView = new GridView(this);
		gridView.setNumColumns(4);
		gridView.setVisibility(View.GONE);
		adapter = new AppsAdapter(false);
		gridView.setAdapter(adapter);
		root.addView(gridView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		popupDialog = new Dialog(this);
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(root);
		// Dismissing the popup in any way ends the activity (see onDismiss).
		popupDialog.setOnDismissListener(this);
		Animation animation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(300);
		animation.setAnimationListener(new FAAnimationListener(this));
		root.startAnimation(animation);
		popupDialog.show();
		popupDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The first step of the work runs through the handler, after the popup has been shown.
		handler.sendEmptyMessage(10004);
	}

	/**
	 * the download control (once the popup has opened), or a tap on the loading row to load the
	 * recommendations again
	 */
	@Override
	public void onClick(View view) {
		if (view == progressBar) {
			handler.sendEmptyMessage(10028);
		} else if (initialized) {
			handler.sendEmptyMessage(10007);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// This is posted rather than run here, so it runs after finish() has been called.
		handler.post(new DismissRunnable(this));
		finish();
	}

	@Override
	public void onResult(int adId, String fileKey) {
		// The adId travels in arg1; fileKey is not passed on.
		handler.obtainMessage(10002, adId, 0).sendToTarget();
	}

	@Override
	public void onDownloadFailed(int adId, String fileKey) {
		handler.obtainMessage(10003, adId, 0).sendToTarget();
	}

	/**
	 * state 2: the icon of adId is ready, shown in the item views of that app; state 3 (failed)
	 * keeps the default icon
	 */
	void refreshImages(int adId, int state, boolean download) {
		if (state != 2) {
			return;
		}
		// Only the item views that currently exist are updated. Items built later get the icon
		// from getView.
		ViewGroup[] groups = { gallery, gridView };
		for (ViewGroup group : groups) {
			for (int i = 0; i < group.getChildCount(); i++) {
				View item = group.getChildAt(i);
				AppInfo app = (AppInfo) item.getTag();
				if (app != null && app.adId == adId) {
					setIcon((ImageView) item.findViewById(ICON_ID), app, download);
				}
			}
		}
	}

	void loadIcons(int[] ids) {
		new LoadIdsThread(this, ids).start();
	}

	void requestRecommendations() {
		new LoadAppListThread(this).start();
	}

	AppInfo getCurrentInfo() {
		// Before the gallery has a selection, this falls back to the ad itself.
		AppInfo app = (AppInfo) gallery.getSelectedItem();
		return app != null ? app : appInfo;
	}

	void startActionService(int startType) {
		AppInfo app = getCurrentInfo();
		// The chosen app's notification is cancelled before the service is asked to act on that
		// app.
		NotificationHelper.cancelAppNotification(context, app.adId);
		Intent intent = new Intent(context, FS.class);
		intent.putExtra("start_type", startType);
		intent.putExtra("APPINFO", app);
		startService(intent);
	}

	/**
	 * called from the loading threads; the adapters take the list on 10005
	 */
	void handleRecommendList(ArrayList list, boolean fromServer) {
		// The adapters take this reference itself, not a copy, when they are notified.
		recommendList = list;
		handler.obtainMessage(10005, Boolean.valueOf(fromServer)).sendToTarget();
	}

	private void addRadioButtons() {
		// The check is cleared first so that no removed button's id stays checked.
		radioGroup.clearCheck();
		radioGroup.removeAllViews();
		for (int i = 0; i < galleryAdapter.getCount(); i++) {
			RadioButton button = new RadioButton(this);
			// The id equals the gallery position, counted from 0. With no selection, the position
			// is -1 and check(-1) leaves nothing checked.
			button.setId(i);
			// The buttons only mirror the gallery; a tap must not change them.
			button.setClickable(false);
			radioGroup.addView(button);
		}
		radioGroup.check(gallery.getSelectedItemPosition());
	}

	private TextView text(String value, int size) {
		TextView view = new TextView(this);
		view.setText(value);
		view.setTextSize(size);
		view.setTextColor(Color.BLACK);
		view.setPadding(4, 4, 4, 4);
		return view;
	}

	private void setIcon(ImageView icon, AppInfo app, boolean download) {
		Drawable drawable = BitmapHelper.createDrawable(this,
				ImageCache.loadIcon(app.adId, app.baseUrl, app.iconUrl, download, this));
		if (drawable != null) {
			icon.setImageDrawable(drawable);
		} else {
			icon.setImageResource(android.R.drawable.sym_def_app_icon);
		}
	}

	/**
	 * the gallery's pages (the ad, then the recommended apps: icon, title, description, size) or
	 * the grid's items (recommended apps: icon and name)
	 */
	class AppsAdapter extends BaseAdapter {
		private final boolean detail;
		private ArrayList apps = new ArrayList();

		AppsAdapter(boolean detail) {
			this.detail = detail;
		}

		@Override
		public int getCount() {
			// In the gallery, position 0 is the ad itself. For example, 3 recommended apps make 4
			// pages.
			return detail ? apps.size() + 1 : apps.size();
		}

		@Override
		public Object getItem(int position) {
			if (detail) {
				return position == 0 ? appInfo : apps.get(position - 1);
			}
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppInfo app = (AppInfo) getItem(position);
			// convertView is never reused, so each item's tag and icon always belong to the app at
			// this position.
			LinearLayout item = new LinearLayout(context);
			item.setGravity(Gravity.CENTER);
			item.setTag(app);
			ImageView icon = new ImageView(context);
			icon.setId(ICON_ID);
			setIcon(icon, app, true);
			item.addView(icon);
			if (detail) {
				LinearLayout texts = new LinearLayout(context);
				texts.setOrientation(LinearLayout.VERTICAL);
				texts.addView(text(app.title, 16));
				texts.addView(text(app.description, 12));
				// The size is in bytes and the division is integral: 1536000 shows "1500KB", and
				// anything under 1024 shows "0KB".
				texts.addView(text("大小：" + app.size / 1024 + "KB", 12));
				item.addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				item.setLayoutParams(new Gallery.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			} else {
				item.setOrientation(LinearLayout.VERTICAL);
				item.addView(text(app.appName, 12));
				item.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			return item;
		}

		/**
		 * takes the stored list on the main thread; the grid's change also reaches the gallery
		 * and its radio buttons
		 */
		@Override
		public void notifyDataSetChanged() {
			// Only here does an adapter switch to the latest recommendList.
			apps = recommendList;
			super.notifyDataSetChanged();
			// The grid's refresh drives the gallery's. The gallery adapter has detail set, so its
			// own call does not loop back.
			if (!detail) {
				galleryAdapter.notifyDataSetChanged();
				addRadioButtons();
			}
		}
	}
}

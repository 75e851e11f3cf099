package com.daldenia.utiljft;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldenia.utiljft.ads.AppInfo;
import com.daldenia.utiljft.listener.DownloadListener;
import com.daldenia.utiljft.media.AppStatus;
import com.daldenia.utiljft.media.BitmapHelper;
import com.daldenia.utiljft.media.ImageCache;
import com.daldenia.utiljft.media.Toaster;
import com.daldenia.utiljft.widget.AppItemView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class AppListAdapter extends BaseAdapter implements DownloadListener {
	final FL activity;
	private Handler handler = new AdapterRefreshHandler(this);

	public AppListAdapter(FL activity,
			Context context, ArrayList apps) {
		this.activity = activity;
		this.activityRef = new WeakReference<FL>(
				(FL) context);
		this.apps = apps;
	}

	public Integer getAppId(int paramInt) {
		return ((AppInfo) this.apps.get(paramInt)).adId;
	}

	@Override
	public void onDownloadFailed(int paramInt, String paramString) {
	}

	@Override
	public void onResult(int paramInt, String paramString) {
		this.handler.sendEmptyMessage(0);
	}

	@Override
	public int getCount() {
		return this.apps.size();
	}

	@Override
	public Object getItem(int i) {

		return getAppId(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int index, View currentView, ViewGroup parent) {
		FL listActivity = (FL) this.activityRef.get();
		AppInfo app = (AppInfo) this.apps.get(index);
		if (app.adId > 0) {
			// item views carry the tag true, placeholder rows carry false
			if ((currentView == null) || (!(Boolean) currentView.getTag())) {
				currentView = new AppItemView(listActivity);
				currentView.setTag(Boolean.valueOf(true));
			}
			ViewHolder holder = new ViewHolder(this);
			holder.icon = ((ImageView) currentView.findViewById(60001));
			holder.nameText = ((TextView) currentView.findViewById(60002));
			holder.sizeText = ((TextView) currentView.findViewById(60003));
			holder.badge = ((ImageView) currentView.findViewById(60004));
			holder.titleText = (TextView) currentView.findViewById(60006);
			holder.actionIcon = (ImageView) currentView.findViewById(60008);
			holder.actionText = (TextView) currentView.findViewById(60009);
			Bitmap icon = ImageCache.loadIcon(app.adId, app.baseUrl, app.iconUrl, true, this);
			holder.icon.setImageBitmap(icon);
			holder.nameText.setText(app.appName);
			holder.sizeText.setText(listActivity.formatSize(app.size));
			holder.badge.setImageDrawable(BitmapHelper.loadDrawableResource(listActivity, 2131034127));
			holder.titleText.setText(app.title);
			if (AppStatus.isDownloaded(app.adId, app.apkUrl)) {
				if (Toaster.isInstalled(listActivity, app.pageName)) {
					holder.actionIcon.setTag(Integer.valueOf(1));
					holder.actionIcon.setImageBitmap(BitmapHelper.loadBitmapResource(listActivity, 2131034113));
					holder.actionText.setText("打开");
				} else {
					holder.actionIcon.setTag(Integer.valueOf(2));
					holder.actionIcon.setImageBitmap(BitmapHelper.loadBitmapResource(listActivity, 2131034113));
					holder.actionText.setText("安装");
				}
			} else {
				holder.actionIcon.setTag(Integer.valueOf(0));
				holder.actionIcon.setImageBitmap(BitmapHelper.loadBitmapResource(listActivity, 2131034112));
				holder.actionText.setText("下载");
			}
			holder.actionIcon.setOnClickListener(new AppItemClickListener(this,
					listActivity, app));
		} else {
			currentView = new TextView(listActivity);
			currentView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
			currentView.setTag(Boolean.valueOf(false));
		}
		return currentView;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver paramDataSetObserver) {
		if (paramDataSetObserver != null)
			super.unregisterDataSetObserver(paramDataSetObserver);
	}

	private final ArrayList apps;
	private final WeakReference activityRef;
}

package com.daldenia.utiljft;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	ViewHolder(AppListAdapter adapter) {
		this.adapter = adapter;
	}

	TextView titleText;
	ImageView icon;
	TextView nameText;
	TextView sizeText;
	ImageView actionIcon;
	TextView actionText;
	ImageView badge;
	final AppListAdapter adapter;
}

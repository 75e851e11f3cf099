package com.daldenia.utiljft.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the app list: icon, name with badge, size, title, and the action icon over its text.
 */
public class AppItemView extends LinearLayout {

	public AppItemView(Context context) {
		super(context);
		// Truncated density: at 1.5 this gives 1, so sizes there come out at 1x.
		int dp = (int) context.getResources().getDisplayMetrics().density;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(8 * dp, 8 * dp, 8 * dp, 8 * dp);

		ImageView icon = new ImageView(context);
		// Rows are filled and read through the fixed ids 60001 to 60009; they must stay unique
		// within a row.
		icon.setId(60001);
		addView(icon, new LayoutParams(48 * dp, 48 * dp));

		LinearLayout middle = new LinearLayout(context);
		middle.setId(60005);
		middle.setOrientation(VERTICAL);
		middle.setPadding(8 * dp, 0, 8 * dp, 0);
		LinearLayout nameRow = new LinearLayout(context);
		nameRow.setGravity(Gravity.CENTER_VERTICAL);
		TextView name = new TextView(context);
		name.setId(60002);
		name.setTextColor(Color.BLACK);
		name.setTextSize(16);
		nameRow.addView(name);
		ImageView badge = new ImageView(context);
		badge.setId(60004);
		nameRow.addView(badge);
		middle.addView(nameRow);
		TextView size = new TextView(context);
		size.setId(60003);
		size.setTextColor(Color.GRAY);
		middle.addView(size);
		TextView title = new TextView(context);
		title.setId(60006);
		title.setTextColor(Color.DKGRAY);
		title.setSingleLine(true);
		middle.addView(title);
		// Width 0 with weight 1: the middle column takes whatever space the icon and action leave.
		addView(middle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		LinearLayout action = new LinearLayout(context);
		action.setId(60007);
		action.setOrientation(VERTICAL);
		action.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView actionIcon = new ImageView(context);
		actionIcon.setId(60008);
		action.addView(actionIcon);
		TextView actionText = new TextView(context);
		actionText.setId(60009);
		actionText.setTextColor(Color.GRAY);
		action.addView(actionText);
		addView(action);
	}
}

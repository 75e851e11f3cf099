package com.daldenia.utiljft.media;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.daldenia.utiljft.FR;

/**
 * arms the alarm that brings FR back a day later
 */
public class DailyScheduler {
	public static final String ACTION_DAILY = "com.daldenia.utiljft.action.DAILY";

	public static void schedule(Context context) {
		Intent intent = new Intent(ACTION_DAILY).setClass(context, FR.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so scheduling again
		// replaces the pending alarm instead of adding one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device; the alarm fires once, 86,400,000 ms from now.
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 24 * 60 * 60 * 1000L,
				pendingIntent);
	}
}

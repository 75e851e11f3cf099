package com.daldenia.utiljft;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldenia.utiljft.ads.AppInfo;
import com.daldenia.utiljft.ads.DownloadPaths;
import com.daldenia.utiljft.g.AppConfig;
import com.daldenia.utiljft.g.PrefsStore;
import com.daldenia.utiljft.media.DailyScheduler;
import com.daldenia.utiljft.media.NotificationHelper;
import com.renverix.stubs.AdServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FATest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final Application ctx = RuntimeEnvironment.getApplication();
	/**
	 * Ad 7 is posted under this id in open(), and notification() reads it back.
	 */
	private final int notifyId = NotificationHelper.buildNotifyId(ctx, 7, 1);
	private AdServer server;
	private File data;
	private String base;

	@Before
	public void setUp() throws Exception {
		PrefsStore.init(ctx);
		// Each run downloads into a fresh folder, so no file carries over from another run.
		DownloadPaths.rootDir = tmp.newFolder("dl").getPath() + "/";
		data = tmp.newFolder("data");
		server = AdServer.start(0, data);
		base = "http://127.0.0.1:" + server.port() + "/";
		AppConfig.setServerUrl(base);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String app(int id) {
		// A size of 204800 bytes is 200 KB, the size text the first run expects.
		return "{\"adId\":" + id + ",\"appName\":\"App" + id + "\",\"title\":\"T" + id + "\",\"description\":\"D" + id
				+ "\",\"baseUrl\":\"" + base + "\",\"iconUrl\":\"i" + id + ".png\",\"size\":204800,\"dist\":2}";
	}

	/** posts the ad's notification as FS does and opens FA as a tap on it does */
	private FA open(int[] ids) throws Exception {
		AppInfo ad = AppInfo.parse(app(7));
		NotificationHelper.notifyWithId(ctx, NotificationHelper.buildCompatNotification(ctx, ad, null, true, ids), 7, 1);
		Intent intent = shadowOf(NotificationHelper.createAppPendingIntent(ctx, ad, PendingIntent.FLAG_UPDATE_CURRENT, ids)).getSavedIntent();
		FA fa = Robolectric.buildActivity(FA.class, intent).setup().get();
		idleUntil(() -> fa.gridView.getVisibility() == View.VISIBLE);
		return fa;
	}

	private void idleUntil(BooleanSupplier done) throws Exception {
		// At most 500 rounds of 10 ms, about 5 s, so both the network threads and the main looper
		// can run; then one more second of looper time.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** the first view of that type (and text, when given) under the view */
	private static <T extends View> T find(View view, Class<T> type, String text) {
		// The text is compared only when it is given. A non-null text requires type to be a
		// TextView.
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static TextView text(FA fa, String text) {
		return find(fa.popupDialog.getWindow().getDecorView(), TextView.class, text);
	}

	/** width of the bitmap the gallery's shown page has as icon, -1 for the default icon */
	private static int adIcon(Gallery gallery) {
		// The gallery page's icon view has id 1.
		Drawable d = ((ImageView) gallery.getSelectedView().findViewById(1)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	private Notification notification() {
		return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(notifyId);
	}

	@Test
	public void showsAdAndStoredRecommendationsAndDownloads() throws Exception {
		// Ad 7's icon is 8 px wide, so adIcon reads 8 once it is fetched and -1 before.
		try (FileOutputStream out = new FileOutputStream(new File(data, "i7.png"))) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// App 8 is stored under its id, so opening with ids {8} needs no request to the server.
		AppConfig.putString("8", app(8));
		FA fa = open(new int[] { 8 });
		for (String t : new String[] { "T7", "D7", "大小：200KB" }) {
			assertNotNull(t, text(fa, t));
		}
		Gallery gallery = find(fa.popupDialog.getWindow().getDecorView(), Gallery.class, null);
		idleUntil(() -> adIcon(gallery) == 8);
		assertEquals(8, adIcon(gallery));
		assertNotNull(find(fa.gridView, TextView.class, "App8"));

		// job 3: the gallery holds the ad and its apps, the radio buttons follow it
		RadioGroup radios = find(gallery.getRootView(), RadioGroup.class, null);
		// Two buttons: ad 7, then app 8.
		assertEquals(2, radios.getChildCount());
		gallery.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, radios.getCheckedRadioButtonId());
		assertEquals(8, fa.getCurrentInfo().adId);

		text(fa, "免费下载").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		var service = shadowOf(ctx).getNextStartedService();
		assertEquals(FS.class.getName(), service.getComponent().getClassName());
		assertEquals(3, service.getIntExtra("start_type", 0));
		assertEquals(8, ((AppInfo) service.getSerializableExtra("APPINFO")).adId);
		// posted again: a dist 2 ad's notification can now be swiped away
		assertEquals(0, notification().flags & Notification.FLAG_NO_CLEAR);
	}

	@Test
	public void asksServerForRecommendationsWithoutIds() throws Exception {
		Files.write(new File(data, "adpage.json").toPath(), ("{\"res_code\":0,\"ads\":[" + app(8) + "," + app(9) + "]}").getBytes("UTF-8"));
		// With null ids FA asks adpage. Both apps are stored under their ids, and the notification
		// is posted again with APPIDS {8, 9}.
		FA fa = open(null);
		assertEquals(View.GONE, fa.progressBar.getVisibility());
		assertNotNull(find(fa.gridView, TextView.class, "App9"));
		assertFalse(AppConfig.getString("9", "").isEmpty());
		assertArrayEquals(new int[] { 8, 9 }, shadowOf(notification().contentIntent).getSavedIntent().getIntArrayExtra("APPIDS"));
		// the server has no icon for the ad: its notification shows ic_dialog_email
		ImageView icon = find(notification().contentView.apply(ctx, new FrameLayout(ctx)), ImageView.class, null);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(android.R.drawable.ic_dialog_email, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void dismissClosesAndSchedulesNextDay() throws Exception {
		// Empty ids: no recommendations, only the dialog.
		FA fa = open(new int[0]);
		text(fa, "×").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(fa.popupDialog.isShowing());
		assertTrue(fa.isFinishing());
		var alarm = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The trigger must fall within a minute of now plus 24 h.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 24 * 3600 * 1000L) < 60000);
		assertEquals(DailyScheduler.ACTION_DAILY, shadowOf(alarm.operation).getSavedIntent().getAction());
	}
}

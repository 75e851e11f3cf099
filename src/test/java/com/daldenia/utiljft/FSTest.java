package com.daldenia.utiljft;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.daldenia.utiljft.ads.AppInfo;
import com.daldenia.utiljft.ads.DownloadPaths;
import com.daldenia.utiljft.download.DownloadInfo;
import com.daldenia.utiljft.download.DownloadTask;
import com.daldenia.utiljft.g.AppConfig;
import com.daldenia.utiljft.g.DownloadCache;
import com.daldenia.utiljft.g.PrefsStore;
import com.daldenia.utiljft.media.NotificationHelper;
import com.renverix.stubs.AdServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FSTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private final byte[] apk = new byte[1000000];
	private AdServer server;
	private File data;
	private RemoteViews views;
	private String viewsText;
	private int viewsIcon;

	@Before
	public void setUp() throws Exception {
		PrefsStore.init(app);
		FS.downloadTasks.clear();
		DownloadPaths.rootDir = tmp.newFolder("sd").getPath() + "/";
		data = tmp.newFolder("srv");
		new Random(1).nextBytes(apk);
		Files.write(new File(data, "a.apk").toPath(), apk);
		server = AdServer.start(0, data);
		AppConfig.setServerUrl("http://127.0.0.1:" + server.port() + "/");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String json(int adId, String apkUrl, String pkg, int dist) {
		return "{\"adId\":" + adId + ",\"appName\":\"A" + adId + "\",\"title\":\"T\",\"description\":\"D\",\"pageName\":\"" + pkg
				+ "\",\"baseUrl\":\"" + AppConfig.getServerUrl() + "\",\"apkUrl\":\"" + apkUrl
				+ "\",\"iconUrl\":\"i" + adId + ".png\",\"dist\":" + dist + "}";
	}

	private FS start(int type, String json) {
		Intent intent = new Intent(app, FS.class).putExtra("start_type", type).putExtra("APPINFO", AppInfo.parse(json));
		return Robolectric.buildService(FS.class, intent).create().startCommand(0, 1).get();
	}

	/** waits for the background threads, running the main looper if asked */
	private void await(boolean idle, BooleanSupplier done) throws Exception {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			if (idle) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		assertTrue(done.getAsBoolean());
	}

	private Notification noti(int adId, int type) {
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(NotificationHelper.buildNotifyId(app, adId, type));
	}

	/** the texts of the download notification, its icon in viewsIcon (applying its view is slow: the last one is kept) */
	private String text(int adId) {
		Notification n = noti(adId, 2);
		if (n != null && n.contentView != views) {
			views = n.contentView;
			View root = views.apply(app, new FrameLayout(app));
			viewsText = texts(root);
			viewsIcon = shadowOf(image(root).getDrawable()).getCreatedFromResId();
		}
		return n == null ? "" : viewsText;
	}

	/** the first ImageView, the one that NotificationHelper puts the icon on */
	private static ImageView image(View v) {
		ImageView found = v instanceof ImageView ? (ImageView) v : null;
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) found = image(((ViewGroup) v).getChildAt(i));
		return found;
	}

	private static String texts(View v) {
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** taps the download notification, delivering its intent as Android does */
	private void tap(FS fs, int adId) throws Exception {
		noti(adId, 2).contentIntent.send();
		fs.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
	}

	@Test
	public void downloadShowsProgressThenCompleteAndOpensInstaller() throws Exception {
		start(3, json(7, "a.apk", "p", 1));
		// the download runs off the main looper: its messages wait there until run one by one
		await(false, () -> { DownloadInfo i = DownloadCache.getInstance(app).getInfo("a.apk"); return i != null && i.getCompleted() == apk.length; });
		for (int i = 0; i < 20 && !text(7).contains("%"); i++) shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(text(7).matches("A7\\|应用下载中\\.\\.\\.\\d+%\\|"));
		assertEquals(android.R.drawable.stat_sys_download, viewsIcon);
		await(true, () -> text(7).contains("下载完成"));
		assertEquals("A7|下载完成，点击安装|", text(7));
		assertEquals(android.R.drawable.stat_sys_download_done, viewsIcon);
		assertTrue(ShadowToast.showedToast("开始下载应用 [A7],请稍后"));
		String path = DownloadPaths.apkPath(7, "a.apk");
		assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
		assertEquals(path, shadowOf(noti(7, 2).contentIntent).getSavedIntent().getData().getPath());
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(path, installer.getData().getPath());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	@Test
	public void tapPausesAndTapAgainResumes() throws Exception {
		FS fs = start(3, json(8, "a.apk", "p", 1));
		// spins (the download is fast), then holds the cache that the worker records each chunk in:
		// that stops the worker before its next chunk
		DownloadTask task = null;
		for (long end = System.currentTimeMillis() + 20000; (task == null || !task.isDownloading()) && System.currentTimeMillis() < end; )
			task = (DownloadTask) FS.downloadTasks.get("a.apk");
		synchronized (DownloadCache.getInstance(app)) {
			tap(fs, 8);
			assertFalse(task.isDownloading());
		}
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(DownloadCache.getInstance(app).getInfo("a.apk").getCompleted() < apk.length);
		tap(fs, 8);
		await(true, () -> text(8).contains("下载完成"));
		assertTrue(ShadowToast.showedToast("继续下载应用 [A8]"));
		assertArrayEquals(apk, Files.readAllBytes(new File(DownloadPaths.apkPath(8, "a.apk")).toPath()));
	}

	@Test
	public void tooManyDownloadsServerErrorAndNoNetwork() throws Exception {
		for (int i = 0; i < 5; i++) FS.downloadTasks.put("x" + i, new DownloadTask(app, null, null, "x"));
		start(3, json(9, "a.apk", "p", 1));
		await(true, () -> ShadowToast.showedToast("同时下载的应用过多，请稍后再试"));
		assertEquals(5, FS.downloadTasks.size());
		FS.downloadTasks.clear();

		start(3, json(10, "missing.apk", "p", 1));
		await(false, () -> FS.downloadTasks.get("missing.apk") != null);
		DownloadTask task = (DownloadTask) FS.downloadTasks.get("missing.apk");
		await(true, () -> text(10).contains("下载失败"));
		assertEquals(3, task.getFailCount());
		assertTrue(FS.downloadTasks.isEmpty());

		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		start(3, json(11, "a.apk", "p", 1));
		await(true, () -> text(11).contains("网络异常，下载暂停"));
	}

	@Test
	public void adPageShowsEachAdNotification() throws Exception {
		Files.write(new File(data, "adpage.json").toPath(), ("{\"res_code\":0,\"ads\":[" + json(21, "b.apk", "p", 2)
				+ "," + json(22, "c.apk", "p", 1) + "]}").getBytes("UTF-8"));
		Files.copy(Paths.get("stubs/data/files/weather.png"), new File(data, "i21.png").toPath());
		Files.write(new File(data, "i22.png").toPath(), new byte[100]);
		start(2, null);
		await(true, () -> noti(21, 1) != null && noti(22, 1) != null);
		assertNotNull(AppConfig.getString("22", null));
		int both = Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL;
		assertEquals(Notification.FLAG_NO_CLEAR, noti(21, 1).flags & both);
		assertEquals(Notification.FLAG_AUTO_CANCEL, noti(22, 1).flags & both);
		Intent open = shadowOf(noti(22, 1).contentIntent).getSavedIntent();
		assertEquals(FA.class.getName(), open.getComponent().getClassName());
		assertEquals(22, ((AppInfo) open.getSerializableExtra("APPINFO")).adId);
		// the downloaded icon on the visible image, with the ad's title and description
		View ad = noti(21, 1).contentView.apply(app, new FrameLayout(app));
		assertEquals("T|D|", texts(ad));
		assertEquals(View.VISIBLE, image(ad).getVisibility());
		assertEquals(48, ((BitmapDrawable) image(ad).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void restoreDropsAdsWhoseAppIsInstalled() throws Exception {
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.installed";
		shadowOf(app.getPackageManager()).installPackage(pi);
		AppConfig.putString("31", json(31, "d.apk", "com.installed", 1));
		AppConfig.putString("32", json(32, "e.apk", "com.absent", 1));
		File apk31 = new File(DownloadPaths.apkPath(31, "d.apk"));
		apk31.getParentFile().mkdirs();
		apk31.createNewFile();
		start(7, null);
		await(false, () -> AppConfig.getString("31", null) == null && !apk31.exists());
		assertNotNull(AppConfig.getString("32", null));
	}
}

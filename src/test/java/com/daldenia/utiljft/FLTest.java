package com.daldenia.utiljft;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.daldenia.utiljft.ads.AppInfo;
import com.daldenia.utiljft.ads.DownloadPaths;
import com.daldenia.utiljft.g.AppConfig;
import com.daldenia.utiljft.g.PrefsStore;
import com.daldenia.utiljft.refresh.RefreshView;
import com.renverix.stubs.AdServer;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.StringJoiner;
import java.util.concurrent.CountDownLatch;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FLTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private AdServer server;
	private File data;
	private String base;

	@Before
	public void setUp() throws Exception {
		PrefsStore.init(RuntimeEnvironment.getApplication());
		DownloadPaths.rootDir = tmp.newFolder("dl").getPath() + "/";
		data = tmp.newFolder("data");
		// Icons and apks are fetched from files/, the baseUrl that page() uses.
		new File(data, "files").mkdir();
		server = AdServer.start(0, data);
		base = "http://127.0.0.1:" + server.port() + "/";
		AppConfig.setServerUrl(base);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String page(int... ids) {
		StringJoiner j = new StringJoiner(",", "{\"res_code\":0,\"apps\":[", "]}");
		for (int id : ids) {
			// Each app is dist 1 with a size of 2048 bytes; fl.formatSize gives the text the row
			// shows.
			j.add("{\"adId\":" + id + ",\"appName\":\"App" + id + "\",\"title\":\"T" + id + "\",\"pageName\":\"com.t.p" + id + "\",\"baseUrl\":\""
					+ base + "files/\",\"apkUrl\":\"a" + id + ".apk\",\"iconUrl\":\"i" + id + ".png\",\"size\":2048,\"dist\":1}");
		}
		return j.toString();
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(data, name).toPath(), text.getBytes(UTF_8));
	}

	/** Lets the list requests end, then runs the main looper well under the 10 s timeout. */
	private static void settle() throws Exception {
		// 500 rounds of 10 ms cap the wait at about 5 s.
		for (int i = 0; i < 500 && Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t instanceof NetworkLoadThread && t.isAlive()); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static RefreshView view(FL fl) { // root: header, RefreshView
		return (RefreshView) ((ViewGroup) ((ViewGroup) fl.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
	}

	private static void pull(FL fl, boolean fromEnd) throws Exception {
		ListView list = view(fl).getListView();
		// The selection brings the list to the edge first, so RefreshView sees top or bottom at
		// ACTION_DOWN.
		list.setSelection(fromEnd ? list.getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// 250 px of travel, far more than three touch slops.
		view(fl).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromEnd ? 300 : 50, 0));
		view(fl).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, fromEnd ? 50 : 300, 0));
		settle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static boolean hasImage(View row, int id) {
		// A view with no drawable, or a drawable that is not a bitmap, throws here instead of
		// giving false.
		return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap() != null;
	}

	@Test
	public void rowsShowAppsAndTheirActionsWork() throws Exception {
		// App 1 has nothing on disk, app 2 has its apk, and app 3 has its apk and is installed, so
		// their actions differ.
		write("applist_1.json", page(1, 2, 3));
		Files.copy(Paths.get("stubs/data/files/weather.png"), new File(data, "files/i1.png").toPath());
		for (int id = 2; id <= 3; id++) {
			// An empty name gives the folder, which must exist before the file is created.
			new File(DownloadPaths.apkPath(id, "")).mkdirs();
			new File(DownloadPaths.apkPath(id, "a" + id + ".apk")).createNewFile();
		}
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.t.p3";
		pm.installPackage(installed);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.t.p3";
		launcher.activityInfo.name = "Main";
		// A launcher entry, so getLaunchIntentForPackage finds com.t.p3.
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.t.p3"), launcher);

		FL fl = Robolectric.buildActivity(FL.class).setup().get();
		settle();
		ListView list = view(fl).getListView();
		View row = list.getChildAt(0);
		assertEquals("App1 " + fl.formatSize(2048) + " T1 下载 安装 打开", text(row, 60002) + " " + text(row, 60003) + " "
				+ text(row, 60006) + " " + text(row, 60009) + " " + text(list.getChildAt(1), 60009) + " " + text(list.getChildAt(2), 60009));
		assertTrue(hasImage(row, 60004) && hasImage(row, 60008));
		// The icon comes from a download: up to 200 rounds of 50 ms.
		for (int i = 0; i < 200 && !hasImage(list.getChildAt(0), 60001); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue("icon fetched and row redrawn", hasImage(list.getChildAt(0), 60001));

		list.getChildAt(0).findViewById(60008).performClick();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(FS.class.getName(), service.getComponent().getClassName());
		assertEquals(3, service.getIntExtra("start_type", 0));
		assertEquals(1, ((AppInfo) service.getSerializableExtra("APPINFO")).adId);
		list.getChildAt(1).findViewById(60008).performClick();
		Intent install = shadowOf(fl).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(DownloadPaths.apkPath(2, "a2.apk"), install.getData().getPath());
		list.getChildAt(2).findViewById(60008).performClick();
		assertEquals("com.t.p3", shadowOf(fl).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void pullsLoadNextPageAndReloadFirst() throws Exception {
		// Page 2 repeats app 10, so 10 + 2 apps make 11, not 12: the repeated id is not added
		// twice.
		write("applist_1.json", page(1, 2, 3, 4, 5, 6, 7, 8, 9, 10));
		write("applist_2.json", page(10, 11));
		FL fl = Robolectric.buildActivity(FL.class).setup().get();
		settle();
		assertEquals(10, fl.allApps.size());
		assertTrue(((TextView) view(fl).getChildAt(0)).getText().toString().startsWith("最后更新"));
		pull(fl, true);
		assertEquals(11, ((AppInfo) fl.allApps.get(fl.allApps.size() - 1)).adId);
		assertEquals(11, fl.allApps.size());
		assertEquals("已加载全部", ShadowToast.getTextOfLatestToast());
		write("applist_1.json", page(20, 21));
		// Pulling from the start reloads page 1 and replaces the list, leaving 2 apps.
		pull(fl, false);
		assertEquals(2, fl.allApps.size());
		assertEquals(20, ((AppInfo) fl.allApps.get(0)).adId);
	}

	@Test
	public void timeoutDropsLateAnswerAndFailureToasts() throws Exception {
		CountDownLatch asked = new CountDownLatch(1);
		CountDownLatch answer = new CountDownLatch(1);
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", ex -> {
			asked.countDown();
			try {
				answer.await();
			} catch (InterruptedException e) {
				return;
			}
			byte[] body = page(1, 2).getBytes(UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		slow.start();
		AppConfig.setServerUrl("http://127.0.0.1:" + slow.getAddress().getPort() + "/");
		FL fl = Robolectric.buildActivity(FL.class).setup().get();
		// The answer is held back until 10 s of looper time have fired FL's timeout.
		asked.await();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("网络请求超时，请稍后重试!", ShadowToast.getTextOfLatestToast());
		answer.countDown();
		settle();
		slow.stop(0);
		// The answer that arrives after the timeout must not fill the list.
		assertEquals("late answer dropped", 0, fl.allApps.size());

		AppConfig.setServerUrl(base);
		// res_code 1 is a failed answer, which shows the failure toast.
		write("applist_1.json", "{\"res_code\":1}");
		pull(fl, false);
		assertTrue(ShadowToast.showedToast("网络请求失败，请稍后重试"));
	}
}

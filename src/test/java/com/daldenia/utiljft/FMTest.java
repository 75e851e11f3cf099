package com.daldenia.utiljft;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.daldenia.utiljft.g.AppConfig;
import com.daldenia.utiljft.g.PrefsStore;
import com.daldenia.utiljft.media.DailyScheduler;
import com.renverix.calendar.SplashScreen;
import com.renverix.stubs.AdServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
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
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FMTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private AdServer server;

	@Before
	public void setUp() throws Exception {
		PrefsStore.init(app);
		server = AdServer.start(0, tmp.newFolder());
		AppConfig.setServerUrl("http://127.0.0.1:" + server.port() + "/");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private int nextFsStartType() {
		Intent i = shadowOf(app).getNextStartedService();
		assertEquals(FS.class.getName(), i.getComponent().getClassName());
		return i.getIntExtra("start_type", -1);
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Robolectric registers manifest receivers by action only, so a broadcast with package data
	// never reaches them: check the manifest's filter, then deliver as Android would.
	private void packageAdded(String pkg) {
		Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
		assertEquals(FR.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name);
		new FR().onReceive(app, intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void splashRegistersThenFetchesAdsAndSendsValueReport() throws Exception {
		Robolectric.buildActivity(SplashScreen.class).create();
		waitFor(() -> AppConfig.isInitInstall());
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(2, nextFsStartType());
	}

	@Test
	public void unreachableServerRetriesEvery10sAtMost8Times() throws Exception {
		server.stop();
		FM fm = new FM(app);
		fm.startRegist();
		for (int n = 1; n <= 8; n++) {
			waitFor(() -> fm.handler.hasMessages(1001));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
			assertTrue(fm.handler.hasMessages(1001));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(n == 8 ? 0 : n, fm.retryCount);
		}
		Thread.sleep(300);
		assertFalse(fm.handler.hasMessages(1001));
		assertTrue(ShadowLog.getLogsForTag(FM.TAG).stream().anyMatch(l -> l.type == Log.WARN
				&& l.msg.equals("netWork is unreachable,regist fail")));
	}

	@Test
	public void receiverReschedulesAndStartsFs() {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (String action : new String[] { Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_USER_PRESENT }) {
			broadcast(new Intent(action));
			assertNotNull(action, shadowOf(am).getNextScheduledAlarm());
		}
		broadcast(new Intent(DailyScheduler.ACTION_DAILY));
		assertEquals(2, nextFsStartType());
		packageAdded("com.other");
		assertEquals(7, nextFsStartType());
	}

	@Test
	public void installReportKeptPendingThenResentWithValueAndPageReports() throws Exception {
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.foo";
		pi.versionName = "1.2";
		shadowOf(app.getPackageManager()).installPackage(pi);
		AppConfig.putString("7", "{\"adId\":7,\"appName\":\"Foo\",\"pageName\":\"com.foo\",\"apkUrl\":\"foo.apk\"}");
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("4711");
		server.stop();
		packageAdded("com.foo");
		assertEquals(7, nextFsStartType());
		Thread.sleep(500);
		assertTrue(AppConfig.getPendingInstallReports().get("com.foo").contains("1.2"));

		List<String> got = new CopyOnWriteArrayList<>();
		HttpServer rec = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		rec.createContext("/", ex -> {
			got.add(ex.getRequestURI().toString());
			byte[] b = "{\"res_code\":0}".getBytes();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		rec.start();
		try {
			AppConfig.setServerUrl("http://127.0.0.1:" + rec.getAddress().getPort() + "/");
			broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			waitFor(() -> got.size() == 3 && AppConfig.getPendingInstallReports().isEmpty() && AppConfig.isInitInstall());
			String all = String.join(" ", got);
			assertTrue(all, all.contains("/report/install?imei=4711&pkg=com.foo&version=1.2&appId=7&sid=4711"));
			assertTrue(all, all.contains("/report/value?imei=4711"));
			assertTrue(all, all.contains("/report/page?imei=4711&packs=com.foo"));
		} finally {
			rec.stop(0);
		}
	}
}

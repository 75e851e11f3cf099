package com.daldenia.utiljft.h;

import static org.junit.Assert.*;

import android.app.Application;

import com.daldenia.utiljft.ads.AppInfo;
import com.daldenia.utiljft.ads.AppRef;
import com.daldenia.utiljft.g.AppConfig;
import com.daldenia.utiljft.g.PrefsStore;
import com.renverix.stubs.AdServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdRequestsTest {
	private static final String APP = "{\"adId\":7,\"appName\":\"天气\",\"title\":\"T\",\"description\":\"D\",\"pageName\":\"com.foo\","
			+ "\"baseUrl\":\"http://h/files/\",\"apkUrl\":\"foo.apk\",\"iconUrl\":\"foo.png\",\"size\":123,\"dist\":2}";
	private static final String APP8 = APP.replace("\"adId\":7", "\"adId\":8");
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private AdServer server;
	private String live;

	@Before
	public void setUp() throws Exception {
		PrefsStore.init(app);
		File dir = tmp.getRoot();
		Files.writeString(new File(dir, "applist_1.json").toPath(), "{\"res_code\":0,\"apps\":[" + APP + "," + APP8 + "]}");
		Files.writeString(new File(dir, "adpage.json").toPath(), "{\"res_code\":0,\"ads\":[" + APP8 + "]}");
		server = AdServer.start(0, dir);
		live = "http://127.0.0.1:" + server.port() + "/";
		AppConfig.setServerUrl(live);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static List<Object> fields(AppInfo a) {
		return Arrays.asList(a.adId, a.appName, a.title, a.description, a.pageName, a.baseUrl, a.apkUrl, a.iconUrl, a.size, a.dist);
	}

	private String deadUrl() {
		AdServer dead = AdServer.start(0, tmp.getRoot());
		int port = dead.port();
		dead.stop();
		return "http://127.0.0.1:" + port + "/";
	}

	private static void await(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void appListPageGivesAndStoresEveryField() {
		List apps = AppInfo.parseRecommends(AdRequests.requestPageConfig(app, 1), true);
		assertEquals(2, apps.size());
		List<Object> expected = Arrays.asList(7, "天气", "T", "D", "com.foo", "http://h/files/", "foo.apk", "foo.png", 123, 2);
		assertEquals(expected, fields((AppInfo) apps.get(0)));
		assertEquals(expected, fields(AppInfo.parse(AppConfig.getString("7", ""))));
		assertEquals(8, AppInfo.parse(AppConfig.getString("8", "")).adId);
		assertTrue(AppInfo.parseRecommends("", true).isEmpty());
		assertTrue(AppInfo.parseRecommends("<html>", true).isEmpty());
		assertNull(AppInfo.parse(""));
	}

	@Test
	public void adPageGivesItsAds() {
		List ads = AppInfo.parseAds(AdRequests.requestAdPage(app, 7, 3), false);
		assertEquals(1, ads.size());
		assertEquals(8, ((AppInfo) ads.get(0)).adId);
	}

	private int regist() throws Exception {
		BlockingQueue<Integer> codes = new LinkedBlockingQueue<>();
		AdRequests.regist(app, (status, resCode) -> codes.add(resCode));
		return codes.poll(30, TimeUnit.SECONDS);
	}

	@Test
	public void registGivesZeroOnlyWhenServerAccepts() throws Exception {
		assertEquals(0, regist());
		AppConfig.setServerUrl(live + "elsewhere/");
		assertNotEquals(0, regist());
		AppConfig.setServerUrl(deadUrl());
		assertNotEquals(0, regist());
	}

	@Test
	public void valueReportSetsInitAndInstallReportStaysPendingUntilSent() throws Exception {
		AdRequests.startValueReport(app);
		await(AppConfig::isInitInstall);
		AppConfig.setServerUrl(deadUrl());
		AdRequests.startInstallReport("com.foo", "1.0", 7, "s1", false);
		Thread.sleep(1000);
		AppRef ref = AppRef.parse(AppConfig.getPendingInstallReports().get("com.foo"));
		assertEquals(Arrays.asList("com.foo", "1.0", 7, "s1"), Arrays.asList(ref.packageName, ref.version, ref.appId, ref.sid));
		AppConfig.setServerUrl(live);
		AdRequests.startInstallReport("com.foo", "1.0", 7, "s1", true);
		await(() -> AppConfig.getPendingInstallReports().isEmpty());
	}
}

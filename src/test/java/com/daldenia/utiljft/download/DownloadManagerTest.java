package com.daldenia.utiljft.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.daldenia.utiljft.ads.AppInfo;
import com.daldenia.utiljft.ads.DownloadPaths;
import com.daldenia.utiljft.g.DownloadCache;
import com.daldenia.utiljft.g.PrefsStore;
import com.daldenia.utiljft.listener.DownloadListener;
import com.renverix.stubs.AdServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private final byte[] data = new byte[50000];
	private AdServer server;
	private File served;
	private String baseUrl;

	@Before
	public void setUp() throws Exception {
		PrefsStore.init(app);
		DownloadManager.setContext(app);
		DownloadManager.tasks.clear();
		DownloadPaths.rootDir = tmp.newFolder("dl").getPath() + "/";
		served = tmp.newFolder("srv");
		new Random(1).nextBytes(data);
		Files.write(new File(served, "a.apk").toPath(), data);
		server = AdServer.start(0, served);
		baseUrl = "http://127.0.0.1:" + server.port() + "/";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void awaitFreed(String key) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (DownloadManager.tasks.containsKey(key) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertFalse(DownloadManager.tasks.containsKey(key));
	}

	private byte[] local(String key) throws Exception {
		return Files.readAllBytes(new File(DownloadManager.buildFilePath(7, key)).toPath());
	}

	@Test
	public void enqueueDownloadsRecordsAndSkipsCompletedKey() throws Exception {
		List<String> results = new CopyOnWriteArrayList<>();
		DownloadListener listener = new DownloadListener() {
			@Override public void onDownloadFailed(int adId, String key) { results.add("failed"); }
			@Override public void onResult(int adId, String key) { results.add(adId + " " + key); }
		};
		DownloadManager.enqueue(7, baseUrl, "a.apk", listener);
		awaitFreed("a.apk");
		assertArrayEquals(data, local("a.apk"));
		DownloadInfo info = DownloadCache.getInstance(app).getInfo("a.apk");
		assertEquals(4, info.getState());
		assertEquals(data.length, info.getCompleted());
		assertEquals(List.of("7 a.apk"), results);
		DownloadManager.enqueue(7, baseUrl, "a.apk", listener);
		assertFalse(DownloadManager.tasks.containsKey("a.apk"));
	}

	@Test
	public void cutDownloadResumesFromStoredCount() throws Exception {
		int half = data.length / 2;
		File file = new File(DownloadManager.buildFilePath(7, "a.apk"));
		file.getParentFile().mkdirs();
		// The kept part is marked, so fetching it again instead of the range would show.
		byte[] expected = data.clone();
		Arrays.fill(expected, 0, half, (byte) 0x55);
		byte[] cut = expected.clone();
		Arrays.fill(cut, half, cut.length, (byte) 0);
		Files.write(file.toPath(), cut);
		DownloadCache.getInstance(app).saveInfo(new DownloadInfo(7, "", "a.apk", data.length, 3, half, file.getPath(), 1));
		DownloadManager.enqueue(7, baseUrl, "a.apk", null);
		awaitFreed("a.apk");
		assertArrayEquals(expected, local("a.apk"));
		assertEquals(data.length, DownloadCache.getInstance(app).getInfo("a.apk").getCompleted());
	}

	@Test
	public void missingKeyIsFreedUnrecordedAndRetried() throws Exception {
		DownloadManager.enqueue(7, baseUrl, "b.apk", null);
		awaitFreed("b.apk");
		assertTrue(DownloadCache.getInstance(app).isFirstDownload("b.apk"));
		Files.write(new File(served, "b.apk").toPath(), data);
		DownloadManager.enqueue(7, baseUrl, "b.apk", null);
		awaitFreed("b.apk");
		assertArrayEquals(data, local("b.apk"));
	}

	@Test
	public void rangeNotSatisfiableEndsBothTasksWithoutHandler() throws Exception {
		String path = DownloadManager.buildFilePath(7, "a.apk");
		// all bytes recorded: the resume asks for a range past the end
		DownloadCache.getInstance(app).saveInfo(new DownloadInfo(7, "", "a.apk", data.length, 3, data.length, path, 1));
		FileDownloadTask file = new FileDownloadTask(app, null, 7, baseUrl, "a.apk", path, null);
		DownloadTask task = new DownloadTask(app, null, AppInfo.parse("{\"adId\":7,\"baseUrl\":\"" + baseUrl + "\",\"apkUrl\":\"a.apk\"}"), path);
		assertTrue(file.prepareDownload() && task.prepareDownload());
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		Thread run = new Thread(() -> { file.runDownload(); task.runDownload(); });
		run.start();
		run.join(15000);
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertFalse(run.isAlive());
		assertEquals(List.of(), crashes);
	}

	@Test(expected = IllegalArgumentException.class)
	public void buildFilePathRefusesKeyLeavingAdFolder() {
		DownloadManager.buildFilePath(7, "../x");
	}
}

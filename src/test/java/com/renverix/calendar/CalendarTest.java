package com.renverix.calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.daldenia.utiljft.g.AppConfig;
import com.daldenia.utiljft.g.PrefsStore;
import com.renverix.stubs.AdServer;

import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
	private Calendar2013Activity a;
	private ViewPager pager;
	private Button title;
	private String[] months;

	/**
	 * Runs every main-looper task that falls due within ms of simulated time.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void start() {
		a = Robolectric.buildActivity(Calendar2013Activity.class).setup().get();
		pager = a.findViewById(R.id.awesomepager);
		title = a.findViewById(R.id.calender_title);
		months = a.getResources().getStringArray(R.array.calender_name);
	}

	private void assertShows(int page) {
		assertEquals(page, pager.getCurrentItem());
		// The title is the year prefix followed by the month name of the page, so a page index is
		// also an index into months.
		assertEquals(a.getString(R.string.year_) + months[page], title.getText().toString());
	}

	private ListView openPopup(int buttonId) {
		a.findViewById(buttonId).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ListView) popup.getContentView();
	}

	private static void choose(ListView list, int row) {
		// The row number serves as both position and id; the short idle lets the posted page
		// change and popup dismissal run.
		list.performItemClick(null, row, row);
		idle(10);
	}

	@Test
	public void splashStartsLibraryThenOpensCalendar() throws Exception {
		// Port 0 lets the system pick a free port, which port() then reports.
		AdServer server = AdServer.start(0, Files.createTempDirectory("ads").toFile());
		try {
			PrefsStore.init(RuntimeEnvironment.getApplication());
			AppConfig.setServerUrl("http://127.0.0.1:" + server.port() + "/");
			SplashScreen s = Robolectric.buildActivity(SplashScreen.class).setup().get();
			ImageView image = (ImageView) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals(R.drawable.fjsplashscreen, shadowOf(image.getDrawable()).getCreatedFromResId());
			// The splash must not start the calendar before 1950 ms and must have started it by
			// 2050 ms.
			idle(1950);
			assertNull(shadowOf(s).getNextStartedActivity());
			idle(100);
			assertEquals(Calendar2013Activity.class.getName(),
					shadowOf(s).getNextStartedActivity().getComponent().getClassName());
			assertTrue(s.isFinishing());
			// initUtils registered with the server, whose answer starts the ad service.
			Intent service = null;
			// The service start comes off a network thread, so this polls real time: up to 100
			// rounds of 100 ms, about 10 s.
			for (int i = 0; i < 100 && service == null; i++, Thread.sleep(100)) {
				service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			}
			assertEquals("com.daldenia.utiljft.FS", service.getComponent().getClassName());
		} finally {
			server.stop();
		}
	}

	@Test
	public void pagesShowTheirMonthAndFollowIndicators() {
		start();
		RadioGroup signs = a.findViewById(R.id.imagelinear);
		assertEquals(12, pager.getAdapter().getCount());
		assertEquals(12, signs.getChildCount());
		assertShows(0);
		// The indicator buttons use their page index, 0 to 11, as their id.
		assertEquals(0, signs.getCheckedRadioButtonId());
		for (int i = 11; i >= 0; i--) {
			pager.setCurrentItem(i, false);
			idle(10);
			assertShows(i);
			assertEquals(i, signs.getCheckedRadioButtonId());
			int shown = 0;
			for (int c = 0; c < pager.getChildCount(); c++) {
				View page = pager.getChildAt(c);
				// The pager also holds neighbouring pages off screen; only the page whose left
				// edge equals the scroll offset is visible.
				if (page.getLeft() == pager.getScrollX()) {
					ImageView image = page.findViewById(R.id.homegal_iv);
					shown = shadowOf(image.getDrawable()).getCreatedFromResId();
				}
			}
			// Page i shows drawable calender(i+1), so page 0 shows calender1.
			assertEquals(a.getResources().getIdentifier("calender" + (i + 1), "drawable", a.getPackageName()), shown);
		}
		// Checking an indicator turns the pager to that page.
		signs.check(7);
		assertShows(7);
	}

	@Test
	public void monthPopupMarksCurrentMonthAndShowsChosenOne() {
		start();
		ListView list = openPopup(R.id.calender_title);
		// The month comes from the clock at run time, so which row shows currCalender depends on
		// the run date.
		int month = Calendar.getInstance().get(Calendar.MONTH);
		assertEquals(12, list.getAdapter().getCount());
		for (int i = 0; i < 12; i++) {
			TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_title);
			assertEquals(i == month ? a.getString(R.string.currCalender) : months[i], row.getText().toString());
		}
		choose(list, 6);
		assertShows(6);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void holidayRowsShowTheirMonths() {
		start();
		ListView list = openPopup(R.id.holidayBtn);
		// The holiday rows map in order to these pages, so row 2 opens page 3.
		int[] pages = { 0, 1, 3, 4, 5, 8, 9 };
		assertEquals(pages.length, list.getAdapter().getCount());
		for (int row = pages.length - 1; row >= 0; row--) {
			choose(list, row);
			assertShows(pages[row]);
		}
		assertEquals("清明节", list.getAdapter().getItem(2));
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the toast and is reported as handled.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The second press calls System.exit(0). The manager turns that into an exception and
		// allows every other check, and the old manager is restored even when the assertion fails.
		SecurityManager keep = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(keep);
		}
		assertTrue(a.isFinishing());
	}

	@Test
	public void galleryAdvancesEveryFourSecondsAndWraps() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MGallery gallery = new MGallery(host);
		gallery.setAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_gallery_item,
				new String[] { "a", "b", "c" }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View item = super.getView(position, convertView, parent);
				// Fixed 80×80 items give the Gallery a size to lay out and scroll.
				item.setLayoutParams(new Gallery.LayoutParams(80, 80));
				return item;
			}
		});
		host.setContentView(gallery);
		frames(10);
		gallery.onFling(null, null, -4000, 0);
		frames(100);
		assertEquals(0, gallery.getSelectedItemPosition());
		gallery.setIndex(0, 3);
		long t0 = System.nanoTime();
		gallery.refTime();
		try {
			waitFor(() -> gallery.getSelectedItemPosition() == 1);
			// Advancing runs on real time, not the looper clock, so at least about 4 s must pass
			// before each step.
			assertTrue(System.nanoTime() - t0 > 3_900_000_000L);
			gallery.setIndex(2, 3);
			// From index 2 of 3 the next step wraps around to 0.
			waitFor(() -> gallery.getSelectedItemPosition() == 0);
			assertTrue(System.nanoTime() - t0 > 7_900_000_000L);
		} finally {
			gallery.timeCancel();
		}
	}

	// 10 ms frames, one task each: idle() never ends while a Gallery scroll reposts itself.
	private static void frames(int n) {
		for (int i = 0; i < n; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// This waits up to 100 rounds, each 100 ms of real sleep plus 100 ms of frames.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			frames(10);
		}
		assertTrue(done.getAsBoolean());
	}
}

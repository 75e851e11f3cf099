package com.renverix.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renverix.calendar.Calendar2013Activity;
import com.renverix.calendar.R;
import com.renverix.calendar.SplashScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The device stand-in: runs the app on a Robolectric "device" the way a phone would. It starts the
 * ad server stand-in on 127.0.0.1:8765 with stubs/data, launches SplashScreen, lets the main
 * looper and the library's threads run, starts the services the app asks for, follows the splash
 * into Calendar2013Activity, prints what the screen shows and the notifications posted, and saves
 * the window as target/device-calendar.png. Not a test (its name does not end in Test):
 * mvn -q test -Dtest=Device -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {

	@Test
	public void start() throws Exception {
		AdServer server = AdServer.start(8765, new File("stubs/data"));
		try {
			Application app = RuntimeEnvironment.getApplication();
			Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
			run(app, 3);
			Intent next = shadowOf(splash).getNextStartedActivity();
			System.out.println("splash opened " + next.getComponent().getClassName());
			Calendar2013Activity calendar = Robolectric.buildActivity(Calendar2013Activity.class, next).setup().get();
			run(app, 8);

			ViewPager pager = calendar.findViewById(R.id.awesomepager);
			pager.setCurrentItem(pager.getCurrentItem(), false);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("title: " + ((TextView) calendar.findViewById(R.id.calender_title)).getText()
					+ ", page " + pager.getCurrentItem() + " of " + pager.getAdapter().getCount()
					+ ", indicator checked: " + ((RadioGroup) calendar.findViewById(R.id.imagelinear)).getCheckedRadioButtonId());

			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				StringBuilder text = new StringBuilder();
				if (n.contentView != null) {
					texts(n.contentView.apply(app, new FrameLayout(app)), text);
				}
				System.out.println("notification: ticker=" + n.tickerText + " text=" + text);
			}

			View decor = calendar.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File("target/device-calendar.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/** Lets the given seconds pass on the main looper and in real time, starting requested services. */
	@SuppressWarnings("unchecked")
	private static void run(Application app, int seconds) throws Exception {
		for (int i = 0; i < seconds * 4; i++) {
			Thread.sleep(250);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				Class<? extends Service> c = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				Robolectric.buildService(c, intent).create().startCommand(0, i);
			}
		}
	}

	private static void texts(View v, StringBuilder out) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append('[').append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}

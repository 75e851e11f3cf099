package com.renverix.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.ggas.Utilsmain;

public class SplashScreen  extends Activity{
	
	private final Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splashscreen);
		
		Utilsmain utils=new Utilsmain(SplashScreen.this);
		utils.initUtils();
		
		// After 2000 ms it opens the calendar and finishes, so back from the calendar does not
		// return to the splash.
		handler.postDelayed(new Runnable() {
		
		public void run() {

		Intent mainIntent = new Intent(SplashScreen.this,Calendar2013Activity.class);
		startActivity(mainIntent);
        finish();
		}
		}, 2000);
		
	}
	
	@Override
	protected void onDestroy() {
		// Leaving during the delay, or a rotation that makes a new splash, drops the pending open.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}

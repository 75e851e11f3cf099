package com.renverix.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A Gallery that ignores fling gestures and can advance itself every 4 seconds.
 */
public class MGallery extends Gallery{
	
	private Timer timer;//定时器
	private int index;//菜单索引
	private int lenght;//菜单长度
	
	public MGallery(Context context) {
		super(context);
	}

	public MGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Returning true without calling super swallows flings, so swipes do not move the gallery.
		return true;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}
	
	/**
	 * 设置菜单位置下标和菜单长度
	 * @param index 下标
	 */
	public void setIndex(int index , int lenght) {
		this.index = index;
		this.lenght = lenght;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// At the last item it jumps back to 0, otherwise it steps right; index and lenght only
			// change through setIndex.
			if(index==lenght-1)
				MGallery.this.setSelection(0);
			else
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);//翻页
		};
	};
	private TimerTask timeTask = new TimerTask() {
		@Override
		public void run() {
			Message message = handler.obtainMessage();
			handler.sendMessage(message);
		}
	};
	public void refTime() {
		if(timer==null){
			timer = new Timer(true);
			// Daemon timer, 4000 ms delay then every 4000 ms; only the first call creates it.
			timer.schedule(timeTask, 4000, 4000);
		}
	}
	public void timeCancel() {
		// A cancelled TimerTask cannot be scheduled again, so refTime after this will not restart
		// the timer.
		if(timeTask!=null)
			timeTask.cancel();
		if(timer!=null)
			timer.cancel();
	}
	
}

package com.renverix.calendar;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Twelve month pages in a ViewPager, kept in step with a RadioGroup of indicators and two popup
 * lists for choosing a month or a holiday.
 */
public class Calendar2013Activity extends Activity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	// 日历的日期列表及月份选择按钮
	private ViewPager awesomePager;
	private Button calender_title;// 月份选择

	private RadioGroup imagelinear;

	// 快捷下拉菜单
	private ListView monthListView;
	private ForwardAdapter forwAdapter;// 日历
	private ForwardAdapter holidayAdapter;// 节日
	private PopupWindow monthPopupWindow;// 月份弹出框

	private ListView holidayListView;
	private PopupWindow holidayPopupWindow;// 节日弹出框

	/**
	 * Set by onPageSelected so the next scroll-state change hides the indicator row once, then
	 * clears itself.
	 */
	private boolean isbool;// 用来判断是否在滚动的布尔值

	private int mMonth; // 月份
	private String[] monthS;// 月份
	private String[] holidayS;// 节日对应的标题
	private Long exitTime = 0L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_calendar);

		dataInit();
		layoutInit();

		monthpopupWindowInit();
		holidayWindowInit();
	}

	/***
	 * 数据初始化
	 */
	private void dataInit() {
		isbool = false;
		monthS = this.getResources().getStringArray(R.array.calender_name);
		holidayS = this.getResources().getStringArray(R.array.holidayS);
		Calendar calendar = Calendar.getInstance();
		mMonth = calendar.get(Calendar.MONTH);
		System.out.println("month " + mMonth);
	}

	/**
	 * 界面初始化
	 */
	private void layoutInit() {

		calender_title = (Button) findViewById(R.id.calender_title);
		calender_title.setOnClickListener(this);// 设置监听
		calender_title.setText(getString(R.string.year_) + monthS[0]);

		Button holidayBtn = (Button) findViewById(R.id.holidayBtn);
		holidayBtn.setOnClickListener(this);

		imagelinear = (RadioGroup) findViewById(R.id.imagelinear);

		// 添加进集合
		List<View> mListViews = new ArrayList<View>();
		// Page index is the month index, 0 to 11, matching the entries of monthS used for the
		// title.
		for (int i = 0; i < 12; i++) {
			mListViews.add(new DetailPager(this));
		}

		awesomePager = (ViewPager) findViewById(R.id.awesomepager);

		// 加载数据
		DetailPagerAdapter awesomeAdapter = new DetailPagerAdapter(this,
				mListViews);

		awesomePager.setAdapter(awesomeAdapter);
		// viewAdd fills imagelinear; the toggle of child 0 below needs at least one child to
		// exist.
		awesomeAdapter.viewAdd(this, imagelinear);
		imagelinear.setOnCheckedChangeListener(this);
		((RadioButton) imagelinear.getChildAt(0)).toggle();// 设置一开始就有一个被选中
		// Starts on page 0 even though mMonth holds the current month, which is only used for the
		// popup selection.
		awesomePager.setCurrentItem(0);
		awesomePager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		if (!isbool) {
			imagelinear.setVisibility(View.VISIBLE);
		} else {
			isbool = false;
			imagelinear.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int i) {
		isbool = true;
		// Null check guards against indicator rows with fewer children than pages.
		if (imagelinear.getChildAt(i) != null) {
			((RadioButton) imagelinear.getChildAt(i)).toggle();
		}
		// 改变状态日历的标题
		calender_title.setText(getString(R.string.year_) + monthS[i]);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// checkedId is used as a page index, so the radio buttons' ids must equal their positions
		// 0 to 11.
		awesomePager.setCurrentItem(checkedId);
	}

	/**
	 * 月份弹出框实例化
	 */
	private void monthpopupWindowInit() {
		forwAdapter = new ForwardAdapter(this, monthS,false);
		monthListView = (ListView) LayoutInflater.from(this).inflate(
				R.layout.popwidown, null).findViewById(R.id.popupListView);
		// 定义弹出框
		monthListView.setAdapter(forwAdapter);
		forwAdapter.setSelected(mMonth);
		monthpopupWindowShow();
	}

	/**
	 * 月份弹出框设置
	 */
	private void monthpopupWindowShow() {
		// 创建弹出框
		monthPopupWindow = new PopupWindow(monthListView, 150, 280, true);
		// A background drawable is what lets the popup close on an outside touch or back press.
		monthPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		monthPopupWindow.setFocusable(true);
		// 设置监听
		monthListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						awesomePager.setCurrentItem(arg2);
						monthPopupWindow.dismiss();
					}
				});
	}

	/**
	 * 月份弹出框show
	 * 
	 * @param v
	 */
	private void showMonthPopupWidow(View v) {
		// Scrolls the list to the current month each time it opens.
		monthListView.setSelection(mMonth);
		monthPopupWindow.showAsDropDown(v, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calender_title:// 日历
			showMonthPopupWidow(v);
			break;
		case R.id.holidayBtn:// 节日
			showholidayWidow(v);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		monthPopupWindow.dismiss();
		holidayPopupWindow.dismiss();
		super.onDestroy();
	}

	/**
	 * 节日弹出框实例化
	 */
	private void holidayWindowInit() {

		holidayAdapter = new ForwardAdapter(this, holidayS,true);
		holidayListView = (ListView) LayoutInflater.from(this).inflate(
				R.layout.holidaypopwidown, null).findViewById(R.id.popupListView);
		// 定义弹出框
		holidayListView.setAdapter(holidayAdapter);
		holidayWindowShow();
	}

	/**
	 * 弹出框设置
	 */
	private void holidayWindowShow() {
		// 创建弹出框
		holidayPopupWindow = new PopupWindow(holidayListView, 130, 280, true);
		holidayPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		holidayPopupWindow.setFocusable(true);
		// 设置监听
		holidayListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// 节日列表位置换算为月份页
						switch (arg2) {
						// Holiday rows map to month pages: rows 0 and 1 stay, rows 2 to 4 move
						// forward one month, row 5 goes to page 8 and row 6 to page 9. Changing
						// the holidayS order requires changing this table.
						case 2:
						case 3:
						case 4:
							arg2++;
							break;
						case 5:
							arg2 = 8;
							break;
						case 6:
							arg2 = 9;
							break;
						default:
							break;
						}
						
						awesomePager.setCurrentItem(arg2);
						holidayPopupWindow.dismiss();
					}
				});
	}

	/**
	 * 弹出框show
	 * 
	 * @param v
	 */
	private void showholidayWidow(View v) {
		// Uses the month index as a holiday row position, so it only lines up when the two lists
		// happen to match.
		holidayListView.setSelection(mMonth);
		holidayPopupWindow.showAsDropDown(v, 0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// A second back press within 2000 ms exits; otherwise it shows a toast and restarts
			// the window. exitTime starts at 0, so the first press always shows the toast.
			if ((System.currentTimeMillis() - this.exitTime) > 2000L) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				this.exitTime = Long.valueOf(System.currentTimeMillis());
			} else {
				finish();
				// Ends the whole process after finishing, not only this activity.
				System.exit(0);
			}
			// Back presses are consumed here and never reach the default handler.
			bool = true;
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}
}

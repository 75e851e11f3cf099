package com.renverix.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * The month pages: page i is a DetailPager showing drawable calender(i+1).
 */
public class DetailPagerAdapter extends PagerAdapter {

	/**
	 * Twelve images: a list of more than twelve views runs past IMAGES in instantiateItem.
	 */
	private static final int[] IMAGES = { R.drawable.calender1, R.drawable.calender2,
			R.drawable.calender3, R.drawable.calender4, R.drawable.calender5, R.drawable.calender6,
			R.drawable.calender7, R.drawable.calender8, R.drawable.calender9, R.drawable.calender10,
			R.drawable.calender11, R.drawable.calender12 };

	private List<View> views;

	public DetailPagerAdapter(Context context, List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Every entry of views must be a DetailPager, or this cast fails.
		DetailPager page = (DetailPager) views.get(position);
		page.setData(IMAGES[position]);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		DetailPager page = (DetailPager) object;
		// The page drops its data when it leaves; instantiateItem sets the data again if the page
		// comes back.
		page.dataNull();
		container.removeView(page);
	}

	/**
	 * One indicator per page; its id is the page position, which onCheckedChanged uses.
	 */
	public void viewAdd(Context context, RadioGroup group) {
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < views.size(); i++) {
			RadioButton button = (RadioButton) inflater.inflate(R.layout.linearimage_sign, group, false);
			// Ids run 0 to n-1, the page positions, so the checked id maps straight to a page.
			button.setId(i);
			group.addView(button);
		}
	}
}

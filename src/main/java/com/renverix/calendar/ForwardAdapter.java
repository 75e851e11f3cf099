package com.renverix.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/***
 * 事件下拉框数据
 */
public class ForwardAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	private String[] list;
	private boolean isholiday;
	private int selected;

	/**
	 * isholiday false shows the month list, where the selected row is labelled with the
	 * currCalender string in place of its own name.
	 */
	public ForwardAdapter(Context context, String[] list, boolean isholiday) {
		this.context = context;
		this.list = list;
		this.isholiday = isholiday;
		selected = 0;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row every call and ignores convertView, so no row reuse happens.
		View layout = layoutInflater.inflate(R.layout.forward_item, parent,false);
		TextView tv = (TextView) layout.findViewById(R.id.tv_title);

			if (isholiday) {
				tv.setText(list[position]);
			} else {
				if (selected == position) {
					tv.setText(context.getString(R.string.currCalender));
				} else {
					tv.setText(list[position]);
				}
			}
		return layout;
	}

	/***
	 * 设置被选的项
	 * 
	 * @param index
	 */
	public void setSelected(int index) {
		// Redraws the list so the replaced label moves to the new row.
		selected = index;
		notifyDataSetChanged();
	}
}

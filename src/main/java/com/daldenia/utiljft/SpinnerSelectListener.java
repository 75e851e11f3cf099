package com.daldenia.utiljft;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
	SpinnerSelectListener(FA activity,
			RadioGroup radioGroup) {
		this.activity = activity;
		this.rgChecked = radioGroup;
	}

	@Override
	public void onItemSelected(AdapterView paramAdapterView,
			View paramView, int paramInt, long paramLong) {
		this.rgChecked.check(paramInt);
	}

	@Override
	public void onNothingSelected(AdapterView paramAdapterView) {
	}

	final FA activity;
	private final RadioGroup rgChecked;
}

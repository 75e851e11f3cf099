package com.daldenia.utiljft;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final FA activity;

	DismissClickListener(FA activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View paramView) {
		if (this.activity.popupDialog != null)
			this.activity.popupDialog.dismiss();
	}
}

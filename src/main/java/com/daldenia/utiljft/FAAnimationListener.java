package com.daldenia.utiljft;

import android.view.animation.Animation;

class FAAnimationListener implements Animation.AnimationListener {
	final FA activity;

	FAAnimationListener(FA activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation paramAnimation) {
		this.activity.initialized = true;
	}

	@Override
	public void onAnimationRepeat(Animation paramAnimation) {
	}

	@Override
	public void onAnimationStart(Animation paramAnimation) {
		this.activity.initialized = false;
	}
}

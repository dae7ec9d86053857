package org.geometerplus.android.fbreader;

import android.view.View;
import android.view.animation.Animation;

/**
 * Makes the lower panel visible as the compact bar slides in.
 */
class LowerShowCompactListener implements Animation.AnimationListener {
	final Flybook flybook;

	LowerShowCompactListener(Flybook flybook) {
		this.flybook = flybook;
	}

	public void onAnimationStart(Animation animation) {
		flybook.lowerSwitcher.setVisibility(View.VISIBLE);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
	}
}

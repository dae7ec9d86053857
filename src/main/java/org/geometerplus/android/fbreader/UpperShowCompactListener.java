package org.geometerplus.android.fbreader;

import android.view.View;
import android.view.animation.Animation;

/**
 * Makes the upper panel visible as it slides in over the compact lower bar.
 */
class UpperShowCompactListener implements Animation.AnimationListener {
	final Flybook flybook;

	UpperShowCompactListener(Flybook flybook) {
		this.flybook = flybook;
	}

	public void onAnimationStart(Animation animation) {
		flybook.upperSwitcher.setVisibility(View.VISIBLE);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
	}
}

package org.geometerplus.android.fbreader;

import android.view.View;
import android.view.animation.Animation;

/**
 * Makes the lower panel visible as the full bar with the page slider slides in.
 */
class LowerShowFullListener implements Animation.AnimationListener {
	final Flybook flybook;

	LowerShowFullListener(Flybook flybook) {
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

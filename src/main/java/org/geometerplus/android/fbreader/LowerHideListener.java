/*
 * Animation callback holder whose start and repeat hooks do nothing; all of its work happens when
 * the slide ends.
 */
package org.geometerplus.android.fbreader;

import android.view.View;
import android.view.animation.Animation;

/**
 * Leaves the lower panel invisible once it has slid out.
 */
class LowerHideListener implements Animation.AnimationListener {
	final Flybook flybook;

	LowerHideListener(Flybook flybook) {
		this.flybook = flybook;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		// This is set only after the slide finishes, so the panel stays drawn while it animates
		// out.
		flybook.lowerSwitcher.setVisibility(View.INVISIBLE);
	}
}

/*
 * Animation listener that hides the flybook's upper switcher when an animation ends, leaving it
 * INVISIBLE so it still holds its layout space; start and repeat do nothing.
 */
package org.geometerplus.android.fbreader;

import android.view.View;
import android.view.animation.Animation;

/**
 * Leaves the upper panel invisible once it has slid out.
 */
class UpperHideListener implements Animation.AnimationListener {
	final Flybook flybook;

	UpperHideListener(Flybook flybook) {
		this.flybook = flybook;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		flybook.upperSwitcher.setVisibility(View.INVISIBLE);
	}
}

/*
 * Each instance is bound to one orientation name. Running it first stores that name in the
 * library's orientationOption and then applies it to the reader activity through the static
 * setOrientation. setOrientation can also be called on its own to reapply a stored name to any
 * activity.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import org.geometerplus.fbreader.reader.ReaderApp;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.ui.androidfly.library.ZLAndroidLibrary;

/**
 * Keeps the chosen screen orientation ("system", "sensor", "portrait", "landscape",
 * "reversePortrait", "reverseLandscape") in the orientation option and applies it.
 */
class ScreenOrientationAction extends FlybookAction {
	private final String optionValue;

	ScreenOrientationAction(Flybook flybook, ReaderApp fbreader, String optionValue) {
		super(flybook, fbreader);
		this.optionValue = optionValue;
	}

	static void setOrientation(Activity activity, String optionValue) {
		// Any unmatched name, including "system" and null, leaves SCREEN_ORIENTATION_UNSPECIFIED,
		// so the platform chooses. The equals calls are made on the literals, so a null name
		// cannot throw.
		int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		if ("sensor".equals(optionValue)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		} else if ("portrait".equals(optionValue)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else if ("landscape".equals(optionValue)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else if ("reversePortrait".equals(optionValue)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		} else if ("reverseLandscape".equals(optionValue)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		}
		activity.setRequestedOrientation(orientation);
	}

	@Override
	protected void run(Object... params) {
		((ZLAndroidLibrary) ZLibrary.Instance()).orientationOption.setValue(optionValue);
		setOrientation(flybook, optionValue);
	}
}

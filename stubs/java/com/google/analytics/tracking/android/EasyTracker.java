// Stand-in for the Google Analytics v2 client (EasyTracker): the real one reports to remote servers,
// which no run may contact, so it does nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;

public final class EasyTracker {
	private static final EasyTracker ourInstance = new EasyTracker();

	public static EasyTracker getInstance() {
		return ourInstance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}

/*
 * Sends reader events to plugins as broadcasts: each one carries the action EVENT_ACTION and the
 * event name in the string extra EVENT_KEY.
 */
package org.geometerplus.android.fbreader.api;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts of the reader that plugins listen to.
 */
public final class FBReaderIntents {
	public static final String EVENT_ACTION = "android.fbreader.action.API_CALLBACK";
	public static final String EVENT_KEY = "event.type";

	private FBReaderIntents() {
	}

	public static void sendEvent(Context context, String event) {
		context.sendBroadcast(new Intent(EVENT_ACTION).putExtra(EVENT_KEY, event));
	}
}

package org.geometerplus.android.fbreader;

import android.widget.Toast;

/**
 * Shows a short toast with the message; posted to the UI thread by HyperlinkAction.
 */
class MessageRunnable implements Runnable {
	final HyperlinkAction action;
	private final CharSequence message;

	MessageRunnable(HyperlinkAction action, CharSequence message) {
		this.action = action;
		this.message = message;
	}

	public void run() {
		Toast.makeText(action.flybook, message, Toast.LENGTH_SHORT).show();
	}
}

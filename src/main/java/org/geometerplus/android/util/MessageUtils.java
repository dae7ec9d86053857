package org.geometerplus.android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import org.geometerplus.zlibrary.core.resources.Resource;

/**
 * Messages of the screens, worded by keys of the resource tree.
 */
public final class MessageUtils {
	private MessageUtils() {
	}

	/**
	 * Runs the work on its own thread behind a wait message (dialog/waitMessage/&lt;key&gt;), then
	 * closes the message on the UI thread.
	 */
	public static void runWithMessage(String key, final Runnable action, final Activity activity) {
		final String message = Resource.resource("dialog").getResource("waitMessage").getResource(key).getValue();
		final ProgressDialog progress = ProgressDialog.show(activity, null, message, true, false);
		new Thread(new Runnable() {
			public void run() {
				try {
					action.run();
				} finally {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							try {
								progress.dismiss();
							} catch (Exception e) {
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Shows errorMessage/&lt;key&gt; as a toast.
	 */
	public static void showErrorMessage(Activity activity, String key) {
		Toast.makeText(activity, Resource.resource("errorMessage").getResource(key).getValue(), Toast.LENGTH_SHORT).show();
	}
}

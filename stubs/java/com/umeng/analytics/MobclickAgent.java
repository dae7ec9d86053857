// Stand-in for the Umeng analytics client (com.umeng.analytics.MobclickAgent): the real one reports to
// remote servers, which no run may contact, so it does nothing.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}

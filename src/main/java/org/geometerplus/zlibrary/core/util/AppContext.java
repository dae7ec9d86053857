package org.geometerplus.zlibrary.core.util;

import android.content.Context;

/**
 * The application context for the classes that keep files and options: the running application,
 * or the context the books database was made with.
 */
public final class AppContext {
	private static Context ourContext;

	private AppContext() {
	}

	public static void set(Context context) {
		if (context != null) {
			ourContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	/**
	 * The running application, else the context set last; null outside an Android application.
	 */
	public static Context get() {
		try {
			final Context application = (Context)Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			if (application != null) {
				return application;
			}
		} catch (Throwable e) {
		}
		return ourContext;
	}
}

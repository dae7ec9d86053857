package org.geometerplus.zlibrary.ui.androidfly.library;

import android.app.Application;

import org.geometerplus.zlibrary.core.library.ZLibrary;

/**
 * Android application of the process: makes the library before any screen starts.
 */
public class ZLAndroidApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		if (ZLibrary.Instance() == null) {
			new ZLAndroidLibrary();
		}
	}
}

package org.geometerplus.zlibrary.ui.androidfly.library;

import android.app.Application;

/**
 * Android application of the process: makes the library before any screen starts.
 */
public class ZLAndroidApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// A new process: its library and reader application are made anew.
		org.geometerplus.zlibrary.core.application.Application.clearInstance();
		new ZLAndroidLibrary();
	}
}

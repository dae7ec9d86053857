/*
 * Application subclass that only defers creation to the reader's base application class.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.zlibrary.ui.androidfly.library.ZLAndroidApplication;

public class FlybookApplication extends ZLAndroidApplication {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}

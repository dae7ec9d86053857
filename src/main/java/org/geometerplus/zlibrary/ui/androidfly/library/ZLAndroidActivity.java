package org.geometerplus.zlibrary.ui.androidfly.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import org.geometerplus.zlibrary.core.application.Application;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.ui.androidfly.R;

/**
 * Reading screen base: makes the application once per process, sets the main layout, opens the
 * file the intent names and runs the init action; the menu key opens the options menu, other keys go to the actions bound to them.
 */
public abstract class ZLAndroidActivity extends Activity {
	protected View rootView;

	protected abstract Application createApplication();
	protected abstract Runnable createInitAction();
	protected abstract ZLFile getFileFromIntent(Intent intent);

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		if (Application.Instance() == null) {
			createApplication();
		}
		setContentView(R.layout.main);
		rootView = findViewById(R.id.root_view);
		Application.Instance().openFile(getFileFromIntent(getIntent()));
		final Runnable initAction = createInitAction();
		if (initAction != null) {
			initAction.run();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		final ZLFile file = getFileFromIntent(intent);
		// An intent brought back from the recent screens keeps the open book.
		if (file != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
			Application.Instance().openFile(file);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
			return true;
		}
		final org.geometerplus.fbreader.reader.ReaderApp reader = org.geometerplus.fbreader.reader.ReaderApp.Instance();
		if (reader != null && reader.hasActionForKey(keyCode, false)) {
			reader.runAction(reader.keyBindings().getBinding(keyCode, false).getValue());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

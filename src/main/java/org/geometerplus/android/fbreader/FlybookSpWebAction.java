package org.geometerplus.android.fbreader;

import android.content.Intent;

import com.example.mspshelf.WebViewActivity;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Opens the partner web shelf, the site the shelf's site link opens.
 */
class FlybookSpWebAction extends FlybookAction {
	FlybookSpWebAction(Flybook flybook, ReaderApp fbreader) {
		super(flybook, fbreader);
	}

	@Override
	protected void run(Object... params) {
		final Intent intent = new Intent(flybook, WebViewActivity.class);
		intent.putExtra("flybook-shupeng-read", "http://fb.shupeng.com");
		flybook.startActivity(intent);
	}
}

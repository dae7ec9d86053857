/*
 * Button handler that deletes the cache directory through the activity, then starts Flybook with a
 * VIEW intent carrying the current book's path. FLAG_ACTIVITY_CLEAR_TOP brings an existing Flybook
 * forward and removes the activities above it.
 */
package org.geometerplus.android.fbreader;

import android.content.Intent;
import android.view.View;

import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.library.CurrentBookHolder;

class ClearCacheClickListener implements View.OnClickListener {
	final ClearcacheActivity activity;

	ClearCacheClickListener(ClearcacheActivity clearcacheactivity) {
		super();
		activity = clearcacheactivity;
	}

	public void onClick(View view) {
		// After the cache directory is deleted, the current book is reopened in Flybook.
		activity.deleteDirectory(Paths.cacheDirectory());
		activity.startActivity((new Intent(activity.getApplicationContext(),
				Flybook.class)).setAction("android.intent.action.VIEW")
				.putExtra("BookPath", CurrentBookHolder.getBookFile().getPath())
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
}

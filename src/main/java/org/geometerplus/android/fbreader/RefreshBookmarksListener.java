/*
 * Dialog listener that refreshes the bookmarks in the current tab. The current tab view must be a
 * ListView for the cast to succeed.
 */
package org.geometerplus.android.fbreader;

import android.content.DialogInterface;
import android.widget.ListView;

class RefreshBookmarksListener implements DialogInterface.OnClickListener {
	final BookmarksActivity activity;
	
	RefreshBookmarksListener(BookmarksActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int button) {
		activity.refresh((ListView)activity.getTabHost().getCurrentView());
	}
}

/*
 * Dialog click handler that, for any button, refreshes the list in the activity's current tab; it
 * casts that tab's view to ListView, so the tab must hold one.
 */
package org.geometerplus.android.fbreader;

import android.content.DialogInterface;
import android.widget.ListView;

class BookmarksDialogListener implements android.content.DialogInterface.OnClickListener {
    final BookmarksActivity activity;

    BookmarksDialogListener(BookmarksActivity activity1) {
        super();
        activity = activity1;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        activity.refresh((ListView)activity.getTabHost().getCurrentView());
    }
}

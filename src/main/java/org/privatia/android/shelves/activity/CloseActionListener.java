/*
 * Dialog button listener that closes the shelves activity, first setting the activity result to
 * the index of each reader cancel action whose kind is close.
 */
package org.privatia.android.shelves.activity;

import android.content.DialogInterface;

import org.geometerplus.fbreader.reader.CancelAction;
import org.geometerplus.fbreader.reader.ReaderApp;

class CloseActionListener implements DialogInterface.OnClickListener {
	final ShelvesActivity activity;
	
	CloseActionListener(ShelvesActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		ReaderApp actionRoot = ReaderApp.Instance();
        // If several entries are close, the last index wins, because each setResult replaces the
        // previous one; if none is close, this loop sets no result.
        for (int hIndex = 0; hIndex < actionRoot.getCancelActions().size(); ++hIndex)
        {
            final CancelAction button = actionRoot.getCancelActions().get(hIndex);
            switch (button.action)
            {
                case gotoLib:
                case previousBook:
                case returnTo:
                    break;
                case close:
                	activity.setResult(hIndex);
                	break;
                default:
                    break;
            }
        }
        // Finishing happens whichever button was pressed and whatever the loop found.
        activity.finish();
	}
}

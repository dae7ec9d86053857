/*
 * Dialog button listener whose click does nothing; the activity it stores is never read.
 */
package org.privatia.android.shelves.activity;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final ShelvesActivity activity;
    
    NoOpClickListener(ShelvesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}

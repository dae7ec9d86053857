/*
 * Click handler that calls openPreferences on the ShelvesActivity it was built with, whatever view
 * was clicked.
 */
package org.privatia.android.shelves.activity;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final ShelvesActivity activity;
    
    ActionClickListener(ShelvesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openPreferences();
    }
}

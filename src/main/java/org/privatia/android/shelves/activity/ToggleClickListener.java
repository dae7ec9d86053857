/*
 * Click handler that calls openPreferences on the held ShelvesActivity, whatever view was clicked.
 */
package org.privatia.android.shelves.activity;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final ShelvesActivity activity;
    
    ToggleClickListener(ShelvesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openPreferences();
    }
}

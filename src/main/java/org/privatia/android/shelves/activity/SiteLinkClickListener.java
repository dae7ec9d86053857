/*
 * On click, passes the held activity and a fixed web address to ShelvesActivity.callOpenWebPage.
 */
package org.privatia.android.shelves.activity;

import android.view.View;

class SiteLinkClickListener implements View.OnClickListener {
    final ShelvesActivity activity;
    
    SiteLinkClickListener(ShelvesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ShelvesActivity.callOpenWebPage(activity, "http://fb.shupeng.com");
    }
}

/*
 * Touch listener that turns a pull-down armed by ShelvesView into a book reload once the finger
 * lifts or the gesture is cancelled.
 */
package org.privatia.android.shelves.activity;

import android.view.MotionEvent;
import android.view.View;

class RefreshTouchListener implements View.OnTouchListener {
	final ShelvesActivity activity;
	
	RefreshTouchListener(ShelvesActivity activity) {
		this.activity = activity;
	}
	
	
	public boolean onTouch(View v, MotionEvent event) {
       
		boolean touchEnd = event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL;

        if (touchEnd && activity.shelves.refreshPending) {
        	System.out.println("要刷新！！！！");
        	// Clearing the flag first keeps one pull from reloading twice.
        	activity.shelves.refreshPending = false;
        	activity.refreshBooks();
        }

        // Returning false leaves the event to the grid, so scrolling still works.
        return false;
	}
	
}

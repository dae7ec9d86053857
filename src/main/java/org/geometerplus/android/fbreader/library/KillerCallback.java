/*
 * On any broadcast, ends the app's own process, but only while LibraryActivity.killEnabled is
 * true; otherwise it does nothing.
 */
package org.geometerplus.android.fbreader.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KillerCallback extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

    	if ( LibraryActivity.killEnabled ) {
            System.err.println("kill");
            android.os.Process.killProcess(android.os.Process.myPid());
   		}
    }
}

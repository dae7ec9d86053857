/*
 * Handler that, on a REFRESH_VIEW message, resets the item states of the ShelvesActivity carried
 * in the message; other codes are ignored.
 */
package org.privatia.android.shelves.activity;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
    static final int REFRESH_VIEW = 1;

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case REFRESH_VIEW:
                ((ShelvesActivity) message.obj).resetItemStates();
                break;
        }
    }
}
